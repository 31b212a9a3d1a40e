/*
 * Shows the user's saved restaurants as a list with thumbnail, category, average price and a
 * five-star rating, and opens FoodDetailActivity for a tapped entry. onCreate hides the title and
 * calls initView whether or not Utils.checkNetWork succeeds, adding only a toast when it fails.
 * initView reads uid from the "data" preferences. Without a uid it sends the user to LoginActivity
 * with this screen's name. Otherwise it wires the buttons and lets initControl bind the list
 * through ListViewHelper and ListListener, which queries FoodService.QueryCollectionList. The back
 * button also finishes any FoodDetailActivity or LoginActivity still registered in activityMap.
 */
package com.android.changshu.client.activity.food;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.GPSLocation;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFoodCollectionActivity extends BaseActivity implements View.OnClickListener {
	protected ListView lv_foodcollection;
	LoadImageZ imageLoader = new LoadImageZ(this);
	protected Button back, index;
	private SharedPreferences spf_user;
	private FoodService service = new FoodService();
	private String uid;
	GPSLocation gpsLocation = new GPSLocation(this);
	ListViewHelper lvhItemHelper;
	TicketListActivity.MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView(R.layout.foodcollection);
		// Both branches reach initView; a failed network check only adds a toast first.
		if (Utils.checkNetWork(this)) {
			initView();
		} else {
			Utils.showToast(this, "你的网络不给力...");
			initView();
		}

	}

	@Override
	protected void initView() {
		activityMap.put("MyFoodCollectionActivity", this);
		spf_user = this.getSharedPreferences("data", MODE_PRIVATE);
		uid = spf_user.getString("uid", null);
		// A missing key and an empty string are both treated as not logged in; in that branch the
		// list and buttons are never looked up and initControl is not called.
		if ("".equals(uid) || null == uid) {
			Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
			Bundle bundle = new Bundle();
			// The extra "activity" carries this screen's name to LoginActivity.
			bundle.putString("activity", "MyFoodCollectionActivity");
			Utils.startActivity(this, LoginActivity.class, bundle);
		} else {
			lv_foodcollection = (ListView) findViewById(R.id.lv_foodcollection);
			back = (Button) findViewById(R.id.btn_back);
			back.setOnClickListener(this);
			index = (Button) findViewById(R.id.index);
			index.setOnClickListener(this);
			initControl();
		}

	}

	/**
	 * 加载收藏列表
	 */
	private void initControl() {
		// Network and login are checked again here; with no network only a toast appears and the
		// list is never bound.
		if (!Utils.checkNetWork(this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			if ("".equals(uid) || null == uid) {
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Bundle bundle = new Bundle();
				bundle.putString("activity", "MyFoodCollectionActivity");
				Utils.startActivity(this, LoginActivity.class, bundle);
			} else {
				lv_foodcollection.setSelector(R.drawable.hide_yellow);
				lvhItemHelper = new ListViewHelper(this);
				lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
				lvhItemHelper.setListView(lv_foodcollection);
				ListListener listener = new ListListener(lvhItemHelper);
				lvhItemHelper.setListener(listener);
				lvhItemHelper.bindData();
			}
		}
	}

	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		public PageData getPageData(int pageSize, int pageNum) {
			return service.QueryCollectionList(uid,
					String.valueOf(1033), String.valueOf(pageSize),
					String.valueOf(pageNum));
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped row turns yellow; the row's sid, the uid and this screen's name are
			// handed to FoodDetailActivity.
			view.setBackgroundResource(R.color.yellow);
			ArrayList<HashMap<String, Object>> list = helper.getPageData().getList();
			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
			bundler.putString("sid", list.get(position).get("sid").toString());
			bundler.putString("activity", "MyFoodCollectionActivity");
			Utils.startActivity(MyFoodCollectionActivity.this,
					FoodDetailActivity.class, bundler);
		}

		public void setItemView(View view, int position) {
			ArrayList<HashMap<String, Object>> list = helper.getPageData().getList();
			// Rows are filled only when the current page has entries; an empty page shows a toast
			// instead.
			if (list.size() > 0) {
				TextView title = (TextView) view.findViewById(R.id.restaurant_title);
				ImageView icon = (ImageView) view.findViewById(R.id.xc_info_icon);
				TextView avg = (TextView) view.findViewById(R.id.average);
				TextView distance = (TextView) view.findViewById(R.id.distance);
				// INVISIBLE still reserves the view's space in the row, so the other fields keep
				// their positions.
				distance.setVisibility(View.INVISIBLE);// 隐藏距离
				TextView catname = (TextView) view.findViewById(R.id.catname);
				catname.setText(list.get(position).get("catname").toString());
				imageLoader.DisplayImage(list.get(position).get("thumb").toString(), icon);
				title.setText(list.get(position).get("name").toString());
				// An average price of "0" is shown as "--"; any other value gets a yuan sign
				// prefix, so "58" is shown as "￥58".
				if (list.get(position).get("avgprice").toString().equals("0")) {
					avg.setText("--");
				} else {
					avg.setText("￥" + list.get(position).get("avgprice").toString());
				}
				((LinearLayout) view.findViewById(R.id.lin_star)).removeAllViews();
				String sort3 = list.get(position).get("sort3").toString();
				// sort3 gives the count of lit stars and has to be an integer string for
				// Integer.valueOf.
				int redStar = Integer.valueOf(sort3);
				int whiteStar;
				// All three branches give 5 minus the lit count, so a rating of 3 draws three lit
				// and two plain stars, five in total for ratings 0 to 5.
				if (redStar == 0) {
					whiteStar = 5;
				} else if (redStar == 5) {
					whiteStar = 0;
				} else {
					whiteStar = 5 - redStar;
				}

				LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin_star);
				for (int i = 0; i < redStar; i++) {
					ImageView v = new ImageView(MyFoodCollectionActivity.this);
					v.setBackgroundResource(R.drawable.nearby_lightstar);
					lin.addView(v);
				}
				for (int i = 0; i < whiteStar; i++) {
					ImageView v = new ImageView(MyFoodCollectionActivity.this);
					v.setBackgroundResource(R.drawable.nearby_star);
					lin.addView(v);
				}
			} else {
				Utils.showToast(MyFoodCollectionActivity.this, "没有相关数据");
			}
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Before closing, any detail or login screen still registered in activityMap is
			// finished along with this one.
			if (activityMap.get("FoodDetailActivity") != null) {
				activityMap.get("FoodDetailActivity").finish();
			}
			if (activityMap.get("LoginActivity") != null) {
				activityMap.get("LoginActivity").finish();
			}
			finish();
			break;
		case R.id.index:
			// The index button opens IndexActivity and leaves this screen open.
			Utils.startActivity(this, IndexActivity.class);
			break;
		default:
			break;
		}
	}
}
