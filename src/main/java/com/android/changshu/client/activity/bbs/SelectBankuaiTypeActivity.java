package com.android.changshu.client.activity.bbs;

import com.android.changshu.client.activity.BaseActivity;

public class SelectBankuaiTypeActivity extends BaseActivity {
	@Override
	protected void initView() {
	}
}
