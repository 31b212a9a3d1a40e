/*
 * Home screen that wires four navigation buttons and, when a network is available, fetches weather
 * on a background thread and shows it through a handler. initControl registers this instance in
 * the shared activityMap, creates myHandler and then starts MyThread. MyThread calls
 * WebService.Get, wraps the result map in a one-element list inside a Bundle and sends it to
 * myHandler. myHandler then unhides the weather views and fills in their text. myHandler has to be
 * assigned before the thread starts, because the thread reads it when sending.
 */
package com.android.changshu.client.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.changshu.client.activity.bbs.IndexBBSActivity;
import com.android.changshu.client.activity.food.IndexFoodStreetActivity;
import com.android.changshu.client.activity.friends.IMutil;
import com.android.changshu.client.activity.friends.JyIndexActivity;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.activity.person.IndexPersonCenterActivity;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.User;
import com.android.changshu.client.service.WebService;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_foodstreet;// 美食街

	private Button btn_bbs;// 常熟论坛

	private Button btn_makefriends;// 交友

	private Button btn_personcenter;// 个人中心

	TextView tv_weather;

	TextView tv_temp1;

	TextView tv_temp2;

	TextView du2;

	TextView tv_temp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		initControl();
	}

	@Override
	protected void initView() {
	}

	private void initControl() {
		// Only one IndexActivity is kept: an earlier one stored under this key is finished before
		// this instance replaces it.
		if (activityMap.get("IndexActivity") != null) {
			activityMap.get("IndexActivity").finish();
		}
		activityMap.put("IndexActivity", this);
		this.btn_bbs = (Button) this.findViewById(R.id.btn_bbs);
		this.btn_bbs.setOnClickListener(this);
		this.btn_foodstreet = (Button) this.findViewById(R.id.btn_foodstreet);
		this.btn_foodstreet.setOnClickListener(this);
		this.btn_makefriends = (Button) findViewById(R.id.btn_makefriends);
		this.btn_makefriends.setOnClickListener(this);
		this.btn_personcenter = (Button) this
				.findViewById(R.id.btn_personcenter);
		this.btn_personcenter.setOnClickListener(this);

		// 天气
		tv_weather = (TextView) findViewById(R.id.weather);
		tv_temp1 = (TextView) findViewById(R.id.temp1);
		tv_temp = (TextView) findViewById(R.id.temp);
		tv_temp2 = (TextView) findViewById(R.id.temp2);
		du2 = (TextView) findViewById(R.id.du2);
		// The weather thread runs only when there is a network; otherwise a toast is shown and the
		// weather views keep their layout visibility.
		if (Utils.checkNetWork(this)) {// 有网络是调用线程获取天气
			MyThread mythread = new MyThread();
			Thread mThread = new Thread(mythread);
			// The no-argument Handler binds to the calling thread's looper, here the main one, so
			// handleMessage runs on the UI thread where touching views is allowed.
			myHandler = new MyHandler();
			mThread.start();
		} else {
			Utils.showToast(IndexActivity.this, "网络未连接");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_foodstreet:
			Utils.startActivity(IndexActivity.this,
					IndexFoodStreetActivity.class);
			break;
		case R.id.btn_bbs:
			Utils.startActivity(IndexActivity.this, IndexBBSActivity.class);
			break;
		case R.id.btn_makefriends:
			// 交友
			IMutil mUtils = new IMutil(this, "JyIndexActivity");
			// The make-friends flow needs GPS switched on; without it the user only gets a toast.
			if (!Utils.isGPS(IndexActivity.this)) {
				Utils.showToast(IndexActivity.this, "GPS未开启");
			} else {
				Bundle b = new Bundle();
				b.putString("activity", "JyIndexActivity");
				try {

					// If the connection reports it is not connected, the stored user's icon is
					// loaded and IMutil.autoLogin runs instead of opening JyIndexActivity
					// directly; any exception here falls into the catch, which retries the
					// auto-login without loading the icon.
					if (!Constants.conn.isConnected()) {
						// 自动登录，获取用户信息
						User user = mUtils.getUserInfo();
						Constants.currentUserDrawable = Utils.getDrawable(this,
								user.icon);
						mUtils.autoLogin(user.getName(), user.getPassword(),
								user.uid);
					} else {
						Utils.startActivity(IndexActivity.this,
								JyIndexActivity.class);
					}
				} catch (Exception e) {
					User user = mUtils.getUserInfo();
					mUtils.autoLogin(user.getName(), user.getPassword(),
							user.uid);
				}
			}

			break;
		case R.id.btn_personcenter:
			if (Utils.checkNetWork(this)) {
				SharedPreferences share = getSharedPreferences("data",
						MODE_PRIVATE);
				// A null or empty uid in the "data" preferences means nobody is logged in, so
				// LoginActivity opens with "activity" set to "IndexPersonCenterActivity" in its
				// bundle.
				String uid = share.getString("uid", null);
				if ("".equals(uid) || uid == null) {
					Utils.showToast(IndexActivity.this,
							"您还没有登录，不能进行此操作，请先登录！");
					Bundle b = new Bundle();
					b.putString("activity", "IndexPersonCenterActivity");
					Utils.startActivity(IndexActivity.this, LoginActivity.class,
							b);
				} else
					Utils.startActivity(IndexActivity.this,
							IndexPersonCenterActivity.class);
			} else {
				Utils.showToast(IndexActivity.this, "网络未连接");
			}

			break;
		default:
			break;
		}

	}

	/**** 获得天气内容开始 *********/

	MyHandler myHandler;

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// 此处可以更新UI
			Bundle b = msg.getData();
			// MyThread sends a message only for a non-empty result, so the list holds exactly one
			// map and only element 0 is read; tv_temp and du2 are made visible but never given
			// text.
			ArrayList<?> list = b.getParcelableArrayList("list");
			if (list.size() > 0) {
				tv_weather.setVisibility(View.VISIBLE);
				tv_temp1.setVisibility(View.VISIBLE);
				tv_temp.setVisibility(View.VISIBLE);
				tv_temp2.setVisibility(View.VISIBLE);
				du2.setVisibility(View.VISIBLE);

				HashMap<String, Object> map = (HashMap<String, Object>) list
						.get(0);
				// Each of the keys "weather", "temp1" and "temp2" is applied only when present; a
				// missing value leaves that view's existing text unchanged.
				if (map.get("weather") != null) {
					tv_weather.setText(map.get("weather").toString());
				}
				if (map.get("temp1") != null) {
					tv_temp1.setText(map.get("temp1").toString());
				}
				if (map.get("temp2") != null) {
					tv_temp2.setText(map.get("temp2").toString());
				}

			}
		}
	};

	/**
	 * Runs off the UI thread so the WebService.Get call does not block it; a null or empty result
	 * sends nothing, and the weather views stay as they are.
	 */
	class MyThread implements Runnable {
		public void run() {
			Looper.prepare();
			HashMap<String, Object> map = WebService.Get();
			if (map != null && map.size() > 0) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list.add(map);

				Log.d("thread.......", "mThread........");
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				if (list.size() > 0) {
					// The raw cast lets the list of maps pass the Parcelable-typed signature of
					// putParcelableArrayList.
					b.putParcelableArrayList("list", (ArrayList) list);
				}
				msg.setData(b);
				// The shared progress dialog from Utils is dismissed before the data is handed to
				// the handler.
				Utils.dismissProgressDialog();
				myHandler.sendMessage(msg); // 此句一定有，否则不能发送！
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

}
