/*
 * Shows a Weibo compose box filled in with the forwarded text and posts the edited text as a
 * status. initControl rebuilds an Oauth2AccessToken from the two intent extras and keeps uid and
 * tid. The send button runs StatusesAPI.update on a new thread with this screen as the listener,
 * and onComplete then records the share through BBSService before closing.
 */
package com.android.changshu.client.activity.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.Utils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Posts a forwarded post's text to Sina Weibo with the token ForwardActivity obtained (extras
 * com.weibo.android.accesstoken and com.weibo.android.token.expires); uid, tid and message name
 * the post. A successful post counts as a share of it.
 */
public class ShareToSinaActivity extends BaseActivity implements View.OnClickListener, RequestListener {
	private Button btn_close;
	private Button btn_send;
	private EditText et_edit;
	private Oauth2AccessToken accessToken;
	private String uid, tid, message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibosdk_share_mblog_view);
		initControl();
	}

	private void initControl() {
		// The key is fixed and is the same key the person-package screen of the same simple name
		// uses, so whichever of the two opened last is the one stored.
		activityMap.put("ShareToSinaActivity", this);
		Intent it = getIntent();
		accessToken = new Oauth2AccessToken();
		accessToken.setToken(it.getStringExtra("com.weibo.android.accesstoken"));
		// If an extra is missing, the token is null and the expiry is 0.
		accessToken.setExpiresTime(it.getLongExtra("com.weibo.android.token.expires", 0));
		uid = it.getStringExtra("uid");
		tid = it.getStringExtra("tid");
		message = it.getStringExtra("message");
		btn_close = (Button) findViewById(R.id.weibosdk_btnClose);
		btn_close.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.weibosdk_btnSend);
		btn_send.setOnClickListener(this);
		et_edit = (EditText) findViewById(R.id.weibosdk_etEdit);
		et_edit.setText(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibosdk_btnClose:
			finish();
			break;
		case R.id.weibosdk_btnSend:
			// The text is read on the main thread before the worker starts, so the worker never
			// touches the view.
			final String text = et_edit.getText().toString().trim();
			new Thread(new Runnable() {
				public void run() {
					new StatusesAPI(accessToken).update(text, ShareToSinaActivity.this);
				}
			}).start();
			break;
		}
	}

	/** Called on the sending thread once the status is posted. */
	@Override
	public void onComplete(String response) {
		// Only a successful status counts as a share. onError records nothing and keeps the screen
		// open for another try.
		new BBSService().ShareTimes(uid, tid, String.valueOf(1023));
		Utils.showToast(this, "分享成功");
		finish();
	}

	@Override
	public void onError(WeiboException e) {
		Utils.showToast(this, "分享失败：" + e.getMessage());
	}

	@Override
	protected void initView() {
	}
}
