package com.android.changshu.client.activity.person;

import com.android.changshu.client.activity.BaseActivity;

public class ShareToSinaActivity extends BaseActivity {
	@Override
	protected void initView() {
	}
}
