/*
 * Lists the posts of forum 40 in a paged list and lets the user open, forward or discuss a post,
 * enlarge an attachment, or write a new post. initControl reads the stored uid, then, only when
 * the network is up, configures a ListViewHelper with the row layout, the list view and the inner
 * ListListener before calling bindData; the helper calls back into getPageData, setItemView and
 * onItemClick. The uid field is shared by the activity and the row click handlers, and each
 * login-gated action re-reads it from the "data" preferences before checking it.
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
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.HashMap;

/**
 * 直播间帖子列表
 */
public class LiveHouseActivity extends BaseActivity implements View.OnClickListener{
	
	private Button back;
	ListView lv;
	ListViewHelper lvhItemHelper;
	
	BBSService service = new BBSService();
	/**
	 * Two loaders are kept: imageLoader fills avatars and loadImageZ fills attachment thumbnails
	 * in setItemView.
	 */
	LoadImageZ loadImageZ = new LoadImageZ(this);
	ImageLoader imageLoader = new ImageLoader(this);
	
	SharedPreferences spf;
	String uid;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.postlist);
            initControl();
    }
        
    private void initControl(){
    	activityMap.put("LiveHouseActivity", this);
    	//SharedPreferences对象初始化
		spf = getSharedPreferences("data", MODE_PRIVATE);
		// Only a snapshot; every action that needs a login reads the preference again.
		uid = spf.getString("uid", null);
    	
    	back = (Button) findViewById(R.id.btn_back);
    	back.setOnClickListener(this);
    	
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText("直播间");
    	
    	lv = (ListView) findViewById(R.id.lv_post);
    	lv.setSelector(R.drawable.hide_yellow);
    	// With no network only a toast is shown, lvhItemHelper stays null and the list is never
    	// filled; the send-post button below is still wired.
    	if(!Utils.checkNetWork(this)){
    		Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
    	}else{
    		lvhItemHelper = new ListViewHelper(this);
    		lvhItemHelper.setLayoutItemId(R.layout.postlist_item);
    		lvhItemHelper.setListView(lv);
    		ListListener listener = new ListListener(lvhItemHelper);
    		lvhItemHelper.setListener(listener);
    		// The setters run first so the helper has its row layout, list view and listener in
    		// place when binding starts.
    		lvhItemHelper.bindData();
    	}
    	
    	Button img_sendposts = (Button)findViewById(R.id.img_re_sendPosts);
    	img_sendposts.setOnClickListener(this);
    	
    	
    }
    
    public void onClick(View v) {
    	switch (v.getId()) {
    		//返回按钮
    		case R.id.btn_back:
    			// Back also closes a post-detail or send-post screen still stored in activityMap
    			// before closing this one.
    			if (activityMap.get("PostDetailActivity") != null) {
    				activityMap.get("PostDetailActivity").finish();
            	}
            	if (activityMap.get("SendPostActivity") != null) {
            		activityMap.get("SendPostActivity").finish();
            	}
    			finish();
    		    break;
    		    
    		case R.id.img_re_sendPosts:
    			uid = spf.getString("uid", null);
    			// Both an empty and a missing uid count as logged out and send the user to
    			// LoginActivity instead.
    			if ("".equals(uid) || uid == null) {
        			Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
        			Utils.startActivity(this, LoginActivity.class);
    			} else {
    				Bundle b = new Bundle();
    				// fid "40" and the name match the forum this list queries, and "activity"
    				// records this screen as the caller.
    				b.putString("fid", "40");
    				b.putString("name", "直播间");
    				b.putString("activity", "LiveHouseActivity");
    				Utils.startActivity(this, SendPostActivity.class,b);
    			}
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
			// Posts are listed for no particular user or type; only forum id 40 narrows the query.
			// Every argument goes to the service as a string, so pageSize 10 and pageNum 2 become
			// "10" and "2", next to the fixed "1061".
			String uid = "";
			String typeid = "";
			String fid = "40";
			return service.queryPostsList(uid, fid, typeid, "", String.valueOf(1061),String.valueOf(pageSize), String.valueOf(pageNum));
		}
		
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			ListView listview = (ListView)parent;
			// Rows are HashMaps keyed by field name; tid must be present, as toString is called on
			// it directly.
			HashMap<String,Object> map =(HashMap<String,Object>) listview.getItemAtPosition(position);
			Bundle b = new Bundle();
			b.putString("activity", "LiveHouseActivity");
			b.putString("tid", map.get("tid").toString());
			b.putString("title","直播间");
			Utils.startActivity(LiveHouseActivity.this,PostDetailActivity.class,b);
		}
		
		/**
		 * 处理帖子列表项数据显示
		 */
		public void setItemView(View view, final int position) {
			
			// The row is fetched from the helper's current page data by position, so position must
			// lie within that page's list.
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
				// A missing avatar URL falls back to the default head image.
				if(map.get("avatar") != null){
					imageLoader.DisplayImage(map.get("avatar").toString(), img_avatar);
				}else{
					img_avatar.setBackgroundResource(R.drawable.touxiang);
				}
				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("dateline").toString());
				tv_title.setText(map.get("subject").toString());
				
				String message = null;
				// Previews are capped at 80 characters: a 100-character message shows its first 80
				// plus "...", 83 in all, while one of exactly 80 is shown unchanged.
				if(map.get("message").toString().length()> 80){
					message = map.get("message").toString().substring(0, 80).concat("...");
				}else{
					message = map.get("message").toString();
				}
				tv_message.setText(message);
				
				// "0" means no attachment; otherwise attach is the thumbnail URL and bigattach is
				// passed to BigImageActivity on tap. Visibility is set in both branches, so it
				// depends only on this row's data.
				if(!map.get("attach").toString().equals("0")){
					img.setVisibility(View.VISIBLE);
					loadImageZ.DisplayImage(map.get("attach").toString(), img);
					img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putString("url",map.get("bigattach").toString());
							Utils.startActivity(LiveHouseActivity.this, BigImageActivity.class,b);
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
			    			// Re-read so that a login made after the list loaded counts.
			    			uid = spf.getString("uid", null);
			    			// The forward screen gets the uid, the post's tid and the same
			    			// 80-character preview as the row.
			    			if (!"".equals(uid) && uid != null) {
								Bundle b = new Bundle();
								b.putString("uid", uid);
								b.putString("activity", "LiveHouseActivity");
				            	String message = null;
				            	
			    				if(map.get("message").toString().length()> 80){
			    					
				    				message = map.get("message").toString().substring(0, 80).concat("...");
				    			}else{
				    				message = map.get("message").toString();
				    			}
				    			b.putString("message",message);
				    			b.putString("tid",map.get("tid").toString());
								Utils.startActivity(LiveHouseActivity.this, ForwardActivity.class,b);
							} else {
				    			Utils.showToast(LiveHouseActivity.this, "您还没有登录，不能进行此操作，请先登录！");
				    			Utils.startActivity(LiveHouseActivity.this, LoginActivity.class);
							}
			    		}
				});
				
				ImageView img_discuss = (ImageView)view.findViewById(R.id.img_re_discuss);
				img_discuss.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
			    			uid = spf.getString("uid", null);
			    			// Discussing needs only the tid; a user who is not logged in is sent
			    			// to LoginActivity.
			    			if (!"".equals(uid) && uid != null) {
								Bundle b = new Bundle();
								b.putString("activity", "LiveHouseActivity");
				            	b.putString("tid", map.get("tid").toString());
								Utils.startActivity(LiveHouseActivity.this, DiscussListActivity.class,b);
							} else {
				    			Utils.showToast(LiveHouseActivity.this, "您还没有登录，不能进行此操作，请先登录！");
				    			Utils.startActivity(LiveHouseActivity.this, LoginActivity.class);
							}
			    		}
				});
			}else{
				// A null row shows a no-data toast and leaves the row's views unfilled.
				Utils.showToast(LiveHouseActivity.this, "没有相关数据");
			}
		}
	}
}
