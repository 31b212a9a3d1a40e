/*
 * Shows one forum post with its comments beneath it, and lets the user go back, comment, forward
 * the post or toggle it as a favourite. initData reads the thread id, title and calling screen
 * from the intent extras and the uid from the "data" preferences. If the network is up,
 * initControl starts MyThread, which fetches the post and hands it in a Bundle to MyHandler on the
 * main thread. The handler records the favourite state, keeps the post text and tid, and binds a
 * ToolBarListViewHelper whose ListListener pages the comments with the post as the first row. The
 * extras Bundle b is reused and extended as the arguments for every screen the buttons open.
 */
package com.android.changshu.client.activity.bbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.activity.person.MycollectionActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.ListHeightUtils;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewListener;
import com.android.changshu.client.util.ui.ToolBarListViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PostDetailActivity extends BaseActivity implements OnClickListener{
	
	private Button back;
	private Button btn_review;
	private Button btn_forward;
	private Button btn_collection;
	Bundle b;
	TextView tv_username;
	TextView tv_dateline;
	TextView tv_message;
	ImageView img_avatar;
	ListView lv;
	/**
	 * Shared by the worker thread, the list listener's paging calls and the favourite thread.
	 */
	BBSService service= new BBSService();
	MyHandler  myHandler;
	
	String uid = "";
	String message = "";
	/**
	 * Starts as the extra passed in, then is replaced by the tid the server returns; paging,
	 * forwarding and favouriting all use the replaced value.
	 */
	String tid = "";
	private String activityname;
	SharedPreferences spf;
	/**
	 * The screen the user first arrived from, kept across PostDetailActivity and ForwardActivity
	 * round trips so back can return there.
	 */
	private String firstactivity;
	ToolBarListViewHelper  lvhItemHelper ;
	String title ="";
	/**
	 * 0 means not a favourite and 1 means favourite; it is set from "isfav" and flipped only after
	 * the service reports success.
	 */
	int flag = 0;
	HashMap<String, Object> allMap = new HashMap<String, Object>();
	/**
	 * Filled by MyThread; ListListener inserts this same map as row 0 of the comment list.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();
	LoadImageZ loadImageZ = new LoadImageZ(this);
	ImageLoader imageLoader = new ImageLoader(this);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posts_detail);
		initData();
		initControl();
	}
	
	private void initData(){	
		// Registered so other screens can close it, as RecruitmentActivity's back button does; any
		// open DiscussActivity is closed when a detail screen opens.
		activityMap.put("PostDetailActivity", this);
		if(activityMap.get("DiscussActivity")!=null){
			activityMap.get("DiscussActivity").finish();
		}
		b = this.getIntent().getExtras();
		spf = getSharedPreferences("data", MODE_PRIVATE);
		// Null when nobody is logged in; the queries are still sent with it.
		uid = spf.getString("uid", null);
		if(b!=null){
			tid = b.getString("tid");
			title = b.getString("title");
			activityname = b.getString("activity");
		}
		// Requires an "activity" extra. Coming from RecruitmentActivity sets firstactivity to
		// "RecruitmentActivity"; coming from this screen or ForwardActivity leaves it unset here.
		if(!activityname.equals("PostDetailActivity")&&!activityname.equals("ForwardActivity")){
			firstactivity = activityname;
		}
		// An explicit extra wins, which is how the origin survives a trip through DiscussActivity
		// or ForwardActivity.
		if(b.getString("firstactivity")!=null){
			firstactivity = b.getString("firstactivity");
		}
	
	}
	
	private void initControl() {	
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		btn_review = (Button) findViewById(R.id.btn_review);
		btn_review.setOnClickListener(this);
		btn_forward = (Button) findViewById(R.id.btn_forward);
		btn_forward.setOnClickListener(this);
		btn_collection = (Button) findViewById(R.id.btn_collection);
		btn_collection.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.detail_title);
		tv.setText("帖子正文");
		// With no network only the toast appears: no fetch, no handler and no list binding, so
		// message stays empty.
		if (!Utils.checkNetWork(this)) {
			Utils.showToast(this, "网络不给力...");
		}else{	
			// Dismissed later by setItemView when rows are bound, or by the handler's no-data
			// branch.
			Utils.showProgressDialog(this,R.string.please_wait,R.string.connect_server);
			// Built on the main thread, so handleMessage runs there and may update views. It must
			// exist before the thread that sends to it starts.
			myHandler = new MyHandler();
			MyThread mythread = new MyThread();
			new Thread(mythread).start();	
			// Safe to assign after starting the thread, because handleMessage runs on the main
			// looper and cannot run before onCreate returns.
			lv = (ListView)findViewById(R.id.lv_discuss);
			lv.setSelector(R.drawable.hide_yellow);	
			ListHeightUtils.setListViewHeightBasedOnChildren(lv);
		}
	}
		
	/**
	 * Fetches the post detail off the main thread and always sends exactly one message, with or
	 * without data.
	 */
	class MyThread implements Runnable{
		public void run(){
			// Gives this thread a looper; quitSafely before loop makes loop return at once, so the
			// thread ends after sending.
			Looper.prepare();
			map = service.queryPostDetail(uid,tid,String.valueOf(1062));	
			Log.i("postdetail",String.valueOf(map.get("message")));
			Log.d("thread.......", "mThread........");	
			Message msg = new Message();
			Bundle b = new Bundle();
			// An empty result leaves the Bundle without "list", which the handler treats as no
			// data.
			if(map.size()>0){
				allMap.put("detailMap", map);					
				ArrayList list = new ArrayList();
				list.add(map);			
				b.putParcelableArrayList("list", list);			
			}
			msg.setData(b);
			myHandler.sendMessage(msg);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
	
	//实现handleMessage回调方法，当消息发送到MessageQueue中时，loop方法会将消息分发，并且回调handleMessage方法;
	class MyHandler extends Handler{
		/**
		 * The no-argument constructor binds to the looper of the thread that creates it, here the
		 * main thread.
		 */
		public MyHandler(){
		}
		
		public MyHandler(Looper looper){
			super(looper);
		};
	
		// 接收子线程发来的帖子详情
		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			Bundle b = msg.getData();
			ArrayList<?> list = b.getParcelableArrayList("list");
			// A missing or empty list yields null, which leads to the "no data" toast.
			HashMap<String, Object> map = (list != null && !list.isEmpty()) ? (HashMap<String, Object>) list.get(0) : null;
			if(map!=null){
				//判断是否是收藏过，显示不同的图片
				if(map.get("isfav").equals("1")){
					btn_collection.setBackgroundResource(R.drawable.uncollection);
					flag = 1;
				}else{
					btn_collection.setBackgroundResource(R.drawable.collection);
					flag = 0;
				}
				// Kept for the forward button, which sends the message text and this tid.
				message = map.get("message").toString();
				tid = map.get("tid").toString();
				// Built only once the post has arrived, so ListListener can put the post at the
				// top of the first page.
				lvhItemHelper = new ToolBarListViewHelper(PostDetailActivity.this);
				lvhItemHelper.setLayoutItemId(R.layout.discusslist_item);
				lvhItemHelper.setListView(lv);
				ListListener listener = new ListListener(lvhItemHelper);	
				lvhItemHelper.setListener(listener);	
				lvhItemHelper.bindData();
				
			}else{
				Utils.dismissProgressDialog();
				Utils.showToast(PostDetailActivity.this, "没有相关数据");
			}
		}
	}

	/**
	 * Supplies comment pages with the post prepended and fills each row; its own flag is separate
	 * from the activity's favourite flag.
	 */
	class ListListener implements ListViewListener {
		/**
		 * 0 until the post has been inserted, so only the first page load inserts it.
		 */
		int flag = 0;
		ToolBarListViewHelper  helper;
		public ListListener(ToolBarListViewHelper  helper){
			this.helper=helper;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
		@Override
		public PageData getPageData(int pageSize, int pageNum) {		
			PageData pageData = service.queryDiscussList(uid,tid,String.valueOf(1008),String.valueOf(pageSize),String.valueOf(pageNum));
			// 首次加载时把帖子正文放在评论列表最前面
			if(flag == 0){
				// For example, a first page [c1..c10] becomes [post, c1..c10]; later pages are
				// returned unchanged.
				pageData.getList().add(0, map);
				flag = 1;
			}
			// The post body is one more row than the comments the server counts.
			pageData.setRecordCount(pageData.getRecordCount() + 1);
			return pageData;
		}
		
		@Override
		public void setItemView(View view, int position) {
			// position indexes the combined list, so position 0 is the post itself.
			final HashMap<String, Object> map = (HashMap<String, Object>) helper.getPageData().getList().get(position);
			TextView tv_username = (TextView) view.findViewById(R.id.tv_discuss_item_username);
			TextView tv_dateline = (TextView) view.findViewById(R.id.tv_discuss_item_dateline);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_discuss_item_message);		
			ImageView img = (ImageView) view.findViewById(R.id.img_discuss_item_pic);
			// Each bound row dismisses the loading dialog, so the first row ends it.
			Utils.dismissProgressDialog();
			if(map.size()>0){	
				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("dateline").toString());
				String message = map.get("message").toString();	
				tv_message.setText(message);
				// A null or empty "img" hides the picture; otherwise tapping it opens
				// BigImageActivity with the same URL.
				if(map.get("img")!=null &&!"".equals(map.get("img"))){
					loadImageZ.DisplayImage(map.get("img").toString(), img);
					img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
				            b.putString("url", map.get("img").toString());
				            Utils.startActivity(PostDetailActivity.this, BigImageActivity.class, b);
						}			
					});	
				}else{
					img.setVisibility(View.GONE);
				}		
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:	
			if(activityMap.get("DiscussActivity")!=null){
				activityMap.get("DiscussActivity").finish();
			}
			if(activityMap.get("ForwardActivity")!=null){
				activityMap.get("ForwardActivity").finish();
			}
			// From the collection screen, back opens a new MycollectionActivity with flag "2" and
			// does not finish this screen.
			if(firstactivity.equals("MycollectionActivity")){
				Bundle b = new Bundle();
				b.putString("flag", "2");
				Utils.startActivity(this, MycollectionActivity.class, b);
			}else{
			finish();
			}
			break;
		case R.id.btn_review:
			// Re-read at click time, since the user may have logged in after this screen opened.
			uid = spf.getString("uid", null);
			// Both a null and an empty uid count as logged out.
			if(!"".equals(uid)&&uid!=null){
				// The detail screen DiscussActivity opens afterwards takes its origin from here.
				b.putString("firstactivity", firstactivity);
				Utils.startActivity(this, DiscussActivity.class ,b);	
			}else{
				b.putString("activity", "PostDetailActivity");
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(this, LoginActivity.class);
			}
			break;
		case R.id.btn_forward:
			//判断用户是否登录
			uid = spf.getString("uid", null);
			if(!"".equals(uid)&&uid!=null){
				b.putString("uid", uid);
				b.putString("activity", "PostDetailActivity");
				b.putString("firstactivity", firstactivity);
				// A 100-character text becomes 80 characters plus "...", 83 in all; the field
				// keeps the cut text, and cutting it again gives the same 83 characters.
				if(message.length()>80){
					message = message.substring(0, 80).concat("...");
				}					
				b.putString("message", message);
				b.putString("tid", tid);
				Utils.startActivity(this, ForwardActivity.class , b);
			}else{
				b.putString("activity", "PostDetailActivity");
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(this, LoginActivity.class, b);
			}
			break;
		case R.id.btn_collection:
			uid = spf.getString("uid", null);
			if(!"".equals(uid)&&uid!=null){
				// flag 0 adds the favourite and flag 1 removes it, off the UI thread. The icon and flag
				// change only when the service reports success.
				new Thread(new Runnable(){ public void run(){
				if(flag == 0){
				if(service.CollectionPost(uid,tid,String.valueOf(1021))){
					// The icon and flag are changed on the main thread because this runs on the
					// worker thread.
					runOnUiThread(new Runnable(){ public void run(){
					Utils.showToast(PostDetailActivity.this, "收藏成功");
					btn_collection.setBackgroundResource(R.drawable.uncollection);
					flag = 1;
					}});
				}else{
					Utils.showToast(PostDetailActivity.this, "收藏失败");
				}
				}else{
					if(service.UnCollectionPost(uid,tid,"","0",String.valueOf(1022))){
						runOnUiThread(new Runnable(){ public void run(){
						Utils.showToast(PostDetailActivity.this, "成功取消收藏");
						btn_collection.setBackgroundResource(R.drawable.collection);
						flag = 0;
						}});
					}else{
						Utils.showToast(PostDetailActivity.this, "取消收藏失败");
					}
				}
				}}).start();
			}else{
				b.putString("activity", "PostDetailActivity");
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(this, LoginActivity.class, b);
			}
			break;
		}	
	}

	/**
	 * Left empty; setup happens in initData and initControl.
	 */
	@Override
	protected void initView() {	
	}
}
