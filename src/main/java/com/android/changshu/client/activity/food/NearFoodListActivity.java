/*
 * Shows a paged list of nearby restaurants loaded through FoodService, using the device's current
 * coordinates. onCreate builds the views and resets the saved filters in "search_info" to 0. When
 * the network is up, it shows a progress dialog and waits two seconds on a background thread, so
 * that onLocationChanged can fill latitude and longitude. findLatitudeHandler then calls initData
 * to bind the first page. Without a network, only the views are set up and no list is bound.
 * Location updates run from onResume to onPause. The distance and sort dialogs store the chosen
 * index and open NearBaseListActivity. A category chosen in FoodTypeActivity comes back through
 * onActivityResult and reloads this list.
 */
package com.android.changshu.client.activity.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.location.LocationManagerProxy;
import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.GetLocation;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 附近餐饮列表
 */
public class NearFoodListActivity extends BaseActivity implements
		View.OnClickListener, LocationListener {

	protected Button back; // 返回按钮
	protected ListView mlistView;
	protected LinearLayout rel_type_btn;// 分类搜索
	protected LinearLayout rel_sort_btn;// 排序搜索
	protected LinearLayout rel_near_btn; // 附近搜索
	/**
	 * Holds the "data" preferences, from which initView reads uid. uid may end up null and is sent
	 * as is with every page request and detail launch.
	 */
	private SharedPreferences spf_user;// 存储uid
	private String uid = "";
	ArrayList<HashMap<String, Object>> list;
	protected ListViewHelper nearList;

	/**
	 * Dialog labels indexed by list position; the chosen position, not the label, is stored as
	 * near_info (for example "1000米" stores 2).
	 */
	protected GetLocation get = new GetLocation();

	private SharedPreferences spf; // 存储搜索条件

	private Button type_btn;
	private Button near_btn;
	private Button sort_btn;

	final String[] near_arr = new String[] { "全城", "500米", "1000米", "2000米", "5000米" };
	final String[] sort_arr = new String[] { "按人气排序", "按评分排序", "按距离排序", "按人均排序",
			"优惠券商户优先" };
	private FoodService service = new FoodService();
	/**
	 * Written by onLocationChanged as decimal strings and read by the listeners on every page
	 * request; they stay empty until the first fix arrives.
	 */
	public String latitude = "";
	public String longitude = "";

	/**
	 * Obtained in initView and again in enableMyLocation, and released and set to null in
	 * onDestroy.
	 */
	private LocationManagerProxy locationManager = null;
	LoadImageZ loadImageZ = new LoadImageZ(this);

	/**
	 * Replaced by the category page result in onActivityResult; name starts as the category
	 * button's text.
	 */
	String catid = "0";// 餐饮分类id
	String name = "";// 餐饮分类名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView(R.layout.nearfood);
		if (Utils.checkNetWork(this)) {
			initView();
			findLatitude();
		} else {
			Utils.showToast(this, "你的网络不给力...");
			initView();
		}

	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread.
	 * Message 1 comes from findLatitude's background thread and starts the first list load.
	 */
	public Handler findLatitudeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initData();

				break;

			}
		}
	};

	@Override
	protected void initView() {
		locationManager = LocationManagerProxy.getInstance(this);
		// 清除不在本页面上的activity
		if (activityMap.get("NearFoodListActivity") != null) {
			activityMap.get("NearFoodListActivity").finish();
		}
		if (activityMap.get("NearBaseListActivity") != null) {
			activityMap.get("NearBaseListActivity").finish();
		}
		activityMap.put("NearFoodListActivity", this); // 存放到Map中

		// =========读取已保存的uid====
		spf_user = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf_user.getString("uid", null);
		// =========重置搜索条件====

		spf = getSharedPreferences("search_info", MODE_PRIVATE);
		// All three filters go back to 0 on every creation, so a new visit starts with no
		// distance, type or sort filter from an earlier search.
		SharedPreferences.Editor edit = spf.edit();
		edit.putInt("near_info", 0);
		edit.putInt("type_info", 0);
		edit.putInt("sort_info", 0);

		edit.commit();

		// =========list加载控制======
		mlistView = (ListView) findViewById(R.id.near_listView);

		// ===========头部控件初始化================
		back = (Button) this.findViewById(R.id.btn_back);
		rel_type_btn = (LinearLayout) findViewById(R.id.rel_type_btn); // 分类
		rel_sort_btn = (LinearLayout) findViewById(R.id.rel_sort_btn); // 排序
		rel_near_btn = (LinearLayout) findViewById(R.id.rel_near_btn); // 附近

		// ============添加控件监听事件========
		rel_near_btn.setOnClickListener(this); // 附近
		rel_sort_btn.setOnClickListener(this); // 排序
		rel_type_btn.setOnClickListener(this); // 分类

		// ===========添加监听事件========
		back.setOnClickListener(this);

		// ============初始化筛选按钮=========

		type_btn = (Button) findViewById(R.id.type_btn);
		type_btn.setOnClickListener(this);
		near_btn = (Button) findViewById(R.id.near_btn);
		near_btn.setOnClickListener(this);
		sort_btn = (Button) findViewById(R.id.sort_btn);
		sort_btn.setOnClickListener(this);

		name = type_btn.getText().toString(); // 默认分类名称
	}

	/**
	 * Uses the short MListener constructor, so near, type and sort are all 0 for the first load.
	 */
	public void initData() {

		nearList = new ListViewHelper(this); // helper
		nearList.setLayoutItemId(R.layout.nearfood_item); // 设置布局
		nearList.setListView(mlistView); // 设置关联
		MListener listener = new MListener(nearList);
		nearList.setListener(listener);
		nearList.bindData(); // 绑定数据

	}

	/**
	 * Builds a fresh ListViewHelper and listener on each call, replacing the previous ones, so the
	 * list is bound again from the start with the given filter indices.
	 */
	public void loadData(int near, int type, int sort) {

		nearList = new ListViewHelper(this); // helper
		nearList.setLayoutItemId(R.layout.nearfood_item); // 设置布局
		nearList.setListView(mlistView); // 设置关联
		MListener listener = new MListener(nearList, near, type, sort);
		nearList.setListener(listener);
		nearList.bindData(); // 绑定数据

	}

	/**
	 * Base row logic shared by both listeners. getPageData here always sends "0" for the three
	 * filters; MListener overrides it with its stored values.
	 */
	class Listener implements ListViewListener {
		ListViewHelper helper;

		public Listener(ListViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			return service.getNearFoodList(uid, "0", "0", "0",
					longitude, latitude, String.valueOf(1025), String
							.valueOf(pageSize), String.valueOf(pageNum));

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes the list of the current page data held by the helper.
			ArrayList<HashMap<String, Object>> list = helper.getPageData()
					.getList();

			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
			bundler.putString("sid", list.get(position).get("sid").toString());
			bundler.putString("activity", "NearFoodListActivity");
			Utils.startActivity(NearFoodListActivity.this,
					FoodDetailActivity.class, bundler);
		}

		@Override
		public void setItemView(View view, int position) {

			ArrayList<HashMap<String, Object>> list = helper.getPageData()
					.getList();
			if (list.size() >= 0 && list != null) {
				TextView title = (TextView) view
						.findViewById(R.id.restaurant_title);
				ImageView icon = (ImageView) view
						.findViewById(R.id.xc_info_icon);
				TextView avg = (TextView) view.findViewById(R.id.average);
				TextView distance = (TextView) view.findViewById(R.id.distance);

				TextView catname = (TextView) view.findViewById(R.id.catname); // catname

				// =========设置catname===========
				catname.setText(list.get(position).get("catname").toString());

				// =====给图片赋值=======
				loadImageZ.DisplayImage(list.get(position).get("thumb").toString(), icon);

				// ===给店名赋值==============
				title.setText(list.get(position).get("name").toString());

				// =====给人均赋值===========
				if (list.get(position).get("avgprice").toString().equals("0")) {
					avg.setText("--");
				} else {
					avg.setText("￥"
							+ list.get(position).get("avgprice").toString());
				}

				// ==========给距离赋值==============

				Long juli = Long.parseLong(list.get(position).get("distance")
						.toString());
				// Distance is in metres. From 1000 up, it is divided by 1000 and the text is cut
				// one digit after the point, so it is truncated, not rounded: 1999 gives "1.999"
				// and then "1.9KM", and 1000 gives "1.0KM". Below 1000, the raw value gets "M", as
				// in "850M".
				if (juli >= 1000L) {
					float f = juli / 1000.0f + 0.00f;
					distance.setText(String.valueOf(f).subSequence(0,
							String.valueOf(f).indexOf(".") + 2)
							+ "KM");
				} else {
					distance.setText(list.get(position).get("distance")
							.toString()
							+ "M");

				}
				// ===============设置判断优惠券是否显示================

				ImageView ticket = (ImageView) view
						.findViewById(R.id.nearby_ticket); // 优惠券图片
				// The coupon icon is shown only when hascoupon is exactly "1". INVISIBLE keeps its
				// space in the row layout.
				if (list.get(position).get("hascoupon").toString().equals("1")) {
					ticket.setVisibility(View.VISIBLE);
				} else {
					ticket.setVisibility(View.INVISIBLE);

				}
				// =================获取星级====================

				((LinearLayout) view.findViewById(R.id.lin_star)).removeAllViews();
				String sort3 = list.get(position).get("sort3").toString();
				// =======sort3为全角空格或null时不显示星级=========
				if ("　".equals(sort3) || sort3 == null) {
					return;
				} else {
					// =====获取显示有颜色的星星总数========
					int redStar = Integer.valueOf(sort3);

					// =====获取显示白色的星星总数========
					int whiteStar = 0;
					// Fills up to five stars: sort3 "3" gives 3 light stars and 2 plain ones, "0"
					// gives 5 plain ones.
					if (redStar == 0) {
						whiteStar = 5;
					} else if (redStar == 5) {
						whiteStar = 0;
					} else {
						whiteStar = 5 - redStar;
					}

					LinearLayout lin = (LinearLayout) view
							.findViewById(R.id.lin_star);
					for (int i = 0; i < redStar; i++) {
						ImageView v = new ImageView(NearFoodListActivity.this);
						v.setBackgroundResource(R.drawable.nearby_lightstar);
						lin.addView(v);
					}
					for (int i = 0; i < whiteStar; i++) {
						ImageView v = new ImageView(NearFoodListActivity.this);
						v.setBackgroundResource(R.drawable.nearby_star);
						lin.addView(v);
					}
				}
			}

			else {
				Utils.showToast(NearFoodListActivity.this, "没有相关数据");

			}

		}
	}

	/**
	 * Carries the three filter indices into each page request. The one-argument constructor leaves
	 * them at 0, the same as the base listener's request.
	 */
	class MListener extends Listener {
		protected int near = 0;
		protected int type = 0;
		protected int sort = 0;

		public MListener(ListViewHelper helper) {
			super(helper);

		}

		public MListener(ListViewHelper helper, int near, int type, int sort) {
			super(helper);
			this.near = near;
			this.type = type;
			this.sort = sort;

		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			// ========获取传入的值=====

			return service.getNearFoodList(uid, String
					.valueOf(near), String.valueOf(type), String
					.valueOf(sort), longitude, latitude,
					String.valueOf(1025), String.valueOf(pageSize), String
							.valueOf(pageNum));

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Highlights the tapped row in yellow before opening the detail page with the row's
			// sid.
			view.setBackgroundResource(R.color.yellow);

			ArrayList<HashMap<String, Object>> list = helper.getPageData()
					.getList();

			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
			bundler.putString("sid", list.get(position).get("sid").toString());
			bundler.putString("activity", "NearFoodListActivity");
			Utils.startActivity(NearFoodListActivity.this,
					FoodDetailActivity.class, bundler);

		}
	}

	/**
	 * Each header area and its inner button lead to the same action. Category opens
	 * FoodTypeActivity with request code 0, which onActivityResult matches.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back also finishes a registered FoodDetailActivity before closing this page.
			if (activityMap.get("FoodDetailActivity") != null) {
				activityMap.get("FoodDetailActivity").finish();
			}
			this.finish();
			break;

		case R.id.index:
			Utils.startActivity(this, IndexActivity.class);
			break;
		case R.id.rel_near_btn:
			showDialogPopup(R.id.rel_near_btn);
			break;
		case R.id.near_btn:
			showDialogPopup(R.id.near_btn);
			break;
		case R.id.rel_type_btn:
			Intent intent = new Intent();
			intent.setClass(this, FoodTypeActivity.class);
			Bundle b = new Bundle();
			intent.putExtras(b);
			startActivityForResult(intent, 0);
			break;
		case R.id.type_btn:
			Intent intent1 = new Intent();
			intent1.setClass(this, FoodTypeActivity.class);
			Bundle b1 = new Bundle();
			intent1.putExtras(b1);
			startActivityForResult(intent1, 0);
			break;
		case R.id.rel_sort_btn:
			showDialogPopup(R.id.rel_sort_btn);
			break;
		case R.id.sort_btn:
			showDialogPopup(R.id.sort_btn);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a one-column dialog from near_arr or sort_arr. The tapped position goes to search
	 * under "near_info" or "sort_info".
	 */
	protected void showDialogPopup(int viewId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (viewId) {
		case R.id.rel_near_btn:

			mBaseAdapter adapter = new mBaseAdapter(near_arr);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Tag", "which" + which);
					search(which, "near_info");
				}
			});
			break;

		case R.id.near_btn:

			mBaseAdapter adapter2 = new mBaseAdapter(near_arr);
			builder.setAdapter(adapter2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Tag", "which" + which);
					search(which, "near_info");
				}
			});
			break;
		case R.id.rel_sort_btn:
			mBaseAdapter adapter1 = new mBaseAdapter(sort_arr);
			builder.setAdapter(adapter1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Tag", "which" + which);
					search(which, "sort_info");
				}
			});
			break;
		case R.id.sort_btn:
			mBaseAdapter adapter3 = new mBaseAdapter(sort_arr);
			builder.setAdapter(adapter3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Tag", "which" + which);
					search(which, "sort_info");
				}
			});
			break;
		}
		builder.create().show();

	}

	/**
	 * commit() writes synchronously, so the new index and the current category name are stored
	 * before NearBaseListActivity starts. For example, picking "按评分排序" stores sort_info = 1.
	 */
	public void search(int which, String key) {

		// ==============赋值搜索内容==========

		SharedPreferences.Editor edit = spf.edit();
		edit.putInt(key, which);
		edit.putString("name", name);
		edit.commit();

		Utils.startActivity(this, NearBaseListActivity.class);
	}

	// 弹出列表的适配器
	class mBaseAdapter extends BaseAdapter {
		/**
		 * Labels shown in the dialog. getItem and getItemId return placeholders, because the
		 * dialog only uses the position.
		 */
		private String[] data;

		public mBaseAdapter(String[] data) {
			this.data = data;
		}

		public int getCount() {
			return data.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		/**
		 * Each call inflates open_window_item and sets its text to data[position].
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) NearFoodListActivity.this
					.getSystemService("layout_inflater");
			View view = layoutInflater.inflate(R.layout.open_window_item, null);
			TextView textView = (TextView) view.findViewById(R.id.item);
			textView.setText(data[position]);
			return view;
		}
	}

	/**
	 * 弹出列表的点击监听
	 */
	class areaPopupListener implements DialogInterface.OnClickListener {
		/**
		 * Only logs the index that was clicked.
		 */
		mBaseAdapter mAdapter;

		public areaPopupListener(ListAdapter adapter) {
			mAdapter = (mBaseAdapter) adapter;
		}

		public void onClick(DialogInterface dialog, int which) {

			Log.d("which", which + "");

		}
	}

	// ==================初始化定位=====================
	public boolean enableMyLocation() {
		/**
		 * 每隔2000毫秒发起一次定位请求，位置变化超过10米时更新位置信息
		 */

		locationManager = LocationManagerProxy.getInstance(this);

		// Always returns true. A coarse, free provider is chosen from those currently enabled.
		boolean result = true;
		Criteria cri = new Criteria();
		// 定位精度
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		// 不要求海拔
		cri.setAltitudeRequired(false);
		// 不要求方位
		cri.setBearingRequired(false);
		// 不允许付费
		cri.setCostAllowed(false);
		// 获取最佳定位提供者
		String best = locationManager.getBestProvider(cri, true);
		// This activity is the listener, so fixes arrive in onLocationChanged.
		locationManager.requestLocationUpdates(best, 2000, 10, this);

		return result;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开启定位
		enableMyLocation();

	}

	@Override
	protected void onPause() {
		// 停止定位
		disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops updates and destroys the proxy, then drops the reference so it is not used after
		// destruction.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
		super.onDestroy();
	}

	/**
	 * Only a non-null fix overwrites the coordinates; otherwise the last values are kept for later
	 * page requests.
	 */
	public void onLocationChanged(Location location) {

		if (location != null) {

			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();

			latitude = geoLat.toString();
			longitude = geoLng.toString();

			Log.d("latitude", latitude);
			Log.d("longitude", longitude);

		}

	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Sleeps two seconds off the main thread, then posts message 1. The first page is requested
	 * with whatever coordinates have arrived by then, which may still be empty strings.
	 */
	public void findLatitude() {
		Utils.showProgressDialog(this, "", "正在获取经纬度..");
		new Thread() {
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (NearFoodListActivity.this.latitude != null) {
					findLatitudeHandler.sendEmptyMessage(1);
				}

			}
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 0 为分类选择页面的返回
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the FoodTypeActivity call from onClick. catid must parse as an int,
		// because it is stored as type_info.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			// =======获取分类的id以及名字==========
			catid = b.getString("catid");
			name = b.getString("name");
			type_btn.setText(name);

			SharedPreferences.Editor edit = spf.edit();
			edit.putInt("type_info", Integer.valueOf(catid));
			edit.putString("name", name);
			edit.commit();
			// Reads the same "search_info" file back, so the distance and sort indices chosen
			// earlier in this session are combined with the new type in loadData.
			SharedPreferences spf = getSharedPreferences("search_info",
					MODE_PRIVATE);
			int near = spf.getInt("near_info", 0);
			int type = spf.getInt("type_info", 0);
			int sort = spf.getInt("sort_info", 0);

			loadData(near, type, sort);
		}

	}

}
