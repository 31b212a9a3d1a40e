/*
 * Shows a paged list of promotions fetched through FoodService and opens a detail screen for the
 * row the user taps. onCreate sets the layout and always runs initView, which registers the
 * activity in activityMap, reads the saved uid and wires the back and home buttons. Only when the
 * network check passes does initControl build a ListViewHelper, attach a ListListener and call
 * bindData. The listener loads each page with the shared uid, fills each row's id text and
 * thumbnail, and on a tap passes uid and the row's aid to ActionDetailActivity.
 */
package com.android.changshu.client.activity.food;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠活动列表
 *
 */
public class ActionActivity extends BaseActivity implements View.OnClickListener{

	LoadImageZ loader=new LoadImageZ(this);
	protected ListView lv_actionlist;
	private SharedPreferences spf_user;
	private String uid;
	protected Button back;
	protected Button index;
	ListViewHelper lvhItemHelper;
	TicketListActivity.MyHandler myHandler; 
	
	private FoodService service=new FoodService();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView(R.layout.actionlist);
		
		//首先检查网络
		if(Utils.checkNetWork(this)){
			initView();
			initControl();
		}else{
			Utils.showToast(this, "你的网络不给力...");
			// Without network only initView runs, so no helper is created and the list stays
			// empty.
			initView();
		}
		
		
	}

	
	@Override
	protected void initView() {
		activityMap.put("ActionActivity",this);
		spf_user=getSharedPreferences("data", Context.MODE_PRIVATE);
		// uid is null when the "data" preferences hold no "uid"; it is then sent as null in the
		// list query and to the detail screen.
		uid=spf_user.getString("uid",null);
		lv_actionlist=(ListView) this.findViewById(R.id.lv_actionlist);
		back=(Button)this.findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		index=(Button)this.findViewById(R.id.index);
		index.setOnClickListener(this);
	}
	
	private void initControl()
	{
		lv_actionlist.setSelector(R.drawable.hide_yellow);
		lvhItemHelper = new ListViewHelper(this);	
		lvhItemHelper.setLayoutItemId(R.layout.actionlist_item);
		lvhItemHelper.setListView(lv_actionlist);
		
		// The listener keeps the same helper, so it can read the page the helper last loaded when
		// it draws or handles a row.
		ListListener listener = new ListListener(lvhItemHelper);	
		lvhItemHelper.setListener(listener);	
		lvhItemHelper.bindData();	

	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			//activityMap中存有已打开的详情页，返回时一并finish
			if(activityMap.get("ActionDetailActivity")!=null){
				activityMap.get("ActionDetailActivity").finish();
			}
			finish();
			break;
		case R.id.index:
			// The home button opens IndexActivity without finishing this screen.
			Utils.startActivity(this, IndexActivity.class);
			break;
		}
		
	}
	
	class ListListener implements ListViewListener{	
		
		ListViewHelper helper;
		public ListListener(ListViewHelper helper) {
			this.helper=helper;
		}
		@Override
		public PageData getPageData(int pageSize , int pageNum) {
			// Page size and number are sent as strings with uid, "0" and the fixed code 1044, so
			// pageSize 10 and pageNum 2 go out as "10" and "2".
			return service.getActionList(uid, "0",String.valueOf(1044),String.valueOf(pageSize), String.valueOf(pageNum) );		
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position ,
				long id) {
			// position indexes the helper's current page list, and the row's "aid" must be present
			// or toString throws.
			ArrayList<HashMap<String, Object>> list= helper.getPageData().getList();
			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
			bundler.putString("aid",list.get(position).get("aid").toString());
			bundler.putString("activity", "ActionActivity");
			Utils.startActivity(ActionActivity.this, ActionDetailActivity.class,bundler);
		}
		@Override
		public void setItemView(View view, int position) {
			ArrayList<HashMap<String, Object>> list= helper.getPageData().getList();
			// A null list shows a toast for each row that is drawn instead of filling it.
			if(list!=null){
				TextView tv_aid=(TextView)view.findViewById(R.id.action_aid);
				tv_aid.setText(list.get(position).get("aid").toString());
				ImageView icon=(ImageView)view.findViewById(R.id.img_actionpic);
				loader.DisplayImage(list.get(position).get("thumb").toString(), icon);
			}else{
				Utils.showToast(ActionActivity.this, "没有相关数据");
			}
			
		}
	}

}
