package com.android.changshu.client.activity.friends;

import com.android.changshu.client.activity.BaseActivity;

public class JyFriendsInfoActivity extends BaseActivity {
	@Override
	protected void initView() {
	}
}
