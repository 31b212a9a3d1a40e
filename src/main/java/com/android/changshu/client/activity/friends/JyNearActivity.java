/*
 * Lists nearby users page by page through a ListViewHelper whose pages come from
 * PersonService.search_near, sent with the device position from AMap's LocationManagerProxy.
 * initView shows a progress dialog and starts a thread that waits two seconds. Meanwhile location
 * updates, requested in onResume and removed in onPause, fill latitude and longitude. After the
 * wait, findLatitudeHandler hides the progress bar and binds the list through initData. The static
 * selectorType goes with every page request and labels the selector button, which opens
 * JyAlertActivity. Tapping a user sets Constants.currentfriend and opens JyFriendsInfoActivity
 * with the user's icon URL.
 */
package com.android.changshu.client.activity.friends;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.mapapi.location.LocationManagerProxy;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.config.Global;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.model.User;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

/**
 * 附近的人
 * 
 */
public class JyNearActivity extends  Activity implements View.OnClickListener,LocationListener{
	/** 性别选择 */
    public static  String selectorType="0";
    /**
     * Empty strings until onLocationChanged fills them; a page requested before the first fix
     * sends empty coordinates.
     */
    protected  String latitude="";
    protected  String longitude="";
	Button home_btn;
    protected Button selector_btn;
    protected TextView selector_type_text;
    protected ListViewHelper nearList;
    protected ListView mlistView;
	ProgressBar near_progress_bar;
    PersonService service = new PersonService();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_jy_near_friend);
        initView();
    }
	
	public void initView(){
		  // Obtained before findLatitude starts its wait; enableMyLocation fetches the instance
		  // again on each resume.
		  locationManager = LocationManagerProxy.getInstance(this);
		  findLatitude();
		  mlistView=(ListView)findViewById(R.id.lv_friend);
		  selector_type_text=(TextView)findViewById(R.id.selector_type_text);
		  selector_btn=(Button)findViewById(R.id.selector_btn);
		  near_progress_bar=(ProgressBar) findViewById(R.id.near_pro);
		  this.selector_btn.setOnClickListener(this);
		  this.home_btn=(Button)findViewById(R.id.home_btn);
		  this.home_btn.setOnClickListener(this);
		  // selectorType is static, so the choice outlives this activity. "0" shows 全部 (all), "1"
		  // 男生 (male), "2" 女生 (female); any other value leaves the layout's text.
		  if(selectorType.equals("0")){
			  selector_btn.setText("全部");
		  }else if(selectorType.equals("1")){
			  selector_btn.setText("男生");

		  }else if(selectorType.equals("2")){
			  selector_btn.setText("女生");
		  }
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btn:
			
		  Utils.startActivity(this,IndexActivity.class);
		  // Finishing keeps this screen from staying under IndexActivity.
		  this.finish();
			break;
		case R.id.selector_btn:
			
				Utils.startActivity(this,JyAlertActivity.class);

			break;
		default:
			break;
		}
		
		
	}
	
	/**
	 * Called from findLatitudeHandler after the wait, because each page request reads latitude and
	 * longitude at the moment it runs.
	 */
	public void initData() {
		 nearList=new ListViewHelper(this);
		 nearList.setLayoutItemId(R.layout.layout_friend_item);
		 nearList.setListView(mlistView);
		 Listener listener=new Listener(nearList);
		 nearList.setListener(listener);
		 nearList.bindData();
	}
	
	
		
		/**
		 * Each callback indexes helper.getPageData().getList() by position, so taps and row
		 * binding both rely on the page the helper has loaded.
		 */
		class Listener implements ListViewListener{
			ListViewHelper helper;

			public Listener(ListViewHelper helper){
				this.helper=helper;
				
			}

			@Override
			public PageData getPageData(int pageSize, int pageNum) {
				// Arguments are the user id, the sex filter, the fixed string "1031", page size
				// and number as strings, then the current coordinates.
				return service.search_near(Global.uid, JyNearActivity.selectorType, "1031", String.valueOf(pageSize),
						String.valueOf(pageNum), latitude, longitude);
			}


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = (User) helper.getPageData().getList().get(position);
				Constants.currentfriend=user.name;
				Bundle bundle = new Bundle();
				bundle.putString("icon_url", user.icon);
				Utils.startActivity(JyNearActivity.this, JyFriendsInfoActivity.class,bundle);
			}

			@Override
			public void setItemView(View view, int position) {
				
				ImageLoader imageLoader = new ImageLoader(JyNearActivity.this);
				User user = (User) helper.getPageData().getList().get(position);
				TextView title = (TextView) view.findViewById(R.id.friend_username);
				TextView time = (TextView) view.findViewById(R.id.friend_logintime);
				time.setText(user.loginTime);
				ImageView icon = (ImageView) view.findViewById(R.id.friend_icon);
				ImageView img_friends_sex = (ImageView) view.findViewById(R.id.img_friends_sex);
				TextView distance = (TextView) view.findViewById(R.id.distance);
				TextView friend_age = (TextView) view.findViewById(R.id.friend_age);
				imageLoader.DisplayImage(user.icon, icon);
				title.setText(user.name);
				
				// Distance is in metres. At 1000 or more it becomes kilometres, and the string is
				// cut one digit past the dot: 1234 gives 1.234, shown as "1.2KM". 999 stays
				// "999M".
				Long juli = Long.parseLong(user.distance);
				if(juli>=1000){
					float f=(float)juli/1000+0;
					distance.setText(String.valueOf(f).subSequence(0, String.valueOf(f).indexOf(".")+2)+"KM");

				}else{
					distance.setText(user.distance+"M");

				}
				friend_age.setText(user.birthyear);
				TextView sightml = (TextView) view.findViewById(R.id.sightml);
				sightml.setText(user.sightml);
				// gid "1" shows the boy icon and "2" the girl icon; any other value leaves the
				// ImageView as it was.
				if(user.gid.equals("1")){
					img_friends_sex.setImageResource(R.drawable.boy);
				}else if(user.gid.equals("2")){
					img_friends_sex.setImageResource(R.drawable.gril);
				}
				
				
			}
			
			

		}
		// 定位管理
		private LocationManagerProxy locationManager = null;

		/**
		 * Asks for coarse accuracy with no altitude, bearing or cost, takes the best enabled
		 * provider, and asks for updates every 2000 ms or 10 m; it returns true in every case.
		 */
		public boolean enableMyLocation() {
			locationManager = LocationManagerProxy.getInstance(this);
			boolean result = true;
			
			Criteria cri = new Criteria();
			// 粗略精度
			cri.setAccuracy(Criteria.ACCURACY_COARSE);
			// 不要求海拔信息
			cri.setAltitudeRequired(false);
			// 不要求方位信息
			cri.setBearingRequired(false);
			// 是否允许付费
			cri.setCostAllowed(false);
			String provider = locationManager.getBestProvider(cri, true);
			
			locationManager.requestLocationUpdates(provider, 2000, 10,
					this);
			
			return result;
		}

		/**
		 * Pairs with enableMyLocation in onResume, so updates stop while the screen is paused.
		 */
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
			disableMyLocation();
			super.onPause();
		}

		@Override
		protected void onDestroy() {
			// Updates are removed before the proxy is destroyed, and the field is cleared
			// afterwards.
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				locationManager.destory();
			}
			locationManager = null;
			super.onDestroy();
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// The coordinates are stored as decimal strings; they are only read by later page
			// requests, and a new fix does not reload the list.
			if (location != null) {
				Double geoLat = location.getLatitude();
				Double geoLng = location.getLongitude();
				    
				    latitude=geoLat.toString();
				    longitude=geoLng.toString();
				    Log.d("latitude", this.latitude);
				    Log.d("longitude", this.longitude);
				
				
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
		
	
		protected static final int FINDLATITUDE_SUCCESS = 1;
		/** 等待获取经纬度后加载附近列表 */
		public void findLatitude() {
			Utils.showProgressDialog(this, "","正在获取经纬度..");
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(latitude!=null){
						findLatitudeHandler.sendEmptyMessage(FINDLATITUDE_SUCCESS);
					}
				}
			}.start();
		}

		/** 获取经纬度后隐藏进度条并加载列表 */
		public Handler findLatitudeHandler = new Handler() {
			// Created during construction on the main thread, so initData and the view change run
			// on the UI thread.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FINDLATITUDE_SUCCESS:
					near_progress_bar.setVisibility(View.GONE);
					initData();
					break;
				}
			}
		};


		
	

	
	
}
