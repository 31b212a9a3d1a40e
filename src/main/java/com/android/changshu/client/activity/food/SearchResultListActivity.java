/*
 * Shows a paged list of food shops near the device for one category and sort rank, with pickers to
 * change either one. onCreate reads catid, rank, name and rankname from the launching extras, and
 * location updates run between onResume and onPause, writing latitude and longitude as strings.
 * When the network check passes, findLatitude waits two seconds on a worker thread and then,
 * through findLatitudeHandler on the main thread, initControl binds the first page. ListListener
 * asks FoodService for each page with the current catid, rank and coordinates and fills each row.
 * A new sort choice, or a type returned to onActivityResult, updates rank or catid and calls
 * reLoad to rebuild the list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.location.LocationManagerProxy;
import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.GPSLocation;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultListActivity extends BaseActivity implements View.OnClickListener, LocationListener {
	
	protected Button back;

	protected LinearLayout rel_type_btn;
	protected LinearLayout rel_sort_btn;

	protected ListView lv_searchResult;
	protected ListViewHelper nearList;

	/**
	 * Decimal strings set by onLocationChanged and sent with every page request; they stay empty
	 * until the first fix arrives.
	 */
	public String latitude="";
	public String longitude="";
	private LocationManagerProxy locationManager=null;

	private SharedPreferences spf_user;
	private String uid;
	private Bundle bundle;
	private String catid;
	private String rank;
	private String rankname;
	private String name;
	private Button type_btn;
	private Button sort_btn;

	private FoodService service = new FoodService();

	GPSLocation get = new GPSLocation(this);

	/**
	 * Loads each row's thumbnail into its icon in setItemView.
	 */
	LoadImageZ imageLoader = new LoadImageZ(this);

	/**
	 * The index of the chosen label is stored as rank, so reordering these labels changes which
	 * rank each label sends.
	 */
	final String [] sort_arr = {"按人气排序","按评分排序","按距离排序","按人均排序","优惠券商户优先"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);//去标题
		setContentView(R.layout.searchresult);
		// Without network the views are still set up, but no location wait or list load starts, so
		// the list stays empty.
		if(Utils.checkNetWork(this)){
			initView();
			findLatitude();				
		}else{
			Utils.showToast(SearchResultListActivity.this, "你的网络不给力...");
			initView();
		}
	}

	@Override
	protected void initView() {
		locationManager = LocationManagerProxy.getInstance(this);
		activityMap.put("SearchResultListActivity", this);

		// The launching intent must carry extras; catid and rank seed the query, while name and
		// rankname become the two button labels.
		bundle = this.getIntent().getExtras();
		catid = bundle.getString("catid");
		rank = bundle.getString("rank");
		name = bundle.getString("name");
		rankname = bundle.getString("rankname");
		spf_user = getSharedPreferences("data",MODE_PRIVATE);	
		// uid is null when nothing is stored under "uid"; it is passed as-is to the service and to
		// the detail screen.
		uid = spf_user.getString("uid", null);


		lv_searchResult = (ListView)findViewById(R.id.lv_searchresult);


		back = (Button)findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		rel_type_btn =(LinearLayout)findViewById(R.id.rel_search_type_btn);
		rel_sort_btn = (LinearLayout)findViewById(R.id.rel_search_sort_btn);
		rel_sort_btn.setOnClickListener(this);
		rel_type_btn.setOnClickListener(this);
		type_btn = (Button)findViewById(R.id.search_type_btn);
		type_btn.setText(name);
		sort_btn = (Button)findViewById(R.id.search_sort_btn);
		sort_btn.setText(rankname);
		type_btn.setOnClickListener(this);
		sort_btn.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread once the location wait ends; it closes the rank and type pickers if
	 * they are still registered in the shared activityMap, so back does not return to them.
	 */
	private void initControl(){
		if(activityMap.get("SelectRankActivity")!=null)
			activityMap.get("SelectRankActivity").finish();
		if(activityMap.get("SelectTypeActivity")!=null)
			activityMap.get("SelectTypeActivity").finish();

		lv_searchResult.setSelector(R.drawable.hide_yellow);
		// bindData pulls pages through the listener's getPageData, so catid, rank and the
		// coordinates are read at load time, not when the helper is built.
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
		lvhItemHelper.setListView(lv_searchResult);
		ListListener listener = new ListListener(lvhItemHelper);
		lvhItemHelper.setListener(listener);
		lvhItemHelper.bindData();
	}

	/**
	 * Bridges ListViewHelper to FoodService and the row layout; it holds its own helper so that
	 * row and click callbacks read the data of the page that helper loaded.
	 */
	class ListListener implements ListViewListener{

		ListViewHelper helper;
		public ListListener(ListViewHelper helper){
			this.helper = helper; 
		}

		/**
		 * Sends uid, an empty string, catid, rank, longitude, latitude, the fixed value 1025, then
		 * page size and page number, all as strings.
		 */
		public PageData getPageData(int pageSize, int pageNum) {				
			return service.getNearFoodList(uid, "", catid,rank,longitude,latitude,
					String.valueOf(1025), String.valueOf(pageSize),String.valueOf(pageNum));
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Marks the tapped row yellow before the detail screen opens.
			view.setBackgroundResource(R.color.yellow);

			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> list = helper.getPageData()
			.getList();
			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
			// position indexes the helper's current page list, so the row's "sid" names the shop
			// to open; catid and rank go along with the "activity" marker.
			bundler.putString("sid", list.get(position).get("sid").toString());
			bundler.putString("activity", "SearchResultListActivity");
			bundler.putString("catid", catid);
			bundler.putString("rank", rank);
			Utils.startActivity(SearchResultListActivity.this,FoodDetailActivity.class,bundler);
		}			
		public void setItemView(View view, int position) {
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> list = helper.getPageData()
			.getList();
			// A null list means no data came back, so a toast is shown in place of filling the
			// row.
			if(list!=null){
				TextView title = (TextView) view.findViewById(R.id.restaurant_title);
				ImageView icon = (ImageView) view.findViewById(R.id.xc_info_icon);
				TextView avg = (TextView)view.findViewById(R.id.average);
				TextView distance = (TextView)view.findViewById(R.id.distance);
				TextView catname = (TextView)view.findViewById(R.id.catname);
				catname.setText(list.get(position).get("catname").toString());

				imageLoader.DisplayImage(list.get(position).get("thumb").toString(), icon);
				title.setText(list.get(position).get("name").toString());

				// An average price of "0" shows as "--"; any other value gets the currency sign.
				if(list.get(position).get("avgprice").toString().equals("0")){
					avg.setText("--");
				}else{
					avg.setText("￥"+list.get(position).get("avgprice").toString());
				}

				// Distance arrives in metres. For 2345 the value 2.345 becomes the string "2.345",
				// and cutting one digit past the dot gives "2.3KM", which truncates rather than
				// rounds; 1000 gives "1.0KM", and 850 stays "850M".
				Long juli = Long.parseLong(list.get(position).get("distance").toString());
				if(juli>=1000)
				{
					float f =juli/1.0f/1000;
					distance.setText(String.valueOf(f).subSequence(0, String.valueOf(f).indexOf(".")+2)+"KM");
				}else{
					distance.setText(list.get(position).get("distance").toString()+"M");
				}						 						 
				ImageView ticket = (ImageView) view.findViewById(R.id.nearby_ticket);
				// Only "1" shows the coupon icon; INVISIBLE still keeps its space in the row.
				if(list.get(position).get("hascoupon").toString().equals("1")){
					ticket.setVisibility(android.view.View.VISIBLE);
				}else{
					ticket.setVisibility(android.view.View.INVISIBLE);
				}

				((LinearLayout) view.findViewById(R.id.lin_star)).removeAllViews();
				// The star row was cleared just above, so a reused row view does not pile up stars
				// each time it is filled.
				String sort3 = list.get(position).get("sort3").toString();
				// When sort3 equals that one-character placeholder, the star row stays empty.
				if(!"　".equals(sort3)&&sort3!=null)		
				{
					// Each branch gives whiteStar = 5 - redStar, so for ratings 0 to 5 there are
					// always five stars in total; "3" gives three lit and two plain.
					int redStar = Integer.valueOf(sort3);
					int whiteStar = 0;
					if(redStar == 0)
					{
						whiteStar = 5;
					}
					else if(redStar == 5)
					{
						whiteStar = 0;
					}
					else{
						whiteStar = 5 - redStar;
					}
					LinearLayout lin=(LinearLayout) view.findViewById(R.id.lin_star); 			
					for (int i = 0; i < redStar; i++) { 
						ImageView v = new ImageView(SearchResultListActivity.this); 
						v.setBackgroundResource(R.drawable.nearby_lightstar); 
						lin.addView(v); 
					} 
					for (int i = 0; i < whiteStar; i++) { 
						ImageView v = new ImageView(SearchResultListActivity.this); 
						v.setBackgroundResource(R.drawable.nearby_star); 
						lin.addView(v); 
					}
				}
			}else{
				Utils.showToast(SearchResultListActivity.this, "没有相关数据");
			}
		}		 		 
	}

	@Override
	public void onClick(View v) {
		// The builder is made up front, but only the two sort cases reach the show call below.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(v.getId()){
		case R.id.btn_back:
			// Back and the type controls return here: only the sort controls fill the dialog below.
			SearchResultListActivity.this.finish();
			return;
		case R.id.rel_search_type_btn:
			// Opens FoodTypeActivity with empty extras; the chosen catid and name come back
			// through onActivityResult.
			Intent intent =new  Intent();
			intent.setClass(this, FoodTypeActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			return;
		case R.id.search_type_btn:
			Intent intent1 =new  Intent();
			intent1.setClass(this, FoodTypeActivity.class);
			Bundle bundle1 = new Bundle();
			intent1.putExtras(bundle1);
			startActivityForResult(intent1, 0);
			return;
		case R.id.rel_search_sort_btn:
			mBaseAdapter adapter1 = new mBaseAdapter(sort_arr);
			// which is the tapped label's index: choosing the third label sets rank to "2",
			// updates the sort button text and reloads the list from page one.
			builder.setAdapter(adapter1, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Tag","which"+which);
					sort_btn.setText(sort_arr[which]);
					rank = String.valueOf(which);
					reLoad();
				}
			});
			break;
		case R.id.search_sort_btn:
			// Same dialog and handling as the sort row above, for a tap on the button itself.
			mBaseAdapter adapter = new mBaseAdapter(sort_arr);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Tag","which"+which);
					sort_btn.setText(sort_arr[which]);
					rank = String.valueOf(which);
					reLoad();
				}
			});
			break;
		}		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}	

	//获取当前位置
	public boolean enableMyLocation() {
		// Asks for a coarse fix with no altitude, bearing or cost, from the best enabled provider.
		locationManager = LocationManagerProxy.getInstance(this);
		boolean result = true;   
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE); 
		cri.setAltitudeRequired(false);  
		cri.setBearingRequired(false); 
		cri.setCostAllowed(false);  		
		String bestProvider = locationManager.getBestProvider(cri, true); 
		// Updates arrive through onLocationChanged at most every 2000 ms or after 10 metres of
		// movement.
		locationManager.requestLocationUpdates(bestProvider, 2000, 10, this); 
		// The result is always true; no failure is reported.
		return result;
	}
	//取消定位
	public void disableMyLocation() {
		locationManager.removeUpdates(this);			
	}

	@Override 
	protected void onResume() {  
		super.onResume(); 		
		// Paired with disableMyLocation in onPause, so location updates run only while the screen
		// is in the foreground.
		enableMyLocation();		
	} 

	@Override  
	protected void onPause() {  	 
		disableMyLocation();
		super.onPause();  	
	}
	@Override
	protected void onDestroy() {
		// Stops updates and releases the proxy before dropping the reference; the null check
		// covers a proxy that was never obtained.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();			
		}
		locationManager = null;
		super.onDestroy();
	} 

	@Override
	public void onLocationChanged(Location location) {
		// A null fix is ignored, so the last known coordinates stay in use.
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			latitude =  geoLat.toString();
			longitude = geoLng.toString();
			Log.d("latitude",latitude);
			Log.d("longitude",longitude);
		}			
	}	

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Feeds the string labels to the sort dialog; the click listener works from the index, so
	 * getItem and getItemId return placeholder values.
	 */
	class mBaseAdapter extends BaseAdapter {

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
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);	
			// Inflates a new row on every call and sets the label for that position.
			View view = inflater.inflate(R.layout.open_window_item, null);	
			TextView textView = (TextView)view.findViewById(R.id.item);
			textView.setText(data[position]);					
			return view;
		}
	}

	/**
	 * Shows a progress dialog, gives location updates two seconds to arrive, then posts message 1
	 * so initControl loads the first page with whatever coordinates are set by then.
	 */
	public void findLatitude(){		
		Utils.showProgressDialog(this, "", "正在获取经纬度..");
		new Thread(){
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}	
				if(latitude!=null)
				{	
					findLatitudeHandler.sendEmptyMessage(1);
				}					
			}			
		}.start();																	
	}	

	/**
	 * Created while the activity is being built on the main thread, so handleMessage and the list
	 * setup run on the UI thread.
	 */
	public Handler findLatitudeHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				initControl();
				break;				
			}
		}
	};	

	ArrayList<HashMap<String, Object>> list;
	/**
	 * Replaced on each load by initControl or reLoad; ListListener holds its own reference.
	 */
	ListViewHelper lvhItemHelper;
	TicketListActivity.MyHandler myHandler;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);  
		// 0 is the type picker's request code. The returned extras must hold catid and name.
		if(requestCode== 0 && resultCode== RESULT_OK) {
			// The returned intent's extras replace catid and the type label; rank stays as it was.
			Bundle b=data.getExtras(); //data为回传的Intent 
			catid= b.getString("catid"); 
			name = b.getString("name");
			type_btn.setText(name);	
			reLoad();	
		} 		
	} 
	/**
	 * Rebuilds the helper and binds page one with the current catid and rank; unlike initControl,
	 * it leaves the row selector and the picker screens alone.
	 */
	public void reLoad(){
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
		lvhItemHelper.setListView(lv_searchResult);
		ListListener listener = new ListListener(lvhItemHelper);
		lvhItemHelper.setListener(listener);
		lvhItemHelper.bindData();
	}
}
