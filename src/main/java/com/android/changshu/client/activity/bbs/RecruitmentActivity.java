/*
 * Lists recruitment posts page by page and opens the detail, forward, comment-list or new-post
 * screens for them. initControl reads the uid and, when the network is up, binds a ListViewHelper
 * whose ListListener fetches pages from BBSService and fills each row. The forum id "38" and type
 * id "2" go both to the list query and to SendPostActivity. Row buttons and the send button
 * re-read the uid when clicked and send users who are not logged in to LoginActivity.
 */
package com.android.changshu.client.activity.bbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class RecruitmentActivity extends BaseActivity implements OnClickListener{

	private Button back;
	BBSService service = new BBSService();
	ListView lv;
	ListViewHelper lvhItemHelper;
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
	
	private void initControl() {
		// Registered so other screens can finish it through activityMap.
		activityMap.put("RecruitmentActivity", this);
		spf = this.getSharedPreferences("data", MODE_PRIVATE);
		// Null when nobody is logged in; list queries are still made with it.
		uid=spf.getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("招聘");
		lv = (ListView) findViewById(R.id.lv_post);
		//设置列表的点击效果
		lv.setSelector(R.drawable.hide_yellow);
		// With no network the list is never bound, but the send-post button below is still wired.
		if (!Utils.checkNetWork(this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}else{
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.postlist_item);
			lvhItemHelper.setListView(lv);
			ListListener listener = new ListListener(lvhItemHelper);	
			lvhItemHelper.setListener(listener);	
			lvhItemHelper.bindData();				
		}
		Button img_sendposts = (Button)findViewById(R.id.img_re_sendPosts);
		img_sendposts.setOnClickListener(this);
	}
	
	//监听列表点击事件，并监听里面控件的事件
	class ListListener implements ListViewListener {
		ListViewHelper helper;
		public ListListener(ListViewHelper helper){
			this.helper=helper;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The "activity" extra makes PostDetailActivity record this screen as where the user
			// first came from.
			ListView listview = (ListView)parent;
			HashMap<String, Object> map = (HashMap<String, Object>) listview.getItemAtPosition(position);
			Bundle b = new Bundle();
			b.putString("activity","RecruitmentActivity");
			b.putString("tid", map.get("tid").toString());
			b.putString("title","招聘");
			Utils.startActivity(RecruitmentActivity.this, PostDetailActivity.class, b);
		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			// Must match the fid and typeid sent to SendPostActivity so the list and new posts
			// refer to the same section.
			String typeid = "2";
			String fid = "38";
			return service.queryPostsList(uid,fid,typeid,"",String.valueOf(1061),String.valueOf(pageSize),String.valueOf(pageNum));
		}
	
		@Override
		public void setItemView(View view, int position) {
			// position indexes the helper's current page list.
			final HashMap<String, Object> map = (HashMap<String, Object>) helper.getPageData().getList().get(position);
			ImageView img_avatar = (ImageView) view.findViewById(R.id.img_re_avatar);
			TextView tv_username = (TextView) view.findViewById(R.id.tv_re_username);
			TextView tv_dateline = (TextView) view.findViewById(R.id.tv_re_dateline);
			TextView tv_discuss = (TextView) view.findViewById(R.id.tv_re_discuss);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_re_title);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_re_message);		
			ImageView img  = (ImageView) view.findViewById(R.id.img_re_attach);
			TextView tv_sharetimes = (TextView) view.findViewById(R.id.tv_re_sharetimes);
			// A null row shows a "no data" toast instead of filling the row.
			if(map !=null){	
				imageLoader.DisplayImage(map.get("avatar").toString(), img_avatar);
				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("dateline").toString());
				tv_title.setText(map.get("subject").toString());
				String message ;
				// For example, a 120-character message is shown as its first 80 characters plus
				// "...".
				if(map.get("message").toString().length()>80){
					message = map.get("message").toString().substring(0, 80).concat("...");
				}else{
					message = map.get("message").toString();	
				}		
				tv_message.setText(message);
				// "0" means no attachment. Otherwise the thumbnail comes from "attach" and a tap
				// opens "bigattach"; VISIBLE is set explicitly in case the row view was hidden by
				// an earlier binding.
				if(!map.get("attach").toString().equals("0")){
					img.setVisibility(View.VISIBLE);
					loadImageZ.DisplayImage(map.get("attach").toString(), img);
					img.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
				            b.putString("url", map.get("bigattach").toString());
				            Utils.startActivity(RecruitmentActivity.this, BigImageActivity.class, b);
						}			
					});
				}else{
					img.setVisibility(View.GONE);
				}
				tv_sharetimes.setText(map.get("sharetimes").toString());
				tv_discuss.setText(map.get("replies").toString());	
				final ImageView img_forward = (ImageView) view.findViewById(R.id.img_re_forward);	
				img_forward.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//判断用户是否登录
						uid = spf.getString("uid", null);
						if(!"".equals(uid)&&uid!=null){
							Bundle b = new Bundle();
							b.putString("uid", uid);
							b.putString("activity", "RecruitmentActivity");
							String message ;
							if(map.get("message").toString().length()>80){
								message = map.get("message").toString().substring(0, 80).concat("...");
							}else{
								message = map.get("message").toString();	
							}					
							b.putString("message", message);
							b.putString("tid", map.get("tid").toString());
							Utils.startActivity(RecruitmentActivity.this, ForwardActivity.class , b);
						}else{
							Utils.showToast(RecruitmentActivity.this, "您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(RecruitmentActivity.this, LoginActivity.class);
						}
					}
				});
				final ImageView img_discuss = (ImageView) view.findViewById(R.id.img_re_discuss);	
				img_discuss.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						//判断用户是否登录
						uid = spf.getString("uid", null);
						if(!"".equals(uid)&&uid!=null){
							Bundle b = new Bundle();
							b.putString("activity", "RecruitmentActivity");
							b.putString("tid", map.get("tid").toString());
							// Opens the comment list for this post's tid.
							Utils.startActivity(RecruitmentActivity.this, DiscussListActivity.class, b);
						}else{
							Utils.showToast(RecruitmentActivity.this, "您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(RecruitmentActivity.this, LoginActivity.class);
						}
					}
				});
				
			}else{
				Utils.showToast(RecruitmentActivity.this, "没有相关数据");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.btn_back:	
			// Back also closes any detail or send-post screen still registered in activityMap.
			if(activityMap.get("PostDetailActivity")!=null){
				activityMap.get("PostDetailActivity").finish();
			}
			if(activityMap.get("SendPostActivity")!=null){
				activityMap.get("SendPostActivity").finish();
			}
			finish();		
			break;
		//发帖
		case R.id.img_re_sendPosts:
			uid = spf.getString("uid", null);
			if(!"".equals(uid)&&uid!=null){
				Bundle b = new Bundle();
				// The section the new post is sent to, the same fid and typeid that getPageData
				// lists.
				b.putString("fid", "38");
				b.putString("name", "招聘");
				b.putString("typeid", "2");
				b.putString("activity", "RecruitmentActivity");
				Utils.startActivity(this, SendPostActivity.class ,b);	
			}else{
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(this, LoginActivity.class);
			}
			break;
		}	
	}

	@Override
	protected void initView() {
	}
}
