/*
 * Shows a ranking list of nearby restaurants that can be switched between four rank tabs. With
 * network, onCreate runs initView and then findLatitude, which shows a progress dialog, sleeps 2
 * seconds on a worker and posts message 1 to findLatitudeHandler. On the main thread that handler
 * calls initControl, which builds the list. Location updates start in onResume and stop in
 * onPause. onLocationChanged stores latitude and longitude strings that ListListener.getPageData
 * reads, so the first page uses whatever fix arrived during the wait, or empty strings. Each tab
 * button recolours all four buttons, sets rank and builds a fresh helper and listener.
 */
package com.android.changshu.client.activity.food;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.mapapi.location.LocationManagerProxy;
import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 排行榜
 *
 */
public class ChartsActivity extends BaseActivity implements View.OnClickListener,LocationListener {
	LoadImageZ loader=new LoadImageZ(this);
	protected ListView lv_charetsList;
	private SharedPreferences spf_user;
	private String uid;
	protected Button back;
	protected Button btn1;
	protected Button btn2;
	protected Button btn3;
	protected Button btn4;
	
	/**
	 * rank is "1" to "4", set by the tabs; it is read at query time, so a new value affects only
	 * pages fetched after it is set.
	 */
	private String rank="1";
	private FoodService service=new FoodService();
	protected ListViewHelper chartslist;
	ListViewHelper lvhItemHelper;
	TicketListActivity.MyHandler myHandler; 
	
	/**
	 * Both start as empty strings and are sent as they are until the first location fix replaces
	 * them.
	 */
	public String latitude="";//纬度
	public String longitude="";//经度
	/**
	 * Set in initView and again in each enableMyLocation; null after onDestroy.
	 */
	LocationManagerProxy locationManager = null;
	ImageLoader imageLoader=new ImageLoader(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView(R.layout.chartslist);
		
		//首先检查网络
		if(Utils.checkNetWork(this)){	
			initView();
			findLatitude();
		}else{
			Utils.showToast(this, "你的网络不给力...");
			// Without network the list is not built here, but the tab buttons are still wired, and
			// each tap on one builds a list.
			initView();
		}	
	}

	@Override
	protected void initView() {
		activityMap.put("ChartsActivity",this);
		locationManager=LocationManagerProxy.getInstance(this);
		spf_user=getSharedPreferences("data", Context.MODE_PRIVATE);
		uid=spf_user.getString("uid",null);

		lv_charetsList=(ListView) this.findViewById(R.id.lv_chartslist);
		back=(Button)this.findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		
		
		btn1 = (Button)this.findViewById(R.id.btn1);
		btn1.setOnClickListener(this);
		btn2 = (Button)this.findViewById(R.id.btn2);
		btn2.setOnClickListener(this);
		btn3 = (Button)this.findViewById(R.id.btn3);
		btn3.setOnClickListener(this);
		btn4 = (Button)this.findViewById(R.id.btn4);
		btn4.setOnClickListener(this);
	}
	
