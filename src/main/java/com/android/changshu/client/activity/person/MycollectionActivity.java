/*
 * Shows the signed-in user's collected items in one list, switching between restaurant collections
 * and post collections. initView registers this instance in activityMap, reads an optional "flag"
 * extra to pick the starting tab, and reads uid from the "data" preferences. It then wires a
 * ListViewHelper to one of two inner listeners, and onClick rebuilds the helper with the other
 * listener when a tab button is pressed. Each listener fetches pages with uid, fills row views,
 * and opens a detail screen on tap. The uid field is shared: both listeners query with it, and the
 * post row buttons refresh it from preferences before acting.
 */
package com.android.changshu.client.activity.person;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.bbs.BigImageActivity;
import com.android.changshu.client.activity.bbs.DiscussListActivity;
import com.android.changshu.client.activity.bbs.ForwardActivity;
import com.android.changshu.client.activity.bbs.PostDetailActivity;
import com.android.changshu.client.activity.food.FoodDetailActivity;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MycollectionActivity extends BaseActivity implements View.OnClickListener{

	private Button back;//返回按钮
	private Button btn_foodcollection;//饭店收藏按钮
	private Button btn_postcollection;//帖子收藏按钮
	/**
	 * One list view is reused by every helper built here, so each tab switch rebinds the same
	 * widget.
	 */
	ListView  lv;
	BBSService service = new BBSService();
	/**
	 * Replaced on every tab switch; each listener keeps the helper it was built with and reads row
	 * data from that helper's page data.
	 */
	ListViewHelper lvhItemHelper;
	Bundle b;
	SharedPreferences spf;
	/**
	 * Stays null when the preferences hold no "uid" key, and is passed as-is to the collection
	 * queries.
	 */
	String uid;
	/**
	 * Compared with equals, so any value other than "1", including an empty string, opens the post
	 * tab.
	 */
	String flag = "1";//1:饭店收藏 其他:帖子收藏
	/**
	 * Shared by restaurant thumbnails and post attachment images, while post avatars use a
	 * separate ImageLoader per row.
	 */
	LoadImageZ loadImageZ = new LoadImageZ(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycollectionlist);
		initView();
	}
	@Override
	protected void initView() {
		// Keeps at most one instance under this key: an earlier instance is finished before this
		// one registers.
		if(activityMap.get("MycollectionActivity")!=null)
		{
			activityMap.get("MycollectionActivity").finish();
		}
		activityMap.put("MycollectionActivity", this);
		b = getIntent().getExtras();
		// Checking getString for null keeps the default "1" when the extra is absent.
		if(b!=null && b.getString("flag")!=null){
			flag = b.getString("flag");
		}
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		back = (Button)findViewById(R.id.btn_back);	
		back.setOnClickListener(this);
		btn_foodcollection = (Button)findViewById(R.id.btn_foodcollection);
		btn_foodcollection.setOnClickListener(this);
		btn_postcollection = (Button)findViewById(R.id.btn_postcollection);
		btn_postcollection.setOnClickListener(this);
		lv = (ListView)findViewById(R.id.lv_collection);
		lv.setSelector(R.drawable.hide_yellow);
		//如果flag=="1" 显示饭店收藏
		if(flag.equals("1"))
		{
			btn_foodcollection.setBackgroundResource(R.drawable.btn_foodcollection_current);
			btn_postcollection.setBackgroundResource(R.drawable.btn_postcollection);
			// The layout id, list view and listener are all set before bindData; the same sequence
			// is repeated in onClick, so a change here must be made there too.
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
			lvhItemHelper.setListView(lv);	
			ListListener listener = new ListListener(lvhItemHelper);
			lvhItemHelper.setListener(listener);
			lvhItemHelper.bindData();
		}else{//显示帖子收藏
			btn_foodcollection.setBackgroundResource(R.drawable.btn_foodcollection);
			btn_postcollection.setBackgroundResource(R.drawable.btn_postcollection_current);
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.postlist_item);
			lvhItemHelper.setListView(lv);	
			PostCollectionListener postListener = new PostCollectionListener(lvhItemHelper);
			lvhItemHelper.setListener(postListener);
			lvhItemHelper.bindData();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// Opens the person center through Utils; this activity is not finished here.
			Utils.startActivity(this, IndexPersonCenterActivity.class);
			break;
		case R.id.btn_foodcollection:
			btn_foodcollection.setBackgroundResource(R.drawable.btn_foodcollection_current);
			btn_postcollection.setBackgroundResource(R.drawable.btn_postcollection);
			// A new helper is built on each click, so nothing from the previous tab's helper
			// carries over.
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
			lvhItemHelper.setListView(lv);	
			ListListener listener = new ListListener(lvhItemHelper);
			lvhItemHelper.setListener(listener);
			lvhItemHelper.bindData();
			break;
		case R.id.btn_postcollection:
			btn_foodcollection.setBackgroundResource(R.drawable.btn_foodcollection);
			btn_postcollection.setBackgroundResource(R.drawable.btn_postcollection_current);
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.postlist_item);
			lvhItemHelper.setListView(lv);	
			PostCollectionListener postListener = new PostCollectionListener(lvhItemHelper);
			lvhItemHelper.setListener(postListener);
			lvhItemHelper.bindData();
			break;
			
		}
	}
	/**
	 * Supplies pages of collected restaurants and renders them with the nearfood_item row layout.
	 */
	class ListListener implements ListViewListener{
		ListViewHelper helper;
		public ListListener(ListViewHelper helper){
			super();
			this.helper = helper;
		}
		@Override
		public PageData getPageData(int pageSize, int pageNum) {	
			FoodService ser = new FoodService();

			// The fixed code 1033 is sent as a string beside uid, and pageSize and pageNum come
			// from the helper as strings.
			return ser.QueryCollectionList(uid,String.valueOf(1033),String.valueOf(pageSize),String.valueOf(pageNum));
		
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			// Indexes the helper's list by the clicked position, so list positions must line up
			// one-to-one with adapter rows.
			ArrayList<HashMap<String,Object>> list= helper.getPageData().getList();
			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
	 		bundler.putString("sid",list.get(position).get("sid").toString());
	 		bundler.putString("activity", "MycollectionActivity");
			Utils.startActivity(MycollectionActivity.this, FoodDetailActivity.class,bundler);
		}
		@Override
		public void setItemView(View view, int position) {
			ArrayList<HashMap<String,Object>> list= helper.getPageData().getList();
			// An empty list shows a toast instead of filling the row.
			if(list.size()>0){
				TextView title=(TextView)view.findViewById(R.id.restaurant_title);
				ImageView icon = (ImageView)view.findViewById(R.id.xc_info_icon);
				TextView avg = (TextView)view.findViewById(R.id.average);
				TextView distance = (TextView)view.findViewById(R.id.distance);
				// The distance field of the shared row layout is hidden in this screen.
				distance.setVisibility(View.INVISIBLE);
				TextView catname = (TextView)view.findViewById(R.id.catname);
				catname.setText(list.get(position).get("catname").toString());
				loadImageZ.DisplayImage(list.get(position).get("thumb").toString(),icon);
				title.setText( list.get(position).get("name").toString());
				//如果均价为0，则显示--，否则显示均价
				if(list.get(position).get("avgprice").toString().equals("0")){
					avg.setText("--");
				}else{
					avg.setText("￥"+list.get(position).get("avgprice").toString());
				}
				//得到推荐星
				int lightstar = 0;
				int darkstar = 0;
				// Parsed with Integer.valueOf, so non-numeric text throws; for example "3" gives 3
				// light and 2 dark stars, and the 0 and 5 branches give what the general branch
				// would.
				String sort3 = list.get(position).get("sort3").toString();
				if(Integer.valueOf(sort3)==0){
					lightstar = 0;
					darkstar = 5;
				}else if(Integer.valueOf(sort3)==5)
				{
					lightstar = 5;
					darkstar = 0;
				}else{
					lightstar = Integer.valueOf(sort3);
					darkstar = 5 - lightstar;
				}
				//动态创建星
				LinearLayout lin = (LinearLayout)view.findViewById(R.id.lin_star);
				// Cleared first so stars from an earlier binding of this view are not appended to.
				lin.removeAllViews();
				for(int i=0; i < lightstar;i++)
				{
					ImageView v = new ImageView(MycollectionActivity.this);
					v.setBackgroundResource(R.drawable.nearby_lightstar);
					lin.addView(v);
				}
				for(int i =0; i< darkstar;i++){
					ImageView v = new ImageView(MycollectionActivity.this);
					v.setBackgroundResource(R.drawable.nearby_star);
					lin.addView(v);
				}
			}else{
				Utils.showToast(MycollectionActivity.this, "没有相关数据");
			}
		}
		
	}
	/**
	 * Supplies pages of collected posts and renders them with the postlist_item row layout, adding
	 * share and comment actions.
	 */
	class PostCollectionListener implements ListViewListener{
		ListViewHelper helper;
		public PostCollectionListener(ListViewHelper helper){
			super();
			this.helper = helper;
		}
		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			// Uses the activity-wide BBSService with the fixed code 1063 and the current uid.
			return service.queryCollection(uid, String.valueOf(1063), String.valueOf(pageSize), String.valueOf(pageNum));
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			
			// Reads the tapped item from the list view's adapter rather than from the helper, and
			// passes only its tid on.
			ListView listview = (ListView)parent;
			HashMap<String,Object> map = (HashMap<String, Object>) listview.getItemAtPosition(position);
			Bundle b = new Bundle();
			b.putString("activity", "MycollectionActivity");
			b.putString("tid", map.get("tid").toString());
			b.putString("title", "我的收藏");
			Utils.startActivity(MycollectionActivity.this, PostDetailActivity.class, b);
		
			
		}

		@Override
		public void setItemView(View view, final int position) {
			// Cast is unchecked; a null entry falls through to the toast branch below.
			final HashMap<String,Object> map = (HashMap<String,Object>) helper.getPageData().getList().get(position);
			ImageLoader imageLoader = new ImageLoader(MycollectionActivity.this);
		
			ImageView img_avatar = (ImageView)view.findViewById(R.id.img_re_avatar);//图标
			TextView tv_username = (TextView)view.findViewById(R.id.tv_re_username);//昵称
			TextView tv_dateline = (TextView)view.findViewById(R.id.tv_re_dateline);//日期
			TextView tv_discuss = (TextView)view.findViewById(R.id.tv_re_discuss);//回复数
			TextView tv_title = (TextView)view.findViewById(R.id.tv_re_title);//标题
			TextView tv_message = (TextView)view.findViewById(R.id.tv_re_message);//内容
			final ImageView img = (ImageView)view.findViewById(R.id.img_re_attach);//图片
			TextView tv_sharetimes = (TextView)view.findViewById(R.id.tv_re_sharetimes);//分享次数
			
			if(map!=null)
			{
			
				imageLoader.DisplayImage(map.get("avatar").toString(), img_avatar);
				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("dateline").toString());
				tv_title.setText(map.get("subject").toString());
				String message = "";
				// Messages longer than 80 characters are cut: a 100-character message becomes its
				// first 80 plus "...", 83 in all, while exactly 80 stays whole.
				if(map.get("message").toString().length()>80){
					message = map.get("message").toString().substring(0, 80);
					message = message.concat("...");
				}else{
			    	message = map.get("message").toString();
			    }
				tv_message.setText(message);
				// An "attach" value of "0" means no image; visibility is set in both branches so a
				// reused row does not keep the previous state.
				if(!map.get("attach").toString().equals("0")){
					img.setVisibility(View.VISIBLE);
					loadImageZ.DisplayImage(map.get("attach").toString(), img);
					img.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Bundle b = new Bundle(); 
					 		// bigattach is read from the captured map when the image is clicked,
					 		// not when the row is bound.
					 		b.putString("url",map.get("bigattach").toString());
					 		Utils.startActivity(MycollectionActivity.this, BigImageActivity.class,b);
						}
					});
				}else{
					img.setVisibility(View.GONE);
				}
				tv_sharetimes.setText(map.get("sharetimes").toString());
				tv_discuss.setText(map.get("replies").toString());
				//转发按钮
				final ImageView img_forward = (ImageView)view.findViewById(R.id.img_re_forward);
				img_forward.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Re-reads uid at click time and stores it in the field, so later queries
						// in this activity also use the fresh value.
						uid = spf.getString("uid", null);
						// "".equals(uid) is false for null, so the null check on the right still
						// catches a missing login.
						if("".equals(uid)||uid==null){
							Utils.showToast(MycollectionActivity.this, "您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(MycollectionActivity.this, LoginActivity.class);
						}else{
							Bundle b = new Bundle();
					 		b.putString("activity", "MycollectionActivity");
					 		b.putString("uid", uid);
					 		String message = "";
							// Same 80-character cut as the row text, so the forward screen gets
							// the preview the user saw.
							if(map.get("message").toString().length()>80){
								message = map.get("message").toString().substring(0, 80);
								message = message.concat("...");
							}else{
						    	message = map.get("message").toString();
						    }
					 		b.putString("message", message);
					 		b.putString("tid", map.get("tid").toString());
							Utils.startActivity(MycollectionActivity.this, ForwardActivity.class,b);
						}
					}
				});
				//评论按钮
				ImageView img_discuss = (ImageView)view.findViewById(R.id.img_re_discuss);
				img_discuss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same login check as the forward button; a logged-out user is sent to
						// LoginActivity instead of the comment list.
						uid = spf.getString("uid", null);
						if("".equals(uid)||uid==null){
							Utils.showToast(MycollectionActivity.this, "您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(MycollectionActivity.this, LoginActivity.class);
						}else{
							Bundle b = new Bundle();
							b.putString("activity", "MycollectionActivity");
					 		b.putString("tid", map.get("tid").toString());
					 		Utils.startActivity(MycollectionActivity.this, DiscussListActivity.class, b);	
						}
					}
				});
			}else{
				Utils.showToast(MycollectionActivity.this, "没有相关数据");
			}
		}
		
	}
}
