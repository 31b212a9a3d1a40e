/*
 * Shows a paged list of forum posts for one fixed forum id and routes taps on each row to the
 * detail, big-image, forward and discussion screens. initControl reads the stored uid. Only when
 * the network check passes does it build a ListViewHelper, whose ListListener fetches pages in
 * getPageData, fills rows in setItemView and handles row clicks. Forward, discuss and the send
 * button re-read uid from the "data" preferences at tap time, and open LoginActivity when it is
 * null or empty. Back also finishes any PostDetailActivity or SendPostActivity registered in
 * activityMap.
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

public class ClassifySupplyActivity extends BaseActivity implements  OnClickListener{

	  /**
	   * Source of list pages, called from ListListener.getPageData.
	   */
	  BBSService service = new BBSService();
	  /**
	   * Loads attachment thumbnails; the avatar images go through imageLoader instead.
	   */
	  LoadImageZ loadImageZ=new LoadImageZ(this);
	  SharedPreferences spf;
	
	private Button back;
	ListView lv;
	/**
	 * Cached from preferences at startup and refreshed on each guarded tap; getPageData passes
	 * whatever it holds, including null when no one is logged in.
	 */
	String uid;
	ImageLoader imageLoader=new ImageLoader(this);
	ListViewHelper lvhItemHelper;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postlist);
		initControl();
		
	}
	
	 protected void initView()
	    {
		 
	    }
	private void initControl() {
		// Registering under this key lets other screens find and finish this one through
		// activityMap, the way onClick here finishes others.
		activityMap.put("ClassifySupplyActivity", this);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid=spf.getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		TextView tv_title=(TextView)findViewById(R.id.title);
		tv_title.setText("分类供求");

		lv=(ListView)findViewById(R.id.lv_post);
		lv.setSelector(R.drawable.hide_yellow);
		// When offline no helper is created, so the list stays empty; the send button below is
		// still wired either way.
		if(!Utils.checkNetWork(this))
		{
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
		else
		{
			lvhItemHelper = new ListViewHelper(this);
	       	lvhItemHelper.setLayoutItemId(R.layout.postlist_item);
	       	lvhItemHelper.setListView(lv);
	       	ListListener listener = new ListListener(lvhItemHelper);
	       	lvhItemHelper.setListener(listener);
	       	lvhItemHelper.bindData();
		}
		Button img_sendposts = (Button) this.findViewById(R.id.img_re_sendPosts);
		img_sendposts.setOnClickListener(this);
	}
	/**
	 * Helper callbacks: setItemView reads rows from the same helper it was built with, so the
	 * helper passed in must be the one that owns the list.
	 */
	class ListListener implements ListViewListener{
		ListViewHelper helper;
		public ListListener(ListViewHelper helper){
			this.helper = helper;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View selectedView, int selectedPos,
				long id) {
			ListView listView = (ListView)parent;  
			   @SuppressWarnings("unchecked")
			   HashMap<String, Object> item = (HashMap<String, Object>)listView.getItemAtPosition(selectedPos);  
			   Bundle b = new Bundle();
			   b.putString("activity", "ClassifySupplyActivity");
			   b.putString("tid", item.get("tid").toString());
			   b.putString("title", "分类供求");
			   Utils.startActivity(ClassifySupplyActivity.this, PostDetailActivity.class, b);
		}
		
		@Override
		public void setItemView(View view, int pos) {
			// Apart from avatar, every key read with toString below must be present and non-null
			// in the row.
			final HashMap<String, Object> item = (HashMap<String, Object>)helper.getPageData().getList().get(pos);
			
			ImageView img_avatar = (ImageView)view.findViewById(R.id.img_re_avatar);//头像
			TextView tv_username = (TextView)view.findViewById(R.id.tv_re_username);//用户名
			TextView tv_dateline = (TextView)view.findViewById(R.id.tv_re_dateline);//时间
			TextView tv_discuss = (TextView)view.findViewById(R.id.tv_re_discuss);//回复数
			TextView tv_title = (TextView)view.findViewById(R.id.tv_re_title);//标题
			TextView tv_message = (TextView)view.findViewById(R.id.tv_re_message);//内容
			ImageView img = (ImageView)view.findViewById(R.id.img_re_attach);//附件
			TextView tv_sharetimes = (TextView)view.findViewById(R.id.tv_re_sharetimes);//转发数
		
			// A null row shows a "no data" toast instead of filling the view.
			if(item!=null){
				if(item.get("avatar")!=null)
					 imageLoader.DisplayImage(item.get("avatar").toString(), img_avatar);
				else
					img_avatar.setBackgroundResource(R.drawable.touxiang);
				tv_username.setText(item.get("username").toString());
				tv_dateline.setText(item.get("dateline").toString());
				tv_title.setText(item.get("subject").toString());
				
				String message;
				// Example: a 100-character message becomes its first 80 characters plus "...", 83
				// in all; one of exactly 80 is kept whole.
				if(item.get("message").toString().length()>80)
				{
					message=item.get("message").toString().substring(0,80).concat("...");
				}
				else
					message=item.get("message").toString();
				tv_message.setText(message);
				// An attach value of "0" hides the image; otherwise the thumbnail comes from
				// "attach" and a tap opens "bigattach" in BigImageActivity.
				if(!item.get("attach").toString().equals("0"))
				{
					img.setVisibility(View.VISIBLE);
					loadImageZ.DisplayImage( item.get("attach").toString(), img);
					img.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							Bundle b=new Bundle();
							b.putString("url", item.get("bigattach").toString());
							Utils.startActivity(ClassifySupplyActivity.this, BigImageActivity.class, b);
						}
					});
				}
				else
					img.setVisibility(View.GONE);
				tv_sharetimes.setText(item.get("sharetimes").toString());
				tv_discuss.setText(item.get("replies").toString());
				
				ImageView img_forward = (ImageView)view.findViewById(R.id.img_re_forward);
				img_forward.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// Read again here so that a login finished after this screen opened is
						// seen.
						uid=spf.getString("uid", null);
						// Both null and empty count as logged out.
						if(!"".equals(uid)&&uid!=null)
						{
							Bundle b=new Bundle();
							b.putString("activity", "ClassifySupplyActivity");
							b.putString("uid", uid);
							String message;
							// Same 80-character cut as the row text, so the forward screen
							// receives the preview, not the full message.
							if(item.get("message").toString().length()>80)
							{
								message=item.get("message").toString().substring(0,80).concat("...");
							}
							else
								message=item.get("message").toString();
							b.putString("message", message);
							b.putString("tid", item.get("tid").toString());
							Utils.startActivity(ClassifySupplyActivity.this, ForwardActivity.class, b);
						}
						else 
						{
							Utils.showToast(ClassifySupplyActivity.this, "您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(ClassifySupplyActivity.this, LoginActivity.class);
						}
					}
				});
				ImageView img_discuss = (ImageView)view.findViewById(R.id.img_re_discuss);
				img_discuss.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						uid=spf.getString("uid", null);
						if(!"".equals(uid)&&uid!=null)
						{
							Bundle b=new Bundle();
							b.putString("activity", "ClassifySupplyActivity");
							b.putString("tid", item.get("tid").toString());
							Utils.startActivity(ClassifySupplyActivity.this, DiscussListActivity.class, b);
						}
						else 
						{
							Utils.showToast(ClassifySupplyActivity.this, "您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(ClassifySupplyActivity.this, LoginActivity.class);
						}
					}
				});
		 }
		  else
			  Utils.showToast(ClassifySupplyActivity.this, "没有相关数据");
		}
		
		@Override
		public PageData getPageData(int pageSize, int pageNum) {
	    	// Forum id is fixed and typeid is empty; page size and number are sent as strings.
	    	String fid="39";
	    	String typeid="";
	    	return service.queryPostsList(uid,fid,typeid,"", String.valueOf(1061), String.valueOf(pageSize), String.valueOf(pageNum));
		}

	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_back:
			// Leaving this list also closes the detail and send screens it may have left
			// registered.
			if(activityMap.get("PostDetailActivity")!=null)
			{
				activityMap.get("PostDetailActivity").finish();
			}
			if(activityMap.get("SendPostActivity")!=null)
			{
				activityMap.get("SendPostActivity").finish();	
			}
			finish();
			break;
		case R.id.img_re_sendPosts:
			uid=spf.getString("uid", null);
			if(!"".equals(uid)&&uid!=null)
			{
				Bundle b=new Bundle();
				// Same forum id as getPageData, so a new post goes to the forum listed here.
				b.putString("fid", "39");
				b.putString("name", "分类供求");
				b.putString("activity", "ClassifySupplyActivity");
				Utils.startActivity(this, SendPostActivity.class, b);
			}
			else 
			{
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(this, LoginActivity.class);
			}
			break;
	}

 }
}
