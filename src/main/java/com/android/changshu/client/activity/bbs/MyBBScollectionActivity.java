/*
 * Shows the signed-in user's collected forum posts in a paged list, with the same row actions as
 * the other post lists: open, forward, discuss and enlarge an attachment. initControl reads uid
 * from the "data" preferences and binds the ListViewHelper only when the network is up and uid is
 * non-empty; otherwise it shows a toast and, without a login, opens LoginActivity. getPageData
 * queries collections with the uid field, which initControl sets and the row click handlers
 * refresh. The send-post button from the shared layout is hidden.
 */
package com.android.changshu.client.activity.bbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.HashMap;

/**
 * 我的聊吧收藏
 */
public class MyBBScollectionActivity extends BaseActivity implements View.OnClickListener{
	
	private Button back;
	ListView lv;
	ListViewHelper lvhItemHelper;
	
	BBSService service = new BBSService();
	/**
	 * Only attachment thumbnails go through loadImageZ; avatars use Utils.getDrawableWithCache.
	 */
	LoadImageZ loadImageZ = new LoadImageZ(this);
	
	SharedPreferences spf;
	String uid;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.postlist);
            initControl();
    }
        
    private void initControl(){
    	activityMap.put("MyBBScollectionActivity", this);
    	//SharedPreferences对象初始化
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
    	
    	back = (Button) findViewById(R.id.btn_back);
    	back.setOnClickListener(this);
    	
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText("我的收藏");
    	
    	lv = (ListView) findViewById(R.id.lv_post);
    	lv.setSelector(R.drawable.hide_yellow);
    	if(!Utils.checkNetWork(this)){
    		Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
    	}else{
			// Re-read just before the login check, which decides whether the list is built at all.
			uid = spf.getString("uid", null);
			if ("".equals(uid) || uid == null) {
    			Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Bundle b = new Bundle();
				b.putString("activity", "MyBBScollectionActivity");
				// The login screen is started with this screen's name under "activity";
				// lvhItemHelper stays null, so the list stays empty because initControl runs only
				// from onCreate.
				Utils.startActivity(this, LoginActivity.class,b);
			} else {
	    		lvhItemHelper = new ListViewHelper(this);
	    		lvhItemHelper.setLayoutItemId(R.layout.postlist_item);
	    		lvhItemHelper.setListView(lv);
	    		ListListener listener = new ListListener(lvhItemHelper);
	    		lvhItemHelper.setListener(listener);
	    		lvhItemHelper.bindData();
			}
    	}
    	
    	Button img_sendposts = (Button)findViewById(R.id.img_re_sendPosts);
    	// This screen has no posting action, so the layout's send-post button is hidden.
    	img_sendposts.setVisibility(View.GONE);
    	
    	
    }
    
    public void onClick(View v) {
    	switch (v.getId()) {
    		//返回按钮
    		case R.id.btn_back:
    			if (activityMap.get("PostDetailActivity") != null) {
    				activityMap.get("PostDetailActivity").finish();
            	}
            	
            	// LoginActivity is finished too, since initControl may have opened it when no one
            	// was logged in.
            	if (activityMap.get("LoginActivity") != null) {
            		activityMap.get("LoginActivity").finish();
            	}
    			finish();
    		    break;
    		    
    	}
    }
    @Override
    protected void initView() {

    }
    class ListListener implements ListViewListener{
		ListViewHelper helper;
		public ListListener(ListViewHelper helper){
			this.helper = helper;
		}
		
		/**
		 * 处理分页数据
		 */
		public PageData getPageData(int pageSize, int pageNum) {
			// Uses the uid field, not a local: the value read in initControl, or a newer one if a
			// row action has re-read it. With pageSize 10 and pageNum 3 the service gets "10" and
			// "3", alongside the fixed "1034".
			return service.queryCollection(uid, String.valueOf(1034),String.valueOf(pageSize), String.valueOf(pageNum));
		}
		
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			ListView listview = (ListView)parent;
			// Each row is a HashMap; its tid is passed on to PostDetailActivity, with this screen
			// named as the caller.
			HashMap<String,Object> map =(HashMap<String,Object>) listview.getItemAtPosition(position);
			Bundle b = new Bundle();
			b.putString("activity", "MyBBScollectionActivity");
			b.putString("tid", map.get("tid").toString());
			b.putString("title","我的收藏");
			Utils.startActivity(MyBBScollectionActivity.this,PostDetailActivity.class,b);
		}
		
		/**
		 * 处理收藏帖子列表项数据显示
		 */
		public void setItemView(View view, final int position) {
			
			// The row comes from the helper's current page by position, which must be inside that
			// page's list.
			final HashMap<String, Object> map = (HashMap<String, Object>)helper.getPageData().getList().get(position);
		
			ImageView img_avatar = (ImageView)view.findViewById(R.id.img_re_avatar);
			TextView tv_username = (TextView)view.findViewById(R.id.tv_re_username);
			TextView tv_dateline = (TextView)view.findViewById(R.id.tv_re_dateline);
			TextView tv_discuss = (TextView)view.findViewById(R.id.tv_re_discuss);
			
			TextView tv_title = (TextView)view.findViewById(R.id.tv_re_title);
			TextView tv_message = (TextView)view.findViewById(R.id.tv_re_message);
			ImageView img = (ImageView)view.findViewById(R.id.img_re_attach);
			TextView tv_sharetimes = (TextView)view.findViewById(R.id.tv_re_sharetimes);
			
			if(map != null){
				// avatar must be non-null here, since toString is called on it with no fallback
				// image.
				img_avatar.setImageDrawable(Utils.getDrawableWithCache(MyBBScollectionActivity.this, map.get("avatar").toString())); 
				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("dateline").toString());
				tv_title.setText(map.get("subject").toString());
				
				String message = null;
				// Messages over 80 characters are cut to 80 plus "...": 81 characters become 83;
				// 80 or fewer are kept as is.
				if(map.get("message").toString().length()> 80){
					message = map.get("message").toString().substring(0, 80).concat("...");
				}else{
					message = map.get("message").toString();
				}
				tv_message.setText(message);
				
				// An attach of "0" hides the thumbnail; any other value is loaded as its URL, and
				// a tap opens bigattach in BigImageActivity.
				if(!map.get("attach").toString().equals("0")){
					img.setVisibility(View.VISIBLE);
					loadImageZ.DisplayImage(map.get("attach").toString(), img);
					img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putString("url",map.get("bigattach").toString());
							Utils.startActivity(MyBBScollectionActivity.this, BigImageActivity.class,b);
						}
					});
				}else{
					img.setVisibility(View.GONE);
				}
				tv_sharetimes.setText(map.get("sharetimes").toString());
				tv_discuss.setText(map.get("replies").toString());
				
				ImageView img_forward = (ImageView)view.findViewById(R.id.img_re_forward);
				img_forward.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						uid = spf.getString("uid", null);
		    			// Empty and missing uid are both treated as logged out; otherwise
		    			// forwarding gets the uid, tid and the same truncated preview.
		    			if ("".equals(uid) || uid == null) {
		    				Utils.showToast(MyBBScollectionActivity.this, "您还没有登录，不能进行此操作，请先登录！");
			    			Utils.startActivity(MyBBScollectionActivity.this, LoginActivity.class);
						} else {
							Bundle b = new Bundle();
		    				b.putString("activity", "MyBBScollectionActivity");
							b.putString("uid", uid);
			            	String message = null;
	        				if(map.get("message").toString().length()> 80){
	        					
	            				message = map.get("message").toString().substring(0, 80).concat("...");
	            			}else{
	            				message = map.get("message").toString();
	            			}
	            			b.putString("message",message);
	            			b.putString("tid",map.get("tid").toString());
	    					Utils.startActivity(MyBBScollectionActivity.this, ForwardActivity.class,b);
						}
					}
				});
				
				ImageView img_discuss = (ImageView)view.findViewById(R.id.img_re_discuss);
				img_discuss.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
		    			// Re-read on every tap, so a login made after the row was drawn is
		    			// honoured.
		    			uid = spf.getString("uid", null);
		    			if ("".equals(uid) || uid == null) {
			    			Utils.showToast(MyBBScollectionActivity.this, "您还没有登录，不能进行此操作，请先登录！");
			    			Utils.startActivity(MyBBScollectionActivity.this, LoginActivity.class);
						} else {
							Bundle b = new Bundle();
		    				b.putString("activity", "MyBBScollectionActivity");
			            	b.putString("tid", map.get("tid").toString());
							Utils.startActivity(MyBBScollectionActivity.this, DiscussListActivity.class,b);
						}
		    		}
				});
			}else{
				// A null row only produces a no-data toast.
				Utils.showToast(MyBBScollectionActivity.this, "没有相关数据");
			}
		}
	}
}
