/*
 * Collects a category and a sort choice for a restaurant search and hands them to
 * SearchResultListActivity. initView reads catid, name, rankname and rankid from the launching
 * extras. It keeps "0" ids and the default display names when an extra is missing or empty, and
 * initControl copies the values into the text views. The category is chosen in FoodTypeActivity
 * and returned through onActivityResult with request code 0. The sort page, SelectRankActivity, is
 * opened with the current category. The search button sends the category and the sort, with rankid
 * under the key "rank".
 */
package com.android.changshu.client.activity.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.util.Utils;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private Button back;	//后退按钮
	private RelativeLayout rel_type; //选择分类
	private RelativeLayout rel_rank; //选择排序
	private Button search;
	
	private String catid = "0";//分类id
	private String name;//分类名
	private String rankname;//排序名
	private String rankid = "0";//排序id
	
	private Bundle b; //接收活动参数
	private TextView tv_catid;
	private TextView tv_name;
	private TextView tv_rankname;
	private TextView tv_rankid;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
		initControl();
	}

	@Override
	protected void initView() {
		// ============清除上一级页面===========
		if(null != activityMap.get("SelectRankActivity")){
			activityMap.get("SelectRankActivity").finish();
		}
		if(null != activityMap.get("SelectTypeActivity")){
			activityMap.get("SelectTypeActivity").finish();
		}
		if(null != activityMap.get("SearchActivity")){
			activityMap.get("SearchActivity").finish();
		}
		activityMap.put("SearchActivity", this);
		// ===========头部控件============
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		rel_type = (RelativeLayout)findViewById(R.id.rel_type);
		rel_type.setOnClickListener(this);
		rel_rank = (RelativeLayout) findViewById(R.id.rel_rank);
		rel_rank.setOnClickListener(this);
		
		b = getIntent().getExtras();
		
		//======判断是否空========
		if(null != b){
			// An empty string is treated like a missing extra, so the defaults "0" and the display
			// names below stay in place.
			if(null != b.getString("catid") && !"".equals(b.getString("catid"))){
				catid = b.getString("catid");
			}
			if(null != b.getString("name") && !"".equals(b.getString("name"))){
				name = b.getString("name");
			}
			if(null != b.getString("rankname") && !"".equals(b.getString("rankname"))){
				rankname = b.getString("rankname");
			}
			if(null != b.getString("rankid") && !"".equals(b.getString("rankid"))){
				rankid = b.getString("rankid");
			}
		}
		// Fallback labels used when no name came in: all categories, and sort by popularity.
		if("".equals(name) || name == null){
			name = "全部分类";
		}
		if("".equals(rankname) || rankname == null){
			rankname = "按人气排序";
		}
		//============设置显示控件=========
		tv_catid = (TextView)findViewById(R.id.type_id);
		tv_name = (TextView)findViewById(R.id.type_name);
		tv_rankname = (TextView)findViewById(R.id.rank_name);
		tv_rankid = (TextView) findViewById(R.id.rank_id);
		
		//===========搜索按钮==========
		search = (Button)findViewById(R.id.city_search);
		search.setOnClickListener(this);
	}
	/**
	 * 初始化控制器
	 */
	private void initControl(){
		if(!"".equals(rankid) && rankid != null){
			tv_rankid.setText(rankid);
		}
		if(!"".equals(rankname) && rankname != null){
			tv_rankname.setText(rankname);
		}
		if(!"".equals(catid) && catid != null){
			tv_catid.setText(catid);
		}
		if(!"".equals(name) && name != null){
			tv_name.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back opens IndexFoodStreetActivity instead of just finishing this page.
			Utils.startActivity(this, IndexFoodStreetActivity.class);
			break;
		//==========跳转到分类页面===================
		case R.id.rel_type:
			Intent intent = new Intent();
			intent.setClass(this, FoodTypeActivity.class);
			Bundle b2 = new Bundle();
			intent.putExtras(b2);
			startActivityForResult(intent, 0);
			break;
			//=============跳转到排序页面==============
		case R.id.rel_rank:
			// The current category is passed along so the sort page can keep it.
			b = new Bundle();
			b.putString("catid", catid);
			b.putString("name", name);
			Utils.startActivity(this, SelectRankActivity.class, b);
			break;
			//==========提交数据===============
		case R.id.city_search:
			Bundle b1 = new Bundle();
			b1.putString("catid", catid);
			b1.putString("name", name);
			// The sort id travels under the key "rank", not "rankid".
			b1.putString("rank", rankid);
			b1.putString("rankname", rankname);
			
			Utils.startActivity(this, SearchResultListActivity.class, b1);
			break;
		}

	}
	// 用于接收从上个页面返回的数据
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
		        Intent data) {
		    // requestCode 0 为分类选择页面的返回
		    super.onActivityResult(requestCode, resultCode, data); 
		    // Only the category changes here; the sort choice is kept.
		    if (requestCode == 0 && resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				catid = b.getString("catid");
				name = b.getString("name");
				tv_name.setText(name);
		    }
		}
}
