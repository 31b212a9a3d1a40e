/*
 * Logs the user into the XMPP chat server and routes to the next screen. When credentials are
 * blank, autoLogin sends the user to LoginActivity. Otherwise it connects on a background thread,
 * stores the connection and user in Constants and Global, then reports success (1) or failure (2)
 * to handler. On success the handler opens JyIndexActivity only when the stored profile has a
 * gender and a birth year. isFromBlackList and getUserInfo are helpers for the blacklist check and
 * for reading saved credentials.
 */
package com.android.changshu.client.activity.friends;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.changshu.client.config.Constants;
import com.android.changshu.client.config.Global;
import com.android.changshu.client.model.User;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

public class IMutil {

	/**
	 * Created when IMutil is constructed and bound to that thread's Looper, so the object must be
	 * built on a thread that has one, such as the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 连接成功处理^_^
				Utils.dismissProgressDialog();
				SharedPreferences spf = act.getSharedPreferences("data", Context.MODE_PRIVATE);
				String gender = spf.getString("gender", null);
				String birthyear = spf.getString("birthyear", null);
				// A profile counts as incomplete when gender or birthyear is missing, empty or
				// "0". For example, gender "1" with birthyear "0" shows the toast and opens
				// nothing.
				if (gender == null || "".equals(gender) || gender.equals("0")|| birthyear == null || "".equals(birthyear) || birthyear.equals("0")) {
						Utils.showToast(act, "必须先完成个人资料后才可进入交友系统！");
				} else {
					Utils.startActivity(act, JyIndexActivity.class);
				}
				break;
			case 2:// 失败
				Utils.dismissProgressDialog();
				Utils.showToast(act, "该用户名和密码已失效,请重新登录..");
				Utils.startActivity(act,LoginActivity.class);
				break;
			}
		}
	};
	private Activity act;
	private Context ctx;
	private String activityname;

	/**
	 * Fetches the whole blacklist on each call and compares names with exact, case-sensitive
	 * equals. An empty blacklist returns false.
	 */
	public static boolean isFromBlackList(String userName) {
		PersonService personService = new PersonService();
		ArrayList<User> usersList = personService.queryBlackList();
		Log.d("usersList size", String.valueOf(usersList.size()));
		boolean isExist = false;
		for (User user : usersList) {
			Log.d("user name", user.name);
			if (userName.equals(user.name)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	public IMutil(Activity act,String activityname) {
		this.act = act;
		this.activityname = activityname;
	}
	
	/**
	 * Leaves act null. autoLogin, getUserInfo and the handler all go through act, which only the
	 * other constructor sets.
	 */
	public IMutil(Context ctx) {
		this.ctx = ctx;
	}

	public void autoLogin(final String userName, final String pwd,
			final String uid) {
		if(userName ==null || "".equals(userName) || pwd==null || "".equals(pwd)){
			Bundle b = new Bundle();
			Log.e("11", act.getClass().toString());
			b.putString("activity",activityname);
			Utils.startActivity(act, LoginActivity.class,b);
			act.finish();
		}else{
			Constants.account = userName;
			// 显示登陆信息
			Utils.showProgressDialog(act, "", "正在登录服务器数据..");
			new Thread() {
				@Override
				public void run() {
					try {
						ConnectionConfiguration config = new ConnectionConfiguration("chat.example",
								5222);
						config.setTruststorePath("/system/etc/security/cacerts.bks");
						config.setTruststorePassword("changeit");
						config.setTruststoreType("bks");
						config.setSASLAuthenticationEnabled(true);
						// Constants.conn is replaced before connect, so after a failure it still
						// holds this unconnected or unauthenticated connection.
						Constants.conn = new XMPPConnection(config);
						ProviderManager pm = ProviderManager.getInstance();
						Utils.configure(pm);
						Constants.conn.connect();
		
						// 发送登陆请求
						Constants.conn.login(userName, pwd);
						// 变更在线状态
						Presence presence = new Presence(
								Presence.Type.available);
						presence.setMode(Presence.Mode.chat);
						presence.setStatus("online");
						Constants.conn.sendPacket(presence);
		
						Constants.currentUser = userName;
		
						Global.uid = uid;
		
						Message msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				};

			}.start();
		}
	}

	/**
	 * Missing preference keys default to empty strings rather than null.
	 */
	public User getUserInfo() {
		User user = new User();
		SharedPreferences spf = act.getSharedPreferences("data",Context.MODE_PRIVATE);
		String userName = spf.getString("username", "");
		String password = spf.getString("password", "");
		String avatar = spf.getString("avatar", "");
		String uid = spf.getString("uid", "");
		Log.d("userName", userName);
		user.setName(userName);
		user.setPassword(password);
		user.icon = avatar;
		user.uid = uid;
		return user;
	}

}
