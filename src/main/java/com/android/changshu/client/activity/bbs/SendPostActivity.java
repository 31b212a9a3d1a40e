package com.android.changshu.client.activity.bbs;

import com.android.changshu.client.activity.BaseActivity;

public class SendPostActivity extends BaseActivity {
	@Override
	protected void initView() {
	}
}
