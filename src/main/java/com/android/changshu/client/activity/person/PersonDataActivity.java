/*
 * Loads the signed-in user's profile into editable fields and saves it back. initView closes any
 * earlier instance, registers this one, reads uid and avatar from the data preferences and fetches
 * the profile on a thread. In the handler, case 0 fills the fields, case 1 stores gender and birth
 * year locally and closes, and case 2 reports failure. gender and secretlevel are kept in fields,
 * so the save sends them unchanged unless the sex dialog changed gender.
 */
package com.android.changshu.client.activity.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;

import java.util.HashMap;

/**
 * 个人资料: 查看并修改昵称、性别、出生年份、兴趣和签名，并可进入修改密码
 */
public class PersonDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are the dialog items. An item's index plus one gives its gender code, so 男 is 1 and 女
	 * is 2.
	 */
	private static final String[] SEX = { "男", "女" };
	PersonService service = new PersonService();
	LoadImageZ loadImageZ = new LoadImageZ(this);
	SharedPreferences spf;
	String uid;
	String gender = "";// 1:男 2:女
	/**
	 * Read from the loaded profile and sent back untouched on save. It stays empty if loading
	 * failed.
	 */
	String secretlevel = "";
	private Button back, save;
	private ImageView img_touxiang;
	private EditText et_nickname, et_age, et_aihao, et_sightml;
	private TextView tv_sex;
	private LinearLayout lin_sex, lin_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persondata);
		initView();
	}

	@Override
	protected void initView() {
		// Only one instance is kept: an earlier one is finished before this one registers.
		if (activityMap.get("PersonDataActivity") != null)
			activityMap.get("PersonDataActivity").finish();
		activityMap.put("PersonDataActivity", this);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		save = (Button) findViewById(R.id.data_save);
		save.setOnClickListener(this);
		img_touxiang = (ImageView) findViewById(R.id.data_touxiang);
		loadImageZ.DisplayImage(spf.getString("avatar", ""), img_touxiang);
		et_nickname = (EditText) findViewById(R.id.username);
		et_age = (EditText) findViewById(R.id.data_age);
		et_aihao = (EditText) findViewById(R.id.data_aihao);
		et_sightml = (EditText) findViewById(R.id.data_sightml);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		lin_sex = (LinearLayout) findViewById(R.id.lin_sex);
		lin_sex.setOnClickListener(this);
		// 修改密码
		lin_pwd = (LinearLayout) findViewById(R.id.lin_pwd);
		lin_pwd.setOnClickListener(this);

		Utils.showProgressDialog(this, R.string.please_wait, R.string.connect_server);
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, Object> map = service.getPersonData(uid, "1013");
				handler.sendMessage(handler.obtainMessage(0, map));
			}
		}).start();
	}

	// 0: 资料已读取 1: 保存成功 2: 保存失败
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every code, which covers both the load dialog and the
			// save dialog.
			Utils.dismissProgressDialog();
			switch (msg.what) {
			case 0:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// A map without status means there is no profile. All fields stay blank, and
				// gender and secretlevel stay empty.
				if (map.get("status") == null) {
					Utils.showToast(PersonDataActivity.this, "没有相关数据");
					break;
				}
				et_nickname.setText(map.get("nickname").toString());
				gender = map.get("gender").toString();
				tv_sex.setText(gender.equals("1") ? SEX[0] : gender.equals("2") ? SEX[1] : "");
				String birthyear = map.get("birthyear").toString();
				// A birth year of 0 is shown as an empty field.
				et_age.setText(birthyear.equals("0") ? "" : birthyear);
				et_aihao.setText(map.get("interest").toString());
				et_sightml.setText(map.get("sightml").toString());
				secretlevel = map.get("secretlevel").toString();
				break;
			case 1:
				// 交友系统从这里读取性别和出生年份
				SharedPreferences.Editor e = spf.edit();
				e.putString("gender", gender);
				// The birth year is read from the field and trimmed, the same way the save sent
				// it.
				e.putString("birthyear", et_age.getText().toString().trim());
				e.commit();
				Utils.showToast(PersonDataActivity.this, "保存成功");
				finish();
				break;
			case 2:
				Utils.showToast(PersonDataActivity.this, "保存失败");
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.lin_sex:
			new AlertDialog.Builder(this).setTitle("选择性别")
					.setItems(SEX, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is 0 or 1, giving gender 1 or 2. Only the local value changes
							// until the user saves.
							gender = String.valueOf(which + 1);
							tv_sex.setText(SEX[which]);
						}
					}).create().show();
			break;
		case R.id.lin_pwd:
			Utils.startActivity(this, UpdatePwdActivity.class);
			break;
		case R.id.data_save:
			Utils.showProgressDialog(this, R.string.please_wait, R.string.connect_server);
			// The fields are read on the main thread before the worker starts. The age is sent as
			// typed and may be empty.
			final String nickname = et_nickname.getText().toString().trim();
			final String age = et_age.getText().toString().trim();
			final String interest = et_aihao.getText().toString().trim();
			final String sightml = et_sightml.getText().toString().trim();
			new Thread(new Runnable() {
				public void run() {
					boolean b = service.updateData(uid, gender, nickname, interest, age, sightml,
							secretlevel, "1014");
					// The boolean result maps onto handler codes 1 and 2.
					handler.sendEmptyMessage(b ? 1 : 2);
				}
			}).start();
			break;
		}
	}
}
