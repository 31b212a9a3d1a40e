/*
 * Lets the signed-in user send a complaint: the typed text goes through BBSService.SendPost with
 * the stored uid and fixed values "44" and "1005". The activity closes only when the call reports
 * success; on failure it stays open so the text can be sent again.
 */
package com.android.changshu.client.activity.person;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.Utils;

public class TousuActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	private Button send;
	SharedPreferences spf;
	String uid;
	private EditText content;
    BBSService service=new BBSService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousu);
		initView();
	}

	@Override
	protected void initView() {
		activityMap.put("TousuActivity", this);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		send = (Button) findViewById(R.id.btn_tousu_confirm);
		send.setOnClickListener(this);
		content = (EditText) findViewById(R.id.et_tousu_content);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_tousu_confirm:
			// Unlike the register form, the text is not trimmed, so content made only of spaces
			// passes this check.
			if ("".equals(content.getText().toString())||content.getText().toString()==null) {
				Utils.showToast(TousuActivity.this, "投诉内容不能为空！");
			} else {
				// SendPost is called directly in the click handler, and its boolean result picks
				// which toast is shown.
				if(service.SendPost(uid, "44", "", "", content.getText().toString(),
						"", "1005")){
					Utils.showToast(TousuActivity.this, "提交成功");
					finish();
				}
				else{
					Utils.showToast(TousuActivity.this, "提交失败");

				}
			}
			break;
		default:

			break;
		}
	}
}
