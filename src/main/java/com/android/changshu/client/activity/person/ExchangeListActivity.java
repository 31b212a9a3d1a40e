/*
 * Loads the gifts a user can redeem and the user's point balance, then lists them. initView starts
 * MyThread, which calls PersonService.queryExchangelist off the main thread, wraps the reply map
 * in a one-element list inside a Bundle and posts it to MyHandler. MyHandler then fills the score
 * label and the ListView adapter. Tapping a row copies that gift's fields and the loaded balance
 * into a Bundle for ExchangeDetailActivity. The balance reaches that screen through the currCent
 * field, which MyThread writes before posting.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.adapter.ExchangeListAdapter;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ExchangeListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	SharedPreferences spf;
	PersonService service=new PersonService();
	String uid;
	private Button back;
	MyHandler myHandler;
	ListView lv;
	/**
	 * Written by MyThread from the reply and passed on in onItemClick; it stays "0" until the load
	 * has finished.
	 */
	String currCent="0";
	TextView tv_myscore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangelist);
		initView();
	}
	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		//防止 堆栈内出现多个此activity 
		if(activityMap.get("ExchangeListActivity")!=null)
			activityMap.get("ExchangeListActivity").finish();
		activityMap.put("ExchangeListActivity", this);
		spf=getSharedPreferences("data", Context.MODE_PRIVATE);
		uid = spf.getString("uid", null);
		//返回按钮
		back=(Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		//我的积分
		tv_myscore=(TextView) findViewById(R.id.myscore);
		//查询可以兑换商品列表
		lv=(ListView) findViewById(R.id.lv_ecxhangelist);
		lv.setSelector(R.drawable.hide_yellow);
		Utils.showProgressDialog(ExchangeListActivity.this, R.string.please_wait, R.string.connect_server);
		// myHandler is assigned before the thread starts because the thread posts to it; the
		// no-argument MyHandler binds to the calling thread's looper, here the main one, so
		// handleMessage can update views.
		MyThread task=new MyThread();
		//开Handler 线程
		myHandler=new MyHandler();
		//开线程加载
		new Thread(task).start();
		//对listview 添加点击事件
		lv.setOnItemClickListener(this);
	}
	
	
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		// 子类必须重写此方法, 接受数据
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			// MyThread puts exactly one map in this list; it holds currCent and, under the key
			// list, the gift rows.
			ArrayList<?> list = msg.getData().getParcelableArrayList("list");
			// 此处可以更新UI
			if (list.size() > 0) {
				HashMap<String, Object> allmap = (HashMap<String, Object>) list.get(0);
				String currCent=allmap.get("currCent").toString();
				//我的积分
				tv_myscore.setText(currCent);
				//添加包含所有商品信息的Arraylist
				ArrayList<HashMap<String, Object>> giftList=(ArrayList<HashMap<String, Object>>) allmap.get("list");
				// A reply without a gift list leaves the ListView empty and only shows a toast.
				if(giftList!=null){
				ExchangeListAdapter ela = new ExchangeListAdapter(giftList, ExchangeListActivity.this);
				lv.setAdapter(ela);
				}
				else{
				Utils.showToast(ExchangeListActivity.this, "没有商品可以兑换");
				}
			} else {
				Utils.showToast(ExchangeListActivity.this, "没有相关数据");
			}

	
		}
	}
	
	/**
	 * Runs on its own thread. Looper.prepare lets this thread own a looper; Looper.loop at the end runs
	 * what is queued on it and returns, as the looper has been told to quit.
	 */
	class MyThread implements Runnable {
		public void run() {
			// public void run() 是新线程启动时运行的内容
			Looper.prepare();
			//调用Dao方法 查询出商品信息
			HashMap<String, Object> allMap = service.queryExchangelist(uid,"1038");
			// The reply must contain currCent, otherwise toString on null throws on this worker
			// thread before any message is posted.
			currCent=allMap.get("currCent").toString();
			ArrayList list = new ArrayList();
			list.add(allMap);
			Log.d("thread.......", "mThread........");
			// 更新UI
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			if (list.size() > 0) {
				b.putParcelableArrayList("list", list);
			}
			msg.setData(b);
			//加载动画取消
			Utils.dismissProgressDialog();
			myHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * 实现返回事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			Utils.startActivity(ExchangeListActivity.this, IndexPersonCenterActivity.class);
			break;
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setBackgroundResource(R.color.yellow);
		ListView lv = (ListView) parent;
		// The item at this position is cast to a gift map; giftid, name, description, thumb and
		// price must all be present, since each one is turned into a string.
		HashMap<String, Object> map = (HashMap<String, Object>) lv.getItemAtPosition(position);
		Bundle b=new Bundle();
		b.putString("giftid", map.get("giftid").toString());
		b.putString("name", map.get("name").toString());
		b.putString("description", map.get("description").toString());
		b.putString("thumb", map.get("thumb").toString());
		b.putString("price", map.get("price").toString());
		// The balance comes from the field set by MyThread, not from the tapped row.
		b.putString("currCent", currCent);
		//传递Model,转跳page
		Utils.startActivity(ExchangeListActivity.this,ExchangeDetailActivity.class, b);
	}
	
	
}
