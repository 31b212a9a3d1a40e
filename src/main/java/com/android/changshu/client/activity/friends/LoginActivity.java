/*
 * Signs the user in and then returns them to the screen named by the launching intent's "activity"
 * extra. When that extra is "JyIndexActivity", login() first connects to an XMPP chat server on a
 * worker thread and posts the outcome to handler, whose success case chains into phplogin(). Every
 * other caller goes straight to Otherlogin(), which does only the account-server login. Both
 * account logins store the user's fields in Constants, Global and the private preferences file
 * "data", then route onward through back(1). A location listener is registered in onResume and
 * removed in onPause; it fills latitude and longitude, which are sent with the login request.
 */
package com.android.changshu.client.activity.friends;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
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

import com.amap.mapapi.location.LocationManagerProxy;
import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.bbs.IndexBBSActivity;
import com.android.changshu.client.activity.bbs.PostDetailActivity;
import com.android.changshu.client.activity.food.FoodDetailActivity;
import com.android.changshu.client.activity.food.FoodDiscussListActivity;
import com.android.changshu.client.activity.food.IndexFoodStreetActivity;
import com.android.changshu.client.activity.person.IndexPersonCenterActivity;
import com.android.changshu.client.activity.person.MoreActivity;
import com.android.changshu.client.activity.person.MycollectionActivity;
import com.android.changshu.client.activity.person.RegisterActivity;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.config.Global;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,LocationListener {
	private EditText passwordET;
	private EditText usernameET;
	private Button loginBT;
	private Button btn_back;
	private Button btn_register;
	private LinearLayout lin_username,lin_pwd;
	/**
	 * Extras of the launching intent, or null when there were none; passed on unchanged to
	 * RegisterActivity and to the detail screens reopened in back(), so they get their original
	 * arguments back.
	 */
	Bundle b;

	/**
	 * Name of the screen that opened this one. It decides both which login path runs and where
	 * back() goes; it stays "" when the intent has no extras.
	 */
	String activityname = "";
	PersonService service = new PersonService();

	/**
	 * Codes posted from login()'s worker thread: DISMISS_PROGRESS means the chat login succeeded,
	 * and CHAT_LOGIN_FAILED means any exception was thrown.
	 */
	protected static final int SHOW_PROGRESS = 0;
	protected static final int DISMISS_PROGRESS = 1;
	protected static final int CHAT_LOGIN_FAILED = 2;
	SharedPreferences spf;
	/**
	 * Written by onLocationChanged and read by the login threads. They remain "" until the first
	 * fix arrives, and in that case "" is what gets sent.
	 */
	public String latitude = "";
	public String longitude = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		// The layout must be inflated before findview looks up views, and findview must assign
		// loginBT before setListener uses it.
		setContentView();
		initData();
		findview();
		setListener();
		// onResume runs after this and replaces the manager again through enableMyLocation; the
		// network and GPS checks below only show toasts and never block login.
		locationManager = LocationManagerProxy.getInstance(this);
		if(Utils.checkNetWork(LoginActivity.this))
		{
			if(!Utils.isGPS(LoginActivity.this))
			{
				Utils.showToast(LoginActivity.this, "GPS未开启");
			}
			else
			{
				findLatitude();
			}

		}
		else
		{
			Utils.showToast(LoginActivity.this, "你的网络不给力...");
		}
	}

	protected void setContentView() {
		this.setContentView(R.layout.layout_login);
	}
 
	protected void setListener() {
		// Only the login button is wired here; the back and register buttons get their listeners
		// in findview.
		loginBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back closes the register and person-center screens if they are recorded in
			// activityMap, then either opens IndexActivity for the chat entry point or just
			// finishes.
			if (activityMap.get("RegisterActivity") != null) {
				activityMap.get("RegisterActivity").finish();
			}
			if (activityMap.get("IndexPersonCenterActivity") != null) {
				activityMap.get("IndexPersonCenterActivity")
						.finish();
			}
			if(activityname.equals("JyIndexActivity"))
			{
				Utils.startActivity(LoginActivity.this, IndexActivity.class);
			}
			else
			{
				finish();
			}
			break;
		case R.id.btn_login_register:
			Utils.startActivity(LoginActivity.this, RegisterActivity.class, b);
			break;
		case R.id.btn_login_login:
			// Chat callers need both the chat server and the account server; all other callers use
			// only the account server.
			if(activityname.equals("JyIndexActivity"))
			{
				login();
			}
			else
			{
				Otherlogin();
			}
			
			break;
		}

	}

	/**
	 * 用户登陆的处理
	 * 先连接并登录交友服务器，成功后再登录服务器(phplogin)，失败给出提示。
	 */
	protected void login() {
		// verify() shows its own toast and returns false when a field is empty, so in that case no
		// thread starts.
		if (verify()) {
			final String username = usernameET.getText().toString();
			// The account is recorded before connecting, so it is set even when the chat login
			// later fails.
			Constants.account = username;
			Utils.showProgressDialog(LoginActivity.this, "", "登陆中..");
			// Network I/O runs off the main thread. handler was created on the main thread, so the
			// messages posted to it are handled there.
			new Thread() {
				public void run() {
					try {
						ConnectionConfiguration config = new ConnectionConfiguration(
								"chat.example", 5222);
						config.setTruststorePath("/system/etc/security/cacerts.bks");
						config.setTruststorePassword("changeit");
						// 设置信任库的类型
						config.setTruststoreType("bks");
						config.setSASLAuthenticationEnabled(true);
						// The connection is kept in the shared Constants.conn so that
						// afterDismissProgressLogic and other screens can use it after this
						// activity ends.
						Constants.conn = new XMPPConnection(config);
						ProviderManager pm = ProviderManager.getInstance();
						Utils.configure(pm);
						Constants.conn.connect();
						Constants.conn.login(username, passwordET.getText().toString().trim());
						// After authentication an available presence in chat mode with status
						// "online" is sent, so that contacts see the user as online.
						Presence presence = new Presence(Presence.Type.available);
						presence.setMode(Presence.Mode.chat);
						presence.setStatus("online");
						Constants.conn.sendPacket(presence);
						Message msg = Message.obtain();
						msg.what = DISMISS_PROGRESS;
						handler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = CHAT_LOGIN_FAILED;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	// 读取好友列表后返回登录前页面
	public void afterDismissProgressLogic() {
		// Runs on phplogin's worker thread. It takes each roster entry's user ID up to the "@"
		// (e.g. "alice@host" gives "alice"), then back(1) opens JyIndexActivity.
		Roster roster = Constants.conn.getRoster();
		ArrayList<String> friendsList = new ArrayList<String>();
		Collection<RosterEntry> entries = roster.getEntries();
		String un = "";
		for (RosterEntry entry : entries) {
			un = entry.getUser().split("@")[0];
			friendsList.add(un);
		}
		this.back(1);
	}
	/**
	 * The success case chains into phplogin, which checks the fields again and starts the account
	 * login; the failure case shows a toast and stops there.
	 */
	public Handler handler= new Handler()
	{
		public void handleMessage(Message msg) {
			
		switch(msg.what)
		{
			case DISMISS_PROGRESS:
				Utils.dismissProgressDialog();
				phplogin();
				break;
			case CHAT_LOGIN_FAILED:
				Utils.dismissProgressDialog();
				Utils.showToast(LoginActivity.this, "交友服务器的登陆失败..");
				break;
		}
		}
		
	};
	
	//登录成功，判断登录前activity，跳转到登录之前页面
	public void back(int status) {
		//点击登录成功按钮后的返回功能，主要是返回登录前的界面.
		//如果activityname==null或者activityName为"",则退出页面
		if("".equals(activityname)||activityname==null)
		{
			finish();
		}
		
		// Each if below is tested on its own, and since activityname holds a single value at most
		// one matches. The callers in this file always pass status 1 (success); with 0, most
		// branches go to an index screen or just finish.
		if(activityname.equals("MycollectionActivity"))
		{
			if(status==0){
			Utils.startActivity(LoginActivity.this, IndexBBSActivity.class);
			}
			else
			{
				Utils.startActivity(LoginActivity.this, MycollectionActivity.class);
			}
		}
		if(activityname.equals("MyFoodCollectionActivity"))
		{
			if(status==0){
			Utils.startActivity(LoginActivity.this, IndexFoodStreetActivity.class);
			}
			else
			{
				Utils.startActivity(LoginActivity.this, IndexFoodStreetActivity.class);
			}
		}
		if(activityname.equals("MyBBScollectionActivity"))
		{
			if(status==0){
			Utils.startActivity(LoginActivity.this, IndexBBSActivity.class);
			}
			else
			{
				Utils.startActivity(LoginActivity.this, IndexBBSActivity.class);
			}
		}
		if(activityname.equals("FoodDetailActivity"))
		{
			if(status==0){
				finish();
			}
			else
			{
				// The detail screen is reopened with b so it receives the same extras it was
				// originally opened with.
				Utils.startActivity(LoginActivity.this, FoodDetailActivity.class, b);
			}
		}		
		if(activityname.equals("FoodDiscussListActivity"))
		{
			if(status==0){
				
				finish();
			}
			else
			{
				Utils.startActivity(LoginActivity.this, FoodDiscussListActivity.class, b);
			}
		}
		if(activityname.equals("IndexPersonCenterActivity"))
		{
			Utils.startActivity(LoginActivity.this, IndexPersonCenterActivity.class);
		}
		if(activityname.equals("MoreActivity"))
		{
			if(status==0){
			finish();
			}
			else
			{
				 Utils.startActivity(LoginActivity.this, MoreActivity.class);
			}
		}
		
		 // For the chat entry point, a successful login opens JyIndexActivity with a plain Intent
		 // instead of going through Utils.
		 if (activityname.equals("JyIndexActivity")) {
				if (status == 0) {
					Utils.startActivity(LoginActivity.this, IndexActivity.class);
				} else {
					Intent friendsIntent = new Intent(LoginActivity.this,
							JyIndexActivity.class);
					startActivity(friendsIntent);
				}
			}
 
		if (activityname.equals("PostDetailActivity")) {
			if (status == 0) {
				finish();
			} else {
				Utils
						.startActivity(LoginActivity.this,
								PostDetailActivity.class, b);
			}
		}
		
	}
	
	public void sendMsg(String s) {
		// Broadcasts the same MSG_COMPLETED action that MessageService sends when a message
		// arrives.
		Intent intent = new Intent(MessageService.MSG_COMPLETED);
		intent.putExtra("msg", s);
		sendBroadcast(intent);
	}
	
	public void initData() {
		// getExtras() returns null when the intent carries no extras; activityname then keeps its
		// "" default.
		b = getIntent().getExtras();
		if (b != null) {
			activityname = b.getString("activity", "");
		}
	}

	public boolean verify() {
		boolean flag = false;
		// Input is trimmed, so whitespace alone counts as empty. The password is checked first, so
		// when both fields are empty only the password toast appears.
		if ((!"".equals(passwordET.getText().toString().trim()))
				&& passwordET.getText().toString().trim() != null) {
			{
				if ((!"".equals(usernameET.getText().toString().trim()))
						&& usernameET.getText().toString().trim() != null) {
					flag = true;
				} else {
					Utils.showToast(LoginActivity.this, "用户名不能为空！");
				}
			}
		} else {
			Utils.showToast(LoginActivity.this, "密码不能为空！");
		}
		return flag;
	}

	/**
	 * Account-server login, reached only through handler after the chat login has succeeded.
	 */
	public void phplogin() {
		if (verify()) {
			Utils.showProgressDialog(LoginActivity.this, "", "正在登录服务器");

			Runnable connectRun = new Runnable() {
				public void run() {
					// Gives this worker thread its own Looper, so that code running here that
					// needs one can work.
					Looper.prepare();
					HashMap<String, Object> loginResult = new HashMap<String, Object>();
					loginResult = service.Login(usernameET.getText().toString().trim(),
							passwordET.getText().toString().trim(), String
									.valueOf(1002), longitude,
							latitude);
					// 请求失败时 loginResult 为空, 按登录失败处理
					int loginStatus = loginResult.get("status") == null ? 0 : Integer.valueOf(loginResult.get("status").toString());
					// A missing "status" counts as 0. For example, "1" takes the success branch,
					// while "0" or no status shows the error toast.
					if (loginStatus == 1) {
						Constants.currentUserDrawable = Utils.getDrawable(
								LoginActivity.this, loginResult.get("avatar").toString());
						Utils.dismissProgressDialog();
						int status = Integer
								.parseInt(loginResult.get("status").toString());
						if (status != 1) {
							Utils.showToast(LoginActivity.this,
									"用户名或密码错误，如果还没注册，请先尝试注册！");
						} else {
							Constants.currentUser = usernameET.getText()
									.toString().trim();
							Constants.currentPwd = passwordET.getText()
									.toString().trim();
							Global.uid = loginResult.get("uid").toString();
							// Every field is written and saved with a single commit(), which runs
							// synchronously on this worker thread.
							spf = LoginActivity.this.getSharedPreferences(
									"data", MODE_PRIVATE);
							SharedPreferences.Editor e = spf.edit();
							e.putString("uid", loginResult.get("uid").toString());
							e.putString("username", loginResult.get("username").toString());
							e.putString("password", passwordET.getText()
									.toString());
							e.putString("avatar", loginResult.get("avatar").toString());
							e.putString("gender", loginResult.get("gender").toString());
							e.putString("birthyear", loginResult.get("birthyear")
									.toString());
							e.commit();
							// Depends on the connection that login() stored in Constants.conn.
							// After it navigates, RegisterActivity is closed and this activity
							// finishes.
							afterDismissProgressLogic();
							if (activityMap.get("RegisterActivity") != null) {
								activityMap.get("RegisterActivity")
										.finish();
								
							}
							
							finish();
						}
					} else {
						Utils.dismissProgressDialog();
						Utils.showToast(LoginActivity.this,
								"用户名或密码错误，如果还没注册，请先尝试注册！");
					}
					// Quitting first means loop() returns once the pending messages have been
					// handled, so the thread ends instead of blocking forever.
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			};
			Thread connectThread = new Thread(connectRun);
			connectThread.start();
		}
	}

	/**
	 * The same account-login flow as phplogin without the chat server; on success it calls back(1)
	 * directly, so it returns to the caller's own screen.
	 */
	public void Otherlogin() {
		if (verify()) {
			Utils.showProgressDialog(LoginActivity.this, "", "正在登录服务器");
			Runnable connectRun = new Runnable() {
				public void run() {
					Looper.prepare();
					HashMap<String, Object> loginResult = new HashMap<String, Object>();
					loginResult = service.Login(usernameET.getText().toString().trim(),
							passwordET.getText().toString().trim(), String
									.valueOf(1002), longitude,
							latitude);
					// 请求失败时 loginResult 为空, 按登录失败处理
					int loginStatus = loginResult.get("status") == null ? 0 : Integer.valueOf(loginResult.get("status").toString());
					if (loginStatus == 1) {
						Constants.currentUserDrawable = Utils.getDrawable(
								LoginActivity.this, loginResult.get("avatar").toString());
						Utils.dismissProgressDialog();
						int status = Integer
								.parseInt(loginResult.get("status").toString());
						if (status != 1) {
							Utils.showToast(LoginActivity.this,
									"用户名或密码错误，如果还没注册，请先尝试注册！");
						} else {
							Constants.currentUser = usernameET.getText()
									.toString().trim();
							Constants.currentPwd = passwordET.getText()
									.toString().trim();
							Global.uid = loginResult.get("uid").toString();
							spf = LoginActivity.this.getSharedPreferences(
									"data", MODE_PRIVATE);
							SharedPreferences.Editor e = spf.edit();
							e.putString("uid", loginResult.get("uid").toString());
							e.putString("username", loginResult.get("username").toString());
							e.putString("password", passwordET.getText()
									.toString());
							e.putString("avatar", loginResult.get("avatar").toString());
							e.putString("gender", loginResult.get("gender").toString());
							e.putString("birthyear", loginResult.get("birthyear")
									.toString());
							e.commit();
							// The target screen is started before this activity and
							// RegisterActivity are finished.
							back(1);
							if (activityMap.get("RegisterActivity") != null) {
								activityMap.get("RegisterActivity")
										.finish();
							}
							finish();
						}
					} else {
						Utils.dismissProgressDialog();
						Utils.showToast(LoginActivity.this,
								"用户名或密码错误，如果还没注册，请先尝试注册！");
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			};
			Thread connectThread = new Thread(connectRun);
			connectThread.start();
		}
	}

	@Override
	protected void initView() {

	}

	public void findview() {
		// Only one LoginActivity is kept: an earlier instance still in activityMap is finished,
		// and this one takes its place.
		if(activityMap.get("LoginActivity") != null)
		{
			activityMap.get("LoginActivity").finish();
		}
	
		activityMap.put("LoginActivity", this);
		
		lin_username = (LinearLayout) findViewById(R.id.lin_username);
		lin_username.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the row around a field toggles the soft keyboard and then asks for it to
				// be shown for that field.
				InputMethodManager im =(InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				im.showSoftInput(findViewById(R.id.et_login_username), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		lin_pwd = (LinearLayout) findViewById(R.id.lin_pwd);
		lin_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager im =(InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				im.showSoftInput(findViewById(R.id.et_login_password), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_login_register);
		btn_register.setOnClickListener(this);
		passwordET = (EditText) findViewById(R.id.et_login_password);
		usernameET = (EditText) findViewById(R.id.et_login_username);
		loginBT = (Button) findViewById(R.id.btn_login_login);
	}

	/** 定位监听 */
	LocationManagerProxy locationManager = null;
	
	public boolean enableMyLocation() {
		// Asks for coarse accuracy with no altitude, bearing or cost, uses the best enabled
		// provider, and sends updates at least 2000 ms and 10 m apart to onLocationChanged. It
		// always returns true.
		locationManager = LocationManagerProxy.getInstance(LoginActivity.this);
		boolean result = true;

		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
        // 设置是否需要返回海拔信息
		cri.setAltitudeRequired(false); 
        // 设置是否需要返回方位信息
		cri.setBearingRequired(false); 
        // 设置是否允许产生资费
		cri.setCostAllowed(false); 
       
		String bestProvider = locationManager.getBestProvider(cri,true);
		locationManager.requestLocationUpdates(bestProvider, 2000, 10, this);

		return result;
	}
	
	/** 关闭定位监听 */
	public void disableMyLocation() {
		// Pairs with the request made in onResume, so no updates arrive while the activity is
		// paused.
		locationManager.removeUpdates(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		enableMyLocation();
	}

	/** 暂停时关闭定位监听 */
	@Override
	protected void onPause() {
		disableMyLocation();
		super.onPause();
	}

	/** 销毁/停止所有位置提供者.销毁后, 所有位置提供者将不可用. */
	@Override
	protected void onDestroy() {
		// onDestroy removes the listener again and then destroys the proxy; setting the field to
		// null leaves no reference to the destroyed proxy.
		if (locationManager != null) {
			// 移除定位监听
			locationManager.removeUpdates(this);
			// 销毁/停止所有位置提供者.销毁后, 所有位置提供者将不可用.
			locationManager.destory();
		}
		locationManager = null;
		super.onDestroy();
	}
	
	public void onProviderDisabled(String provider) {}

	public void onProviderEnabled(String provider) {}

	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * 位置变化时记录经纬度
	 */
	@Override
	public void onLocationChanged(Location location) {
	    if (location != null) {
				Double geoLat = location.getLatitude();
				Double geoLng = location.getLongitude();

				// Stored as Double.toString text, e.g. 31.65 becomes "31.65".
				this.latitude = geoLat.toString();
				this.longitude = geoLng.toString();
				Log.d("latitude", LoginActivity.this.latitude);
				Log.d("longitude", LoginActivity.this.longitude);
			}
	        
	}

	/**
	 * 查找经纬度
	 */
	public Handler findLatitudeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				break;
			}
		};
	};
	
	public void findLatitude() {
		// Waits 2000 ms off the main thread, the same as the update interval, then sends empty
		// message 1 to findLatitudeHandler. An interrupt is only logged.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (latitude != null)
					findLatitudeHandler.sendEmptyMessage(1);
			};
		}.start();
	}
	
	
}
