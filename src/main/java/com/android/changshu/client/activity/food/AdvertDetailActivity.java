/*
 * Shows one item's thumbnail and description, loaded off the main thread. initView registers the
 * activity under "AdvertDetailActivity" in activityMap and reads uid and aid from the intent
 * extras. initControl shows a progress dialog, creates the handler and then starts a worker. The
 * worker runs QueryActionDetail with code 1045, wraps the resulting map in a one-entry list inside
 * the message bundle, dismisses the dialog and posts the message. The handler then fills the image
 * and text, or shows a toast when the map is empty.
 */
package com.android.changshu.client.activity.food;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告详情
 *
 */
public class AdvertDetailActivity extends BaseActivity implements View.OnClickListener{

	private String uid;
	private String aid;
	private Button back;
	private ImageView img_pic;
	private TextView tv_name;
	private TextView tv_description;
	Bundle bundle;
	MyHandler myHandler; 
	
	private FoodService service=new FoodService();
	LoadImageZ loader=new LoadImageZ(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertdetail);
		initView();
		initControl();
	}
	@Override
	protected void initView() {
		activityMap.put("AdvertDetailActivity", this);
		bundle=this.getIntent().getExtras();
		if(bundle != null){
			uid= bundle.getString("uid");
			// Both stay null when the intent carries no extras, and are then passed to the query
			// as null.
			aid=bundle.getString("aid");
		}
		back=(Button)this.findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		img_pic=(ImageView)this.findViewById(R.id.img_advertdetailpic);
		tv_description=(TextView)this.findViewById(R.id.advertdetail_description);
	}
	
	private void initControl()
	{
		Utils.showProgressDialog(this,R.string.please_wait,R.string.connect_server);
		MyThread mythread=new MyThread();
		// The no-arg Handler binds to the main looper, so handleMessage
		// runs on the UI thread.
		myHandler = new MyHandler();
		// The thread starts only after myHandler is assigned, because run() sends its message
		// through that field.
		new Thread(mythread).start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			onDestroy();
			finish();
			break;
		}
		
	}
	
	class MyHandler extends Handler {
		
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// The worker always sends a one-entry list, so get(0) is the query result, an empty
			// map when the query failed.
			HashMap<String, Object> map=(HashMap<String, Object>) msg.getData().getParcelableArrayList("list").get(0);
			if(map!=null&&map.size()>0){
				// A non-empty map must hold "thumb" and "description", or toString throws.
				loader.DisplayImage(map.get("thumb").toString(), img_pic);
				tv_description.setText(map.get("description").toString());
			}else{
				Utils.showToast(AdvertDetailActivity.this, "没有相关数据");
			}
		}
	}
	
	class MyThread implements Runnable {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void run() {
			// prepare() gives the worker its own looper; loop() at the end runs what is queued on
			// it and returns, as the looper has been told to quit.
			Looper.prepare();
			// The query runs on this worker, so a slow server keeps the progress dialog up and
			// does not block the UI.
			HashMap<String, Object>  map= service.QueryActionDetail(uid, aid, String.valueOf(1045));
			ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
			list.add(map);
			Log.d("thread.......", "mThread........");
			Message msg = new Message();
			Bundle data = new Bundle();
			// list always holds the one map added above, so the bundle always carries "list" for
			// the handler to read.
			if(list.size()>0){
				data.putParcelableArrayList("list", (ArrayList) list);	
			}
			msg.setData(data);
			// The dialog is dismissed before the message is sent, so it closes before the handler
			// fills the views.
			Utils.dismissProgressDialog();
			myHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
	
	
}
