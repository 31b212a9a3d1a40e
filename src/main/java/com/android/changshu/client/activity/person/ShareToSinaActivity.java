/*
 * Fills a Weibo compose box with an invitation text that includes the user's uid from the data
 * preferences, and posts it as a status using the token passed in the intent extras. The send
 * button calls StatusesAPI.update directly with an inline listener. On success it shows a toast
 * and closes; on error it shows a toast and stays open.
 */
package com.android.changshu.client.activity.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.util.Utils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 把邀请好友的文字分享到新浪微博，令牌来自 ForwardActivity 的授权结果
 */
public class ShareToSinaActivity extends BaseActivity implements View.OnClickListener {
	private Button close, send;
	private EditText content;
	private Oauth2AccessToken accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibosdk_share_mblog_view);
		initView();
	}

	@Override
	protected void initView() {
		// The map key is the same one the BBS share screen uses, so whichever of the two opened
		// last is the one stored.
		activityMap.put("ShareToSinaActivity", this);
		accessToken = new Oauth2AccessToken();
		accessToken.setToken(getIntent().getStringExtra("com.weibo.android.accesstoken"));
		accessToken.setExpiresTime(getIntent().getLongExtra("com.weibo.android.token.expires", 0));
		String uid = getSharedPreferences("data", MODE_PRIVATE).getString("uid", null);
		close = (Button) findViewById(R.id.weibosdk_btnClose);
		close.setOnClickListener(this);
		send = (Button) findViewById(R.id.weibosdk_btnSend);
		send.setOnClickListener(this);
		content = (EditText) findViewById(R.id.weibosdk_etEdit);
		// If the preferences hold no uid, the word null is inserted into the text.
		content.setText("我正在使用常熟帮Android版...亲，快来体验吧!我的用户ID是：" + uid + ",记得推荐我哦⊙０⊙");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibosdk_btnClose:
			finish();
			break;
		case R.id.weibosdk_btnSend:
			// The whole field is sent untrimmed, including any edits the user made to the
			// invitation.
			new StatusesAPI(accessToken).update(content.getText().toString(), new RequestListener() {
				public void onComplete(String response) {
					Utils.showToast(ShareToSinaActivity.this, "分享成功");
					finish();
				}

				public void onError(WeiboException e) {
					Utils.showToast(ShareToSinaActivity.this, "分享失败");
				}
			});
			break;
		}
	}
}
