package com.android.changshu.client.activity.friends;

import com.android.changshu.client.activity.BaseActivity;

public class JyIndexActivity extends BaseActivity {
	public static String state = "0";

	@Override
	protected void initView() {
	}
}
