/*
 * Shows the current user's ticket list. The screen reads the stored uid, shows a progress dialog
 * and starts a background thread that queries FoodService. The thread packs the result into a
 * message Bundle and posts it to MyHandler, which runs on the main thread. MyHandler fills the
 * ListView through TickeListAdapter and opens TicketDetailActivity for a tapped row. The activity
 * registers itself in activityMap so other screens can look it up and finish it.
 */
package com.android.changshu.client.activity.food;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.adapter.TickeListAdapter;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketListActivity extends BaseActivity implements
		View.OnClickListener {
	private Button back;
	private FoodService service;
	ListView lv_ticketlist;
	ListViewHelper lvhItemHelper;
	private SharedPreferences spf;
	/**
	 * Read once in initView. It is null when no uid has been saved, and is then passed as-is to
	 * the query and to the detail screen.
	 */
	String uid;
	MyHandler myHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketlist);
		service = new FoodService();
		initView();
		initControl();
	}

	@Override
	protected void initView() {
		activityMap.put("TicketListActivity", this);
		spf = getSharedPreferences("data", Context.MODE_PRIVATE);
		uid = spf.getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		lv_ticketlist = (ListView) findViewById(R.id.lv_ticketlist);
	}

	private void initControl() {
		lv_ticketlist.setSelector(R.drawable.hide_yellow);
		Utils.showProgressDialog(this, R.string.please_wait,
				R.string.connect_server);
		MyThread mythread = new MyThread();
		// The handler is created here on the main thread, so it delivers on the main looper. It is
		// assigned before the thread starts because run() sends to it.
		myHandler = new MyHandler();
		new Thread(mythread).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Closes any TicketDetailActivity still registered in activityMap before leaving, so
			// back does not return to it.
			if (activityMap.get("TicketDetailActivity") != null) {
				activityMap.get("TicketDetailActivity").finish();
			}
			finish();
			break;
		}

	}

	class MyThread implements Runnable {
		public void run() {
			// Looper.prepare lets code on this thread create handlers. The Looper.loop at the end
			// runs what is queued on it and returns, as the looper has been told to quit.
			Looper.prepare();
			ArrayList<HashMap<String, Object>> list = service
					.QueryTicketList(uid, "", String.valueOf(1028));
			Log.d("thread.......", "mThread........");
			Message msg = new Message();
			Bundle b = new Bundle();
			// An empty result adds no "list" key, so the handler reads null and shows the no-data
			// toast instead of an empty list.
			if (list.size() > 0) {
				b.putParcelableArrayList("list", (ArrayList) list);
			}
			msg.setData(b);
			Utils.dismissProgressDialog();
			myHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) (ArrayList<?>) msg
					.getData().getParcelableArrayList("list");
			Utils.dismissProgressDialog();
			if (list != null) {
				 TickeListAdapter adapter = new TickeListAdapter(list, TicketListActivity.this);
				 lv_ticketlist.setAdapter(adapter);	
				 lv_ticketlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
							 ListView lv = (ListView) parent;
							 // The row object comes from the adapter and is cast to a HashMap. sid
							 // and couponid are read with toString, so both keys must be present.
							 HashMap<String, Object> data = (HashMap<String, Object>) lv.getItemAtPosition(position);
							 
							 Bundle b = new Bundle();
							 b.putString("uid", uid);
							 b.putString("sid", data.get("sid").toString());
							 // The detail screen receives isShow "1" and this activity's name as
							 // the caller.
							 b.putString("isShow", "1");
							 b.putString("couponid", data.get("couponid").toString());
							 b.putString("activity", "TicketListActivity");
							 Utils.startActivity(TicketListActivity.this, TicketDetailActivity.class,b);
					}
				 });
			}else{
				Utils.showToast(TicketListActivity.this, "没有相关数据");
			}
		}
	}
}
