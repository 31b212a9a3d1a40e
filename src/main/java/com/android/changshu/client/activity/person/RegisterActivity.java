/*
 * Runs the account sign-up screen: it collects a referrer, phone number, nickname, password,
 * confirmation and SMS verification code, and sends them to PersonService on background threads.
 * Asking for a code starts MyThread, which calls the service and posts the reply to MyHandler on
 * the UI thread; MyHandler stores the returned code in tv_yzm. verify() later compares the typed
 * code against tv_yzm. Registering then runs on a separate worker thread, and on success it opens
 * LoginActivity with this activity's own intent extras.
 */
package com.android.changshu.client.activity.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private Button btn_register;
	private Button btn_login;
	private EditText et_tuijian;
	private EditText et_phone;
	private EditText et_nickname;
	private EditText et_password;
	private EditText et_confirmpassword;
	private EditText et_yzm;
	private LinearLayout lin_tuijian;
	private LinearLayout lin_phone;
	private LinearLayout lin_nickname;
	private LinearLayout lin_yzm;
	private LinearLayout lin_pwd;
	private LinearLayout lin_pwd_confirm;
	SharedPreferences spf;
	PersonService service = new PersonService();
	/**
	 * Extras this activity was started with, kept so they can be passed on to LoginActivity after
	 * a successful registration.
	 */
	Bundle b;
	/**
	 * Holds the code from the last successful verification-code reply; verify() accepts the form
	 * only when et_yzm matches this text.
	 */
	private TextView tv_yzm;
	private Button btn_yzm;
	/**
	 * Created in the code button's click handler before the worker starts, so MyThread always
	 * finds it set when it sends its message.
	 */
	MyHandler myHandler;
	/**
	 * Built during field initialisation on the UI thread, so anything it posts, such as mRunnable,
	 * runs on the UI thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Posted with a 60000 ms delay after a code request; undoes the disabled look and re-enables
	 * the code button.
	 */
	Runnable mRunnable = new Runnable(){

		@Override
		public void run() {
			btn_yzm.setEnabled(true);
			btn_yzm
					.setBackgroundResource(R.drawable.selector_yzm);
			
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initControl();
	}

	@Override
	protected void initView() {

	}

	private void initControl() {
		// Any earlier register or login screen kept in activityMap is finished before this one
		// registers itself. Doing it in this order keeps the new instance from finishing itself.
		if(activityMap.get("RegisterActivity")!=null){
			activityMap.get("RegisterActivity").finish();
		}
		if(activityMap.get("LoginActivity")!=null){
			activityMap.get("LoginActivity").finish();
		}
		activityMap.put("RegisterActivity", this);
		
		// May be null when the activity was started without extras; it is only forwarded, never
		// read here.
		b = getIntent().getExtras();

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register_register);
		btn_register.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_register_login);
		btn_login.setOnClickListener(this);
		et_tuijian = (EditText) findViewById(R.id.et_register_tuijian);
		et_phone = (EditText) findViewById(R.id.et_register_phone);
		et_nickname = (EditText) findViewById(R.id.et_register_nickname);
		et_password = (EditText) findViewById(R.id.et_register_password);
		et_confirmpassword = (EditText) findViewById(R.id.et_register_confirmpassword);
		et_yzm = (EditText) findViewById(R.id.et_register_yzm);
		lin_tuijian = (LinearLayout) findViewById(R.id.lin_re_tuijian);
		// Each row container passes its taps to the matching EditText's soft keyboard, so tapping
		// anywhere on the row brings up input for that field. The same pattern repeats for the
		// phone, nickname, password, confirmation and code rows.
		lin_tuijian.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                im.showSoftInput(findViewById(R.id.et_register_tuijian), InputMethodManager.SHOW_FORCED);
				
			}
			
		});

		lin_phone = (LinearLayout) findViewById(R.id.lin_re_phone);
		lin_phone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                im.showSoftInput(findViewById(R.id.et_register_phone), InputMethodManager.SHOW_FORCED);
				
			}
			
		});
		lin_nickname = (LinearLayout) findViewById(R.id.lin_re_nickname);
		lin_nickname.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                im.showSoftInput(findViewById(R.id.et_register_nickname), InputMethodManager.SHOW_FORCED);
				
			}
			
		});
		lin_pwd= (LinearLayout) findViewById(R.id.lin_re_pwd);
		lin_pwd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                im.showSoftInput(findViewById(R.id.et_register_password), InputMethodManager.SHOW_FORCED);
				
			}
			
		});
		lin_pwd_confirm= (LinearLayout) findViewById(R.id.lin_re_pwd_confirm);
		lin_pwd_confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                im.showSoftInput(findViewById(R.id.et_register_confirmpassword), InputMethodManager.SHOW_FORCED);
				
			}
			
		});
		lin_yzm= (LinearLayout) findViewById(R.id.lin_re_yzm);
		lin_yzm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                im.showSoftInput(findViewById(R.id.et_register_yzm), InputMethodManager.SHOW_FORCED);
				
			}
			
		});
		tv_yzm = (TextView) findViewById(R.id.tv_yzm);
		btn_yzm = (Button) findViewById(R.id.btn_yzm);
		btn_yzm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only an empty phone field is rejected here; the number's format is not checked
				// before the request is sent.
				if (et_phone.getText().toString().trim() == null
						|| "".equals(et_phone.getText().toString().trim())) {
					Utils.showToast(RegisterActivity.this, "请输入手机号码");
				} else {
					MyThread mythread = new MyThread();
					Thread thread = new Thread(mythread);
					// The handler is created on the UI thread, so its no-argument constructor
					// binds it to the main Looper and handleMessage runs there.
					myHandler = new MyHandler();
					thread.start();
					// 按钮禁用 60 秒后恢复
					btn_yzm.setEnabled(false);
					btn_yzm.setBackgroundResource(R.drawable.unenabled);
					mHandler.postDelayed(mRunnable, 60000);
				}

			}
			
		});

	}

	@Override
	public void onClick(View v) {
		// Back closes any login screen in activityMap as well as this one. The login button opens
		// LoginActivity without extras, while register() passes b through.
		switch (v.getId()) {
		case R.id.btn_back:
			if(activityMap.get("LoginActivity")!=null){
				activityMap.get("LoginActivity").finish();
				
			}
			finish();
			break;
		case R.id.btn_register_login:
			Utils.startActivity(RegisterActivity.this, LoginActivity.class);
			break;
		case R.id.btn_register_register:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证表单
	 * 
	 */
	public boolean verify() {
		// Checks run in a fixed order and stop at the first failure, which shows one toast. For
		// example, with an empty nickname the password fields are never looked at. All text is
		// trimmed, so "  " counts as empty.
		boolean flag = false;
		if ("".equals(et_phone.getText().toString().trim())
				|| et_phone.getText().toString().trim() == null) {
			Utils.showToast(RegisterActivity.this, "手机号不能为空！");
		} else if ("".equals(et_nickname.getText().toString().trim())
				|| et_nickname.getText().toString().trim() == null) {
			Utils.showToast(RegisterActivity.this, "用户名不能为空！");
		} else if ("".equals(et_password.getText().toString().trim())
				|| et_password.getText().toString().trim() == null) {
			Utils.showToast(RegisterActivity.this, "密码不能为空！");
		} // 校验确认密码的非空性和与输入密码的一致性
		else if ("".equals(et_confirmpassword.getText().toString().trim())
				|| et_confirmpassword.getText().toString().trim() == null) {
			Utils.showToast(RegisterActivity.this, "确认密码不能为空！");
		} else if (!et_password.getText().toString().trim()
				.equals(et_confirmpassword.getText().toString().trim())) {
			// Reached only when both password fields are non-empty; trimmed values are compared,
			// so "abc " and "abc" match.
			Utils.showToast(RegisterActivity.this, "两次输入的密码不一致！");
		} else if ("".equals(et_yzm.getText().toString().trim())
				|| !et_yzm.getText().toString().trim()
				.equals(tv_yzm.getText().toString().trim())) {
			// Rejects an empty code, and any code that differs from tv_yzm. Before any code has
			// been fetched, tv_yzm holds only whatever text the layout gives it.
			Utils.showToast(RegisterActivity.this, "验证码输入不正确！");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 注册
	 * 
	 */
	public void register() {
		// Nothing is sent unless verify() passes; the progress dialog is shown here and dismissed
		// by the worker once the service returns.
		if (verify()) {
			Utils.showProgressDialog(RegisterActivity.this, R.string.please_wait, R.string.connect_server);
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Gives the worker thread its own Looper, so code run on this thread that
					// needs a current Looper can be called from here.
					Looper.prepare();
					// The trimmed referrer, phone, nickname and password are passed in that order,
					// followed by the fixed value 1003 as a string; an empty referrer is sent as
					// an empty string.
					HashMap<String, Object> map=service.Register(et_tuijian.getText().toString().trim(),
							et_phone.getText().toString().trim(),
							et_nickname.getText().toString().trim(),
							et_password.getText().toString().trim(), String.valueOf(1003));
					Utils.dismissProgressDialog();
					// A missing status or a status of 0 means failure. A server msg is shown
					// unless it is absent or the string "0", in which case a generic failure toast
					// is shown.
					if(map.get("status")==null||Integer.parseInt(map.get("status").toString())==0){
						if(map.get("msg")!=null&&!"0".equals(map.get("msg").toString())){
							Utils.showToast(RegisterActivity.this, map.get("msg").toString());
						}
						else{
							Utils.showToast(RegisterActivity.this, "请求失败");
						}
					}
					else{
						// Any non-zero status is taken as success.
						Utils.showToast(RegisterActivity.this, 
								"注册成功，您的用户名是："+et_nickname.getText().toString().trim()+
								"\n密码是："+et_password.getText().toString().trim()+"\n请登陆！");
						Utils.startActivity(RegisterActivity.this, LoginActivity.class,b);
					}
					// The Looper is told to quit before loop() is entered, so loop() handles
					// whatever was already queued and then returns, letting the thread end.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			});
			thread.start();
		}

	}
	/**
	 * Runs on a plain Thread: it asks the service for a verification code for the trimmed phone
	 * number and hands the reply to myHandler inside a Bundle.
	 */
	class MyThread implements Runnable{

		@Override
		public void run() {
			Looper.prepare();
			HashMap<String,Object> map = service.getYzm("0",
					et_phone.getText().toString().trim(),"");
			Log.d("thread.......","mThread........");
			Message msg=new Message();
			Bundle b=new Bundle();//存放数据
	        // The reply map is wrapped in a one-element list under "list" only when it is
	        // non-empty; an empty reply sends an empty Bundle, which the handler treats as an
	        // error.
	        if(map.size()>0){
	        	ArrayList list=new ArrayList();
				list.add(map);
	        	b.putParcelableArrayList("list",list);
	        }
	        msg.setData(b);
	        myHandler.sendMessage(msg);
		    Looper.myLooper().quitSafely();
		    Looper.loop();
			
		}
		
	}
	
	
	/**
	 * Turns a code reply into UI changes on the thread its Looper belongs to: it stores the code,
	 * or shows why the request failed.
	 */
	class MyHandler extends Handler{
		public MyHandler(){
			
		}
		public MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			Bundle b = msg.getData();
			Utils.dismissProgressDialog();
			// Takes the single map MyThread placed in the list, or null when no list was attached.
			HashMap<String,Object> map = b.getParcelableArrayList("list") != null ? (HashMap) b.getParcelableArrayList("list").get(0) : null;
			if(map !=null){
				// status 1 means a code was issued; its value goes into tv_yzm, where verify()
				// reads it.
				if(Integer.valueOf(map.get("status").toString())==1){
					Log.i("验证码", map.get("code").toString());
					tv_yzm.setText(map.get("code").toString());
					Utils.showToast(RegisterActivity.this, "短信已发送，请注意查收验证码");
				}else{
					// msg is compared with the string "0": a server message other than "0" is
					// shown, and otherwise a generic error is shown.
					if(!map.get("msg").equals("0")){
					Utils.showToast(RegisterActivity.this, map.get("msg").toString());
					}else{
						Utils.showToast(RegisterActivity.this, "获取验证码错误");
					}
				}
			}
			else{
				Utils.showToast(RegisterActivity.this, "获取验证码错误");

			}
		}
		
	}

}
