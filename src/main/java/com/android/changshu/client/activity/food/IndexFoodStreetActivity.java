/*
 * Front screen of the food street section: a list of adverts from FoodService.getAdvertList, plus
 * a row of image buttons that open the food features. initControl keeps one registered instance by
 * finishing any earlier one held in activityMap. It then reads uid from the "data" preferences,
 * sends every button to onClick and binds the advert list through ListViewHelper with
 * ListListener. Tapping an advert opens AdvertDetailActivity with uid and that row's aid.
 */
package com.android.changshu.client.activity.food;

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
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 美食街首页
 */
public class IndexFoodStreetActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences spf;
	private Button back;
	private ImageView img_newrbyfood, img_searchthecity, img_mycollection, img_charts, img_tickets, img_hot;
	FoodService service = new FoodService();
	private String uid;
	ListView lv;
	ListViewHelper lvhItemHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_foodstreet);
		initControl();
	}

	public void initControl() {
		// An earlier instance still registered under this name is finished before this one
		// replaces it in the map, so at most one registered copy stays open.
		if (activityMap.get("IndexFoodStreetActivity") != null) {
			activityMap.get("IndexFoodStreetActivity").finish();
		}
		activityMap.put("IndexFoodStreetActivity", IndexFoodStreetActivity.this);
		spf = IndexFoodStreetActivity.this.getSharedPreferences(
				"data", MODE_PRIVATE);
		// uid is null when no "uid" key is stored, and it is passed that way to the advert query
		// and the detail screen.
		uid = spf.getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		img_newrbyfood = (ImageView) findViewById(R.id.imgBtn_newrbyfood);
		img_newrbyfood.setOnClickListener(this);
		img_searchthecity = (ImageView) findViewById(R.id.imgBtn_searchthecity);
		img_searchthecity.setOnClickListener(this);
		img_charts = (ImageView) findViewById(R.id.imgBtn_charts);
		img_charts.setOnClickListener(this);
		img_tickets = (ImageView) findViewById(R.id.imgBtn_tickets);
		img_tickets.setOnClickListener(this);
		img_hot = (ImageView) findViewById(R.id.imgBtn_hot);
		img_hot.setOnClickListener(this);
		img_mycollection = (ImageView) findViewById(R.id.imgBtn_myfoodcollection);
		img_mycollection.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_food_action);
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.action_item);
		lvhItemHelper.setListView(lv);
		lvhItemHelper.setListener(new ListListener(lvhItemHelper));
		lvhItemHelper.bindData();
	}

	/**
	 * All wiring happens in initControl, which onCreate calls directly, so this body has nothing
	 * to do.
	 */
	protected void initView() {

	}

	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		public PageData getPageData(int pageSize, int pageNum) {
			// The second argument "0" is passed unchanged, together with page size and page number
			// as strings.
			return service.getAdvertList(uid, "0",
					String.valueOf(pageSize), String.valueOf(pageNum));

		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the current page data directly, so rows must stay in the same order
			// as that list.
			ArrayList<HashMap<String, Object>> list = helper.getPageData().getList();
			Bundle bundler = new Bundle();
			// The detail screen receives the user's uid and the tapped advert's aid.
			bundler.putString("uid", uid);
			bundler.putString("aid", list.get(position).get("aid").toString());
			Utils.startActivity(IndexFoodStreetActivity.this, AdvertDetailActivity.class, bundler);
		}

		public void setItemView(View view, int position) {
			ArrayList<HashMap<String, Object>> list = helper.getPageData().getList();
			// A null page list produces a toast for the row instead of filling its text views.
			if (list != null) {
				TextView tv_aid = (TextView) view.findViewById(R.id.item_aid);
				tv_aid.setText(list.get(position).get("aid").toString());
				TextView tv_name = (TextView) view.findViewById(R.id.item_actionname);
				tv_name.setText(list.get(position).get("name").toString());
			} else {
				Utils.showToast(IndexFoodStreetActivity.this, "没有相关数据");
			}
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back starts IndexActivity instead of calling finish here.
			Utils.startActivity(this, IndexActivity.class);
			break;
		case R.id.imgBtn_tickets:
			Utils.startActivity(this, TicketListActivity.class);
			break;
		case R.id.imgBtn_newrbyfood:
			// The nearby, city search and charts entries each check Utils.isGPS first; when it
			// returns false a "GPS not on" toast appears and nothing opens.
			if (!Utils.isGPS(this)) {
				Utils.showToast(this, "GPS未开启");
			} else {
				Utils.startActivity(this, NearFoodListActivity.class);
			}
			break;
		case R.id.imgBtn_searchthecity:
			if (!Utils.isGPS(this)) {
				Utils.showToast(this, "GPS未开启");
			} else {
				Utils.startActivity(this, SearchActivity.class);
			}
			break;
		case R.id.imgBtn_charts:
			if (!Utils.isGPS(this)) {
				Utils.showToast(this, "GPS未开启");
			} else {
				Utils.startActivity(this, ChartsActivity.class);
			}
			break;
		case R.id.imgBtn_hot:
			Utils.startActivity(this, ActionActivity.class);
			break;
		case R.id.imgBtn_myfoodcollection:
			Utils.startActivity(this, MyFoodCollectionActivity.class);
			break;
		default:
			break;
		}
	}

}
