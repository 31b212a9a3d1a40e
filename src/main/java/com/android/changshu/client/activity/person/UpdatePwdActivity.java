/*
 * Screen where a signed-in user changes their password. initView reads the user id and current
 * password from the private "data" preferences, then wires the back and save buttons and three tap
 * areas that raise the soft keyboard. Pressing save runs verify against the inputs and the stored
 * password. Only if every check passes does update send the change on a worker thread. On a status
 * of "1" it writes the new password back to preferences and closes the screen.
 */
package com.android.changshu.client.activity.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.Utils;

import java.util.HashMap;

public class UpdatePwdActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Private "data" preferences, read in initView and written again after a successful change, so
	 * the next verify compares against the new password.
	 */
	private SharedPreferences spf;
	private String uid;
	private String password;
	private PersonService service = new PersonService();
	private EditText et_oldpwd,et_newpwd,et_confirmpwd;
	private LinearLayout lin_oldpwd,lin_newpwd,lin_confirmpwd;
	private Button save,back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepwd);
		initView();
	}

	@Override
	protected void initView() {
		spf = this.getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		// Stored current password that verify checks the old-password field against; it must be
		// loaded here before any save click.
		password = spf.getString("password", null);
		back=(Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		save=(Button) findViewById(R.id.btn_pwd_save);
		save.setOnClickListener(this);
		lin_oldpwd=(LinearLayout) findViewById(R.id.lin_oldpwd);
		lin_newpwd=(LinearLayout) findViewById(R.id.lin_newpwd);
		lin_confirmpwd=(LinearLayout) findViewById(R.id.lin_confirmpwd);
		et_oldpwd=(EditText) findViewById(R.id.et_oldpwd);
		et_newpwd=(EditText) findViewById(R.id.et_newpwd);
		et_confirmpwd=(EditText) findViewById(R.id.et_confirmpwd);
		
		lin_oldpwd=(LinearLayout) findViewById(R.id.lin_oldpwd);
		// Tapping anywhere in a row forces the keyboard open for that row's field, so the user
		// need not hit the EditText itself; the two rows below repeat this for their own fields.
		lin_oldpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// 动态显示或隐藏软键盘
				InputMethodManager im = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				// toggleSoftInput flips keyboard visibility first, then showSoftInput with
				// SHOW_FORCED asks for it against the old-password field.
				im.showSoftInput(findViewById(R.id.et_oldpwd), InputMethodManager.SHOW_FORCED);
			}
		});
		
		lin_newpwd=(LinearLayout) findViewById(R.id.lin_newpwd);
		lin_newpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// 动态显示或隐藏软键盘
				InputMethodManager im = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				im.showSoftInput(findViewById(R.id.et_newpwd), InputMethodManager.SHOW_FORCED);
			}
		});
		
		lin_confirmpwd=(LinearLayout) findViewById(R.id.lin_confirmpwd);
		lin_confirmpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// 动态显示或隐藏软键盘
				InputMethodManager im = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				im.showSoftInput(findViewById(R.id.et_confirmpwd), InputMethodManager.SHOW_FORCED);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_pwd_save:
			// Save calls update, which ends after verify's toast when any check fails.
			update();
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void update() {
		// Validation runs on the UI thread before the progress dialog, so a rejected form never
		// opens the dialog or reaches the server.
		if(verify()){
		Utils.showProgressDialog(this,R.string.please_wait,R.string.connect_server);
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				// Gives this worker thread a message queue, which Android requires before a Toast
				// can be created on it; without it Looper.myLooper() below would also return null.
				Looper.prepare();
				// Blocking service call made off the UI thread with the uid and the trimmed old
				// and new passwords. A null map counts as no answer: the dialog closes and nothing
				// else is shown.
				HashMap<String, Object> map = service.updatePwd(uid, et_oldpwd.getText().toString().trim(), et_newpwd.getText().toString().trim(), String.valueOf(1012));
				Utils.dismissProgressDialog();
				if (map != null) {
					// Status "1" means success; the trimmed new password replaces the stored one,
					// so later visits verify against it.
					if ("1".equals(map.get("status"))) {
						Utils.showToast(UpdatePwdActivity.this, "修改成功！");
						SharedPreferences.Editor e = spf.edit();
						e.putString("password", et_newpwd.getText().toString().trim());
						e.commit();
						finish();
					}else{
						// Any other status shows the server's msg, unless it is missing, empty or
						// "0", in which case the failure is silent.
						if (map.get("msg") != null && !"".equals(map.get("msg")) && !"0".equals(map.get("msg"))) {
							Utils.showToast(UpdatePwdActivity.this, map.get("msg").toString());
						}
					}
				} 
				// Quit is requested before loop() starts, so loop() handles what is already due
				// and returns instead of blocking the thread forever.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		});
		thread.start();
		}
	}

	//验证密码
	private boolean verify() {
		// Checks run in a fixed order and stop at the first failure, showing one toast. Inputs are
		// trimmed, so "  abc " counts as "abc" and all spaces counts as empty. Example: old "abc"
		// with stored "abc", new "x1" and confirm "x2" passes the first four checks and fails the
		// last with the mismatch toast.
		boolean result = false;
		if("".equals(et_oldpwd.getText().toString().trim())||et_oldpwd.getText().toString().trim()==null){
			Utils.showToast(this, "原始密码不能为空！");
		}else if(!password.equals(et_oldpwd.getText().toString().trim())){
			Utils.showToast(this, "原始密码输入不正确！");
		}else if("".equals(et_newpwd.getText().toString().trim())||et_newpwd.getText().toString().trim()==null){
			Utils.showToast(this, "新密码不能为空！");
		}else if("".equals(et_confirmpwd.getText().toString().trim())||et_confirmpwd.getText().toString().trim()==null){
			Utils.showToast(this, "确认密码不能为空！");
		}else if(!et_newpwd.getText().toString().trim().equals(et_confirmpwd.getText().toString().trim())){
			Utils.showToast(this, "两次输入的新密码不一致！");
		}else{
			result = true;
		}
		return result;
	}

}
