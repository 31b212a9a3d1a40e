package com.android.changshu.client.activity.bbs;

import com.android.changshu.client.activity.BaseActivity;

public class ShareToSinaActivity extends BaseActivity {
	@Override
	protected void initView() {
	}
}
