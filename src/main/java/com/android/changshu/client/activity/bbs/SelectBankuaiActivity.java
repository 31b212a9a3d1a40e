/*
 * Loads the boards that can be posted in on a background thread and shows them through an adapter
 * that sends the choice onward. initControl registers the screen, reads the saved uid and the
 * incoming extras, and then, if the network is up, shows a progress dialog and starts MyThread.
 * MyThread calls query and hands the list to MyHandler, which dismisses the dialog and installs
 * adapter(list). query and adapter are the two hooks that SelectBankuaiTypeActivity overrides, so
 * it reuses the whole flow.
 */
package com.android.changshu.client.activity.bbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.adapter.SelectPlateAdapter;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The board picker of SendPostActivity: lists the boards one may post in. A board with types
 * leads on to SelectBankuaiTypeActivity, any other back to SendPostActivity (SelectPlateAdapter),
 * carrying the extras this screen was given. SelectBankuaiTypeActivity lists a board's types the
 * same way.
 */
public class SelectBankuaiActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	ListView lv;
	Bundle b;
	String uid;
	BBSService service = new BBSService();
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bankuai);
		initControl();
	}

	private void initControl() {
		// The key is the runtime simple class name, so the subclass registers as
		// SelectBankuaiTypeActivity, which is the key SendPostActivity looks up to finish it.
		activityMap.put(getClass().getSimpleName(), this);
		SharedPreferences spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		b = getIntent().getExtras();
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_bankuai);
		if (!Utils.checkNetWork(this)) {
			Utils.showToast(this, "网络未连接");
		} else {
			Utils.showProgressDialog(this, R.string.please_wait, R.string.connect_server);
			// The handler is created here, on the main thread, before the worker starts, because
			// MyThread posts to it. Without a network neither is created and the list stays empty.
			myHandler = new MyHandler();
			new Thread(new MyThread()).start();
		}
	}

	class MyThread implements Runnable {
		public void run() {
			Message msg = new Message();
			msg.obj = query();
			myHandler.sendMessage(msg);
		}
	}

	class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Utils.dismissProgressDialog();
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
			// An empty result shows a toast and leaves the list without any adapter.
			if (list.size() > 0) {
				lv.setAdapter(adapter(list));
			} else {
				Utils.showToast(SelectBankuaiActivity.this, "没有相关数据");
			}
		}
	}

	protected ArrayList<HashMap<String, Object>> query() {
		return service.queryPlates(uid, "", String.valueOf(1004));
	}

	protected ListAdapter adapter(ArrayList<HashMap<String, Object>> list) {
		return new SelectPlateAdapter(list, this, SendPostActivity.class, b);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void initView() {
	}
}
