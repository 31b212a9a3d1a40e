package com.android.changshu.client.activity.bbs;

import com.android.changshu.client.activity.BaseActivity;

public class SelectBankuaiActivity extends BaseActivity {
	@Override
	protected void initView() {
	}
}
