/*
 * Lists food categories fetched from FoodService and opens SearchActivity for the one the user
 * picks. initData keeps uid and the incoming extras; initControl shows a progress dialog and
 * starts MyThread, which queries the types off the main thread and hands the list to MyHandler in
 * a Message bundle. MyHandler binds the list to the ListView and, on a tap, adds that row's catid
 * and name to the carried bundle before starting SearchActivity.
 */
package com.android.changshu.client.activity.food;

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
import android.widget.SimpleAdapter;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectTypeActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private ListView lv_type;
	SharedPreferences spf;
	private String uid;

	FoodService service = new FoodService();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_type);
		initData();
		initControl();
	}


	public void initData(){
		spf = this.getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		// The incoming extras are kept and forwarded, so values passed in earlier travel on to
		// SearchActivity.
		if(this.getIntent().getExtras()!=null){
			bu = this.getIntent().getExtras();
		}else{
			bu = new Bundle();
		}
		
	}

	public Bundle bu;
	/**
	 * myHandler must be assigned before the thread starts, because the thread's last step sends
	 * through it.
	 */
	public void initControl(){	
		activityMap.put("SelectTypeActivity", this);
		btn_back = (Button)this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		lv_type = (ListView)this.findViewById(R.id.lv_type);
		//提示框
		Utils.showProgressDialog(this, R.string.please_wait, R.string.connect_server);
		MyThread mythread = new MyThread();
		myHandler = new MyHandler();
		new Thread(mythread).start();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}
	MyHandler myHandler;	
	/**
	 * Built by the no-argument constructor in onCreate, so it binds to the main thread's looper
	 * and may touch the views.
	 */
	class MyHandler extends Handler {		
		public MyHandler() {}		
		public MyHandler(Looper looper) {
			super(looper);
		}

		// 定义处理消息的方法   
		@Override    
		public void handleMessage(Message msg) { 
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);	
			// A missing "list" key means the query returned no rows; that case shows the toast.
			ArrayList<?> list = msg.getData().getParcelableArrayList("list");
			if(list!=null&&list.size()>0){
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list1 = (ArrayList<HashMap<String, Object>>) list;
				// Maps each row's "catid" and "name" entries to the row's two text views.
				SimpleAdapter adapter = new SimpleAdapter(SelectTypeActivity.this,
						list1, R.layout.select_type_item,new String[]{"catid","name"},
						new int[]{R.id.tv_catid,R.id.tv_type_name});
				lv_type.setAdapter(adapter);
				lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@SuppressWarnings("unchecked")
					public void onItemClick(AdapterView<?> parent, View view, int position, long id){
						ListView lv = (ListView)parent;
						// The clicked item is the same HashMap the adapter shows, so its catid and
						// name go into the carried bundle.
						HashMap<String,Object> data =(HashMap<String,Object>)lv.getItemAtPosition(position);
						bu.putString("catid", data.get("catid").toString());
						bu.putString("name", data.get("name").toString());
						Utils.startActivity(SelectTypeActivity.this, SearchActivity.class,bu);
					}
				});
			}else{
				Utils.showToast(SelectTypeActivity.this, "没有相应数据");
			}		  					
		}	   		
	}

	class MyThread implements Runnable{
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void run() {	
			Looper.prepare();
			// Network work stays on this thread; the arguments "0" and "1046" are passed as they
			// are.
			ArrayList<HashMap<String, Object>> list = service.QueryFoodType(uid,"0","1046");
			Utils.dismissProgressDialog();
			Log.d("thread.......", "mThread........");
			Message msg = new Message();
			Bundle bundle = new Bundle();

			// An empty result adds no "list" entry, which the handler treats as no data.
			if(list.size()>0){			
				bundle.putParcelableArrayList("list", (ArrayList) list);			
			}    

			msg.setData(bundle);
			Utils.dismissProgressDialog();  
			SelectTypeActivity.this.myHandler.sendMessage(msg);	
			Looper.myLooper().quitSafely();
			Looper.loop();
		}	
	}

	@Override
	protected void initView() {

	}

}
