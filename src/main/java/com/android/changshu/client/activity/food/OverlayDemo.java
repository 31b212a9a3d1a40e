package com.android.changshu.client.activity.food;

import com.android.changshu.client.activity.BaseActivity;

public class OverlayDemo extends BaseActivity {
	@Override
	protected void initView() {
	}
}
