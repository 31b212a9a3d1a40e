/*
 * Sends a sign-in text and, on success, replaces the sign-in list with a fresh one. The send
 * button shows a progress dialog, reads the trimmed text and calls PersonService.Sign on a thread.
 * handler then reads status and msg from the returned map on the main thread.
 */
package com.android.changshu.client.activity.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.Utils;

import java.util.HashMap;

/**
 * 发表签到，成功后回到刷新过的签到列表
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
	PersonService service = new PersonService();
	String uid;
	private Button back, send;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		initView();
	}

	@Override
	protected void initView() {
		// Registered so that other screens can finish it by this key.
		activityMap.put("SignActivity", this);
		uid = getSharedPreferences("data", MODE_PRIVATE).getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		send = (Button) findViewById(R.id.btn_sign_confirm);
		send.setOnClickListener(this);
		content = (EditText) findViewById(R.id.et_sign_content);
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Utils.dismissProgressDialog();
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			// status 1 means success, and the server's msg is shown as given.
			if ("1".equals(map.get("status"))) {
				Utils.showToast(SignActivity.this, map.get("msg").toString());
				// 重新打开签到列表，显示刚发表的签到
				if (activityMap.get("SignListActivity") != null)
					activityMap.get("SignListActivity").finish();
				Utils.startActivity(SignActivity.this, SignListActivity.class);
				finish();
			} else if (map.get("msg") != null && !"0".equals(map.get("msg"))) {
				Utils.showToast(SignActivity.this, map.get("msg").toString());
			} else {
				Utils.showToast(SignActivity.this, "签到失败");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_sign_confirm:
			Utils.showProgressDialog(this, R.string.please_wait, R.string.connect_server);
			// The text is read before the thread starts. No check for empty text is made here.
			final String message = content.getText().toString().trim();
			new Thread(new Runnable() {
				public void run() {
					HashMap<String, Object> map = service.Sign(uid, message, "0", "android", "1048");
					handler.sendMessage(handler.obtainMessage(0, map));
				}
			}).start();
			break;
		}
	}
}