	private void initControl()
	{
		lv_charetsList.setSelector(R.drawable.hide_yellow);
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
		lvhItemHelper.setListView(lv_charetsList);
		
		ListListener listener =new ListListener(lvhItemHelper);		
		lvhItemHelper.setListener(listener);		
		lvhItemHelper.bindData();
		
		// btn1 starts checked to match the default rank "1".
		btn1.setBackgroundResource(R.drawable.charts_bestroom_checked);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// Back also finishes a FoodDetailActivity registered in activityMap before closing
			// this screen.
			if(activityMap.get("FoodDetailActivity")!=null){
				activityMap.get("FoodDetailActivity").finish();
			}
			finish();
			break;
		case R.id.index:
			Utils.startActivity(this, IndexActivity.class);
			break;
		case R.id.btn1:
		{
			btn1.setBackgroundResource(R.drawable.charts_bestroom_checked);
			btn2.setBackgroundResource(R.drawable.charts_besttaste);
			btn3.setBackgroundResource(R.drawable.charts_bestcircumstance);
			btn4.setBackgroundResource(R.drawable.charts_bestservice);
			// Each tab replaces lvhItemHelper with a new helper on the same ListView; the old
			// listener keeps its own helper.
			rank="1";
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
			lvhItemHelper.setListView(lv_charetsList);
			
			ListListener listener = new ListListener(lvhItemHelper);	
			lvhItemHelper.setListener(listener);	
			lvhItemHelper.bindData();
		}	
			break;
		case R.id.btn2:
		{
			btn1.setBackgroundResource(R.drawable.charts_bestroom);
			btn2.setBackgroundResource(R.drawable.charts_besttaste_checked);
			btn3.setBackgroundResource(R.drawable.charts_bestcircumstance);
			btn4.setBackgroundResource(R.drawable.charts_bestservice);
			rank="2";
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
			lvhItemHelper.setListView(lv_charetsList);
			
			ListListener listener = new ListListener(lvhItemHelper);	
			lvhItemHelper.setListener(listener);	
			lvhItemHelper.bindData();
		}
			break;
		case R.id.btn3:
		{
			btn1.setBackgroundResource(R.drawable.charts_bestroom);
			btn2.setBackgroundResource(R.drawable.charts_besttaste);
			btn3.setBackgroundResource(R.drawable.charts_bestcircumstance_checked);
			btn4.setBackgroundResource(R.drawable.charts_bestservice);
			rank="3";
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
			lvhItemHelper.setListView(lv_charetsList);
			
			ListListener listener = new ListListener(lvhItemHelper);	
			lvhItemHelper.setListener(listener);	
			lvhItemHelper.bindData();
		}
		
			break;
		case R.id.btn4:{
			btn1.setBackgroundResource(R.drawable.charts_bestroom);
			btn2.setBackgroundResource(R.drawable.charts_besttaste);
			btn3.setBackgroundResource(R.drawable.charts_bestcircumstance);
			btn4.setBackgroundResource(R.drawable.charts_bestservice_checked);
			rank="4";
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.nearfood_item);
			lvhItemHelper.setListView(lv_charetsList);
			
			ListListener listener = new ListListener(lvhItemHelper);	
			lvhItemHelper.setListener(listener);	
			lvhItemHelper.bindData();
		}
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
			// Arguments go out in this order: uid, "", "0", rank, longitude before latitude, the
			// fixed code 1025, then page size and number as strings.
			return service.getNearFoodList(uid,"","0",rank,longitude,latitude,String.valueOf(1025),
					String.valueOf(pageSize), String.valueOf(pageNum) );		
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position ,
				long id) {
			// The tapped row turns yellow before FoodDetailActivity opens with the row's "sid".
			view.setBackgroundResource(R.color.yellow);
			ArrayList<HashMap<String, Object>> list= helper.getPageData().getList();
			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
			bundler.putString("sid",list.get(position).get("sid").toString());
			bundler.putString("activity", "ChartsActivity");
			Utils.startActivity(ChartsActivity.this, FoodDetailActivity.class,bundler);
		}
		@Override
		public void setItemView(View view, int position) {
			ArrayList<HashMap<String, Object>> list= helper.getPageData().getList();
			if(list!=null){
				TextView title=(TextView)view.findViewById(R.id.restaurant_title);
				ImageView icon=(ImageView)view.findViewById(R.id.xc_info_icon);
				TextView avg=(TextView)view.findViewById(R.id.average);
				TextView distance=(TextView)view.findViewById(R.id.distance);
				TextView catname=(TextView)view.findViewById(R.id.catname);
				catname.setText(list.get(position).get("catname").toString());
				
				title.setText(list.get(position).get("name").toString());
				// An "avgprice" of "0" shows "--"; otherwise the value gets a yen sign prefix, so
				// "35" shows "￥35".
				if(list.get(position).get("avgprice").toString().equals("0")){
					avg.setText("--");
				}else{
					avg.setText("￥" + list.get(position).get("avgprice").toString());
				}
				
				// "distance" must parse as a long, or parseLong throws NumberFormatException.
				Long juli=Long.parseLong(list.get(position).get("distance").toString());
				//依据距离转换成km和m
				if(juli>=1000){
					float f=(juli/1000f)+0.00f;
					// The text is cut one digit after the point without rounding: 1234 gives
					// 1.234f, then "1.234", then "1.2KM"; 1999 gives "1.9KM" and 1000 gives
					// "1.0KM".
					distance.setText(String.valueOf(f).subSequence(0, String.valueOf(f).indexOf(".")+2)+"KM");
				}else{
					// Below 1000 the raw string is shown with an "M" suffix, so "850" shows
					// "850M".
					distance.setText(list.get(position).get("distance").toString()+"M");
				}
				ImageView ticket=(ImageView)view.findViewById(R.id.nearby_ticket);
				// Only "1" shows the coupon icon; INVISIBLE hides it but keeps its space, so rows
				// stay aligned.
				if(list.get(position).get("hascoupon").toString().equals("1")){
					ticket.setVisibility(View.VISIBLE);
				}else{
					ticket.setVisibility(View.INVISIBLE);
				}
				
				//星级评分
				int redStar;
				// Both counts are set only inside the check below, and the star row is emptied
				// first, so a view that is filled again does not keep its old stars.
				int whiteStar;
				((LinearLayout) view.findViewById(R.id.lin_star)).removeAllViews();
				String sort3=list.get(position).get("sort3").toString();
				// A sort3 of a single full-width space draws no stars; any other value must parse
				// as an integer, or valueOf throws.
				if(!("　".equals(sort3)) && sort3!=null){
					redStar= Integer.valueOf(sort3);
					// In every branch the plain count is 5 minus redStar, so 3 gives three lit
					// stars and two plain ones; above 5 the plain loop does not run.
					if(redStar==0){
						whiteStar = 5;
					}else if(redStar==5){
						whiteStar = 0;
					}else{
						 whiteStar = 5-redStar;
					}
					//动态添加星星
					LinearLayout lin=(LinearLayout)view.findViewById(R.id.lin_star);
					for(int i=0;i<redStar;i++){
						ImageView v=new ImageView(ChartsActivity.this);
						v.setBackgroundResource(R.drawable.nearby_lightstar);
						lin.addView(v);
					}
					for(int i=0;i<whiteStar;i++){
						ImageView v=new ImageView(ChartsActivity.this);
						v.setBackgroundResource(R.drawable.nearby_star);
						lin.addView(v);
					}
				}
					
				loader.DisplayImage(list.get(position).get("thumb").toString(), icon);
				
				
			}else{
				Utils.showToast(ChartsActivity.this, "没有相关数据");
			}
			
		}
	}
	
	/**
	 * Asks for a coarse provider that needs no altitude, bearing or cost, takes the best enabled
	 * one and requests updates every 2000 ms or 10 m; it always returns true.
	 */
	public boolean enableMyLocation() {
		locationManager=LocationManagerProxy.getInstance(this);
		boolean result = true;
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(false);
		String bestProvider = locationManager.getBestProvider(cri, true);
		locationManager.requestLocationUpdates(bestProvider, 2000, 10, this);
		return result;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableMyLocation();
	}

	@Override
	protected void onPause() {
		// Updates stop before super.onPause, so no fixes arrive while the screen is in the
		// background; onResume starts them again.
		disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// onDestroy can run after onPause has already removed updates; it removes them again,
		// destroys the proxy and clears the field.
		if (locationManager != null) {
			/*
			 * 退出时销毁定位
			 */
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
		super.onDestroy();

	}
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Coordinates are stored as Double.toString text, so a latitude of 31.65 becomes
			// "31.65".
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			latitude = geoLat.toString();
			longitude= geoLng.toString();

			Log.d("latitude", latitude);
			Log.d("longitude", longitude);

		}
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	
	public void findLatitude(){
		Utils.showProgressDialog(this,"","正在获取经纬度..");
		new Thread() {
			public void run() {
				try {
					// The list waits a fixed 2 seconds for a fix, whether or not one has arrived.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// latitude starts as "" and is only ever assigned a string, so message 1 is sent
				// after every wait.
				if (latitude!=null) {
					findLatitudeHandler.sendEmptyMessage(1);
				}
			};
		}.start();
	}
	
	/**
	 * Created during field initialization on the main thread, so the no-arg Handler runs
	 * handleMessage, and thus initControl, on the UI thread.
	 */
	public Handler findLatitudeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:	
				initControl();		
				break;
			}
		}
	};
}
