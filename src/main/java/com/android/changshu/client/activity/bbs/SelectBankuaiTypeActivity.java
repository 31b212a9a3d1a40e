package com.android.changshu.client.activity.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.adapter.SelectPlateTypeAdapter;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The type picker of a board with types (extra "fid"), opened by SelectPlateAdapter; the chosen
 * type goes back to SendPostActivity (SelectPlateTypeAdapter) with the extras this screen was
 * given.
 */
public class SelectBankuaiTypeActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	ListView lv;
	Bundle b;
	String fid = "";
	BBSService service = new BBSService();
	MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bankuai);
		initControl();
	}

	private void initControl() {
		activityMap.put("SelectBankuaiTypeActivity", this);
		b = getIntent().getExtras();
		if (b != null) {
			fid = b.getString("fid");
		}
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_bankuai);
		if (!Utils.checkNetWork(this)) {
			Utils.showToast(this, "网络未连接");
		} else {
			Utils.showProgressDialog(this, R.string.please_wait, R.string.connect_server);
			myHandler = new MyHandler();
			new Thread(new MyThread()).start();
		}
	}

	class MyThread implements Runnable {
		public void run() {
			Message msg = new Message();
			msg.obj = service.queryPlatesType("", fid, String.valueOf(1024));
			myHandler.sendMessage(msg);
		}
	}

	class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Utils.dismissProgressDialog();
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
			if (list.size() > 0) {
				lv.setAdapter(new SelectPlateTypeAdapter(list, SelectBankuaiTypeActivity.this, SendPostActivity.class, b));
			} else {
				Utils.showToast(SelectBankuaiTypeActivity.this, "没有相关数据");
			}
		}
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
