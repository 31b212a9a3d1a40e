/*
 * Shows a paged list of nearby food shops filtered by three saved choices (range, category, sort
 * order), each an index stored in the "search_info" preferences. onCreate reads those choices, and
 * if the network is reachable it waits two seconds for a location fix before binding the list
 * through ListViewHelper, whose listener fetches pages from FoodService with the current latitude
 * and longitude. Choosing a new range or sort saves the index and starts a fresh instance, and
 * that instance's initView finishes the previous one through activityMap. Choosing a category goes
 * through FoodTypeActivity and onActivityResult, which rebinds the list in place. Location updates
 * run between onResume and onPause.
 */
package com.android.changshu.client.activity.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.cdma.CdmaCellLocation;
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

public class NearBaseListActivity extends BaseActivity implements View.OnClickListener,LocationListener{
	
	 protected LinearLayout rel_type_btn;
	 protected LinearLayout rel_sort_btn;
	 protected LinearLayout rel_near_btn;
	 protected ListView mlistView;
	 protected Button back;
	 protected ListViewHelper nearList;
	 private String uid;
	 private SharedPreferences spf_user; 
	 private SharedPreferences spf;
	 private CdmaCellLocation location = null;
	 protected GetLocation get=new GetLocation();
	 public int near;//距离范围
	 public int type;//分类
	 public int sort;//顺序
	 /**
	  * Each index saved under "near_info" selects a label here, so a stored value must fall in
	  * 0..4 or initView's lookup throws.
	  */
	 final String[] near_arr={"全城","500米","1000米","2000米","5000米"};
	 /**
	  * Indexed by the saved "sort_info" value in the same way, so valid indices are 0..4.
	  */
	 final String[] sort_arr={"按人气排序","按评分排序","按距离排序","按人均排序","优惠券商户优先"};
     private Button near_btn;//选择区域按钮
     private Button type_btn;
     private Button sort_btn;
     ArrayList<HashMap<String, Object>> list;
     private FoodService service=new FoodService();
     /**
      * Empty until the first onLocationChanged call, so any page requested before a fix sends
      * empty coordinates.
      */
     public String latitude="";//纬度
     public String longitude="";//经度
     private LocationManagerProxy locationManager = null;
     LoadImageZ imageLoader=new LoadImageZ(this);
     /**
      * Overwritten from preferences in initView and from the category picker's result in
      * onActivityResult.
      */
     String catid="0";
     String name ="";
     /**
      * Without a network the views are still set up so the buttons work, but findLatitude is
      * skipped and no list data is ever loaded.
      */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             Utils.hideTitle(this);
             setContentView(R.layout.nearfood);
             if (Utils.checkNetWork(NearBaseListActivity.this)) {
     			initView();
 				findLatitude();
 			}else{
 				Utils.showToast(NearBaseListActivity.this, "你的网络好像不给力...");
 				initView();					
 			}
             
     }
     
     protected void initView() {
    	 	// Must run before onResume's enableMyLocation, which also fetches the proxy instance.
    	 	locationManager=LocationManagerProxy.getInstance(this);
    	 	// Finishing any earlier instance here keeps one list screen on the stack, because
    	 	// search() restarts this activity each time a filter changes.
    	 	if(activityMap.get("NearBaseListActivity")!=null){
        		activityMap.get("NearBaseListActivity").finish();
        	}
        	if(activityMap.get("NearFoodListActivity")!=null){
        		activityMap.get("NearFoodListActivity").finish();
        	}
        	activityMap.put("NearBaseListActivity", NearBaseListActivity.this);
        	spf_user=getSharedPreferences("data", Activity.MODE_PRIVATE);
        	uid=spf_user.getString("uid", null);
    		spf=getSharedPreferences("search_info", Activity.MODE_PRIVATE);
    		// Each value defaults to 0 when nothing is saved, which selects the first label in
    		// near_arr and sort_arr.
    		near=spf.getInt("near_info", 0);
    		type=spf.getInt("type_info", 0);
    		sort=spf.getInt("sort_info", 0);
        	catid=spf.getString("catid", null);
        	name=spf.getString("name", null);
            mlistView=(ListView) findViewById(R.id.near_listView);
            back=(Button) findViewById(R.id.btn_back);
            rel_type_btn=(LinearLayout) findViewById(R.id.rel_type_btn);
    		rel_sort_btn=(LinearLayout) findViewById(R.id.rel_sort_btn);
    		rel_near_btn=(LinearLayout) findViewById(R.id.rel_near_btn);
    		near_btn=(Button) findViewById(R.id.near_btn);
    		sort_btn=(Button) findViewById(R.id.sort_btn);
    		type_btn=(Button) findViewById(R.id.type_btn);
    		type_btn=(Button) findViewById(R.id.type_btn);
    		type_btn.setOnClickListener(this);
    		near_btn=(Button) findViewById(R.id.near_btn);
    		near_btn.setOnClickListener(this);
    		sort_btn=(Button) findViewById(R.id.sort_btn);
    		sort_btn.setOnClickListener(this);
    		near_btn.setText(near_arr[near]);
    		// name comes from preferences with a null default, so on first launch the category
    		// button gets a null text.
    		type_btn.setText(name);
    		sort_btn.setText(sort_arr[sort]);
    		rel_near_btn.setOnClickListener(this);
    		rel_sort_btn.setOnClickListener(this);
    		rel_type_btn.setOnClickListener(this);
            back.setOnClickListener(this);

    }
     
     public void initData() {
         // A new helper is built on every call, so each rebind starts from a fresh helper rather
         // than reusing the old one's page state.
         nearList = new ListViewHelper(NearBaseListActivity.this);
         nearList.setLayoutItemId(R.layout.nearfood_item);
         nearList.setListView(mlistView);
         MListener listener=new MListener(nearList);
         nearList.setListener(listener);
         nearList.bindData();
    }
     
     
    public void loadData(int near,int type,int sort) {
         // The three arguments go to MListener, but its getPageData still reads the activity's own
         // near, type and sort fields.
         nearList = new ListViewHelper(NearBaseListActivity.this);
         nearList.setLayoutItemId(R.layout.nearfood_item);
         nearList.setListView(mlistView);
         MListener listener=new MListener(nearList,near,type,sort);
         nearList.setListener(listener);
         nearList.bindData();
    }
    
    
     
    /**
     * Adapts ListViewHelper's callbacks to this screen: it fetches pages, fills each row view and
     * opens the detail screen on tap. It keeps the helper so it can read the rows already loaded.
     */
    class Listener implements ListViewListener{
         ListViewHelper helper;
         
         
     
         public Listener(ListViewHelper helper) {
                 this.helper = helper;
         }

         
         
         public PageData getPageData(int pageSize, int pageNum) {
        	 // Rereads the filter indices from preferences on every page request instead of using
        	 // the activity fields; MListener replaces this lookup.
        	 spf=getSharedPreferences("search_info", Activity.MODE_PRIVATE);
        	 int near=spf.getInt("near_info", 0);
        	 int type=spf.getInt("type_info", 0);
        	 int sort=spf.getInt("sort_info", 0);
         	 Log.d("near", "near:"+near);
         	 Log.d("type", "type:"+type);
         	 Log.d("sort", "sort:"+sort);
         	 return service.getNearFoodList(uid,String.valueOf(near),
        																 String.valueOf(type),
        																 String.valueOf(sort),
        																 longitude,
        																 latitude,
        																 "1025",
        																 String.valueOf(pageSize), 
        																 String.valueOf(pageNum));
         }

         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 view.setBackgroundResource(R.color.yellow);
            		// The position indexes the helper's currently loaded rows, and each row must
            		// carry a "sid" entry or toString throws.
            		ArrayList<HashMap<String, Object>> list=helper.getPageData().getList();
            		Bundle bundler=new Bundle();
            		bundler.putString("uid", uid);
            		bundler.putString("sid", list.get(position).get("sid").toString());
            		// Tells FoodDetailActivity which screen opened it.
            		bundler.putString("activity", "NearBaseListActivity");
            		Utils.startActivity(NearBaseListActivity.this, FoodDetailActivity.class,bundler);
     }

         public void setItemView(View view, int position) {
        	 ArrayList<HashMap<String, Object>> list=helper.getPageData().getList();
	    	 if(list.size()>=0&&list!=null){
		                TextView title =(TextView)view.findViewById(R.id.restaurant_title);
		                ImageView icon =(ImageView)view.findViewById(R.id.xc_info_icon);
		                TextView avg=(TextView)view.findViewById(R.id.average);
		                TextView distance=(TextView)view.findViewById(R.id.distance);
		                TextView catname=(TextView)view.findViewById(R.id.catname);
		                // Each row map must contain catname, thumb, name, avgprice, distance,
		                // hascoupon and sort3, because every value is read with toString.
		                catname.setText(list.get(position).get("catname").toString());
		                imageLoader.DisplayImage(list.get(position).get("thumb").toString(), icon);
		                title.setText(list.get(position).get("name").toString());
		                 // An average price of "0" is shown as "--" rather than a zero price.
		                 if(list.get(position).get("avgprice").toString().equals("0")){
		                	 avg.setText("--");
		                 }else{
		                	 avg.setText("￥"+list.get(position).get("avgprice").toString());
		                 }
		                // Distance is an integer count of metres. For example, 1534 becomes
		                // 1.534f, the text is cut one digit after the point to "1.5", and the row
		                // shows "1.5KM". Values under 1000, such as 534, show as "534M".
		                Long juli=Long.parseLong(list.get(position).get("distance").toString());
		                if(juli>=1000){
		                float distance2 = 0f;
	                	distance2+=(float)juli/1000;
		                String dist=String.valueOf(distance2);
		                distance.setText(dist.substring(0, dist.indexOf(".")+2)+"KM");
	                }else{
		                distance.setText(list.get(position).get("distance").toString()+"M");
		                }
	            		ImageView ticket =(ImageView)view.findViewById(R.id.nearby_ticket);
	            		if(list.get(position).get("hascoupon").toString().equals("1")){
	            			ticket.setVisibility(View.VISIBLE);
	            		}else{
	            			// INVISIBLE keeps the coupon icon's space, so rows line up whether or
	            			// not they have a coupon.
	            			ticket.setVisibility(View.INVISIBLE);
	            		}
	            		
	            		((LinearLayout) view.findViewById(R.id.lin_star)).removeAllViews();
	            		String sort3=list.get(position).get("sort3").toString();
	            		// A row whose sort3 is the placeholder string gets no stars at all. Any
	            		// other value must parse as an integer.
	            		if(sort3=="　"||sort3==null||"　".equals(sort3)){
	            			
	            		}else{
		            		// The rating fills five slots. For example, 3 gives three lit stars
		            		// and two plain ones, while 0 gives five plain ones.
		            		int star=Integer.valueOf(sort3);
		            		int no_star=0;
		            		if(star==0){
		            			no_star=5;
		            		}else if(star==5){
		            			no_star=0;
		            		}else{
		            			no_star=5-star;
		            		}
		            		ImageView image;
		            		LinearLayout lin=(LinearLayout) view.findViewById(R.id.lin_star);
		            		for(int i=0;i<star;i++){
		            			image=new ImageView(NearBaseListActivity.this);
		            			image.setBackgroundResource(R.drawable.nearby_lightstar);
		            			lin.addView(image);
		            		}
		            		for(int i=0;i<no_star;i++){
		            			image=new ImageView(NearBaseListActivity.this);
		            			image.setBackgroundResource(R.drawable.nearby_star);
		            			lin.addView(image);
		            		}
	            		}
                 }else{
                	 Utils.showToast(NearBaseListActivity.this, "没有相关数据");
                 }
         	
         
     }
    }
    

	 public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.btn_back:
			 	// An open detail screen registered in activityMap is closed as well, so going back
			 	// does not return to it.
			 	if(activityMap.get("FoodDetailActivity")!=null){
			 		activityMap.get("FoodDetailActivity").finish();
				}
			 	finish();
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
				// The picker's reply arrives in onActivityResult with request code 0; the empty
				// bundle adds no extras.
				Intent intent=new Intent();
				intent.setClass(this, FoodTypeActivity.class);
		    	Bundle bundle=new Bundle();
		    	intent.putExtras(bundle);
		    	startActivityForResult(intent, 0);
				break;
			case R.id.type_btn:
				Intent typeIntent=new Intent();
				typeIntent.setClass(this, FoodTypeActivity.class);
		    	Bundle typeBundle=new Bundle();
		    	typeIntent.putExtras(typeBundle);
		    	startActivityForResult(typeIntent, 0);	 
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
	 

	 
	 //弹出器
	 protected void showDialogPopup(int viewId) {
	    	// The row and the button for each filter open the same list. Tapping an entry passes
	    	// its index and the matching preference key to search(), which saves it.
	    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    	switch (viewId) {
			case R.id.rel_near_btn:
				// The same adapter variable, declared in this case, is reused by the later cases.
				mBaseAdapter adapter=new mBaseAdapter(near_arr);
				builder.setAdapter(adapter, 
					  	    			new DialogInterface.OnClickListener() {
					  	    			public void onClick(DialogInterface dialog, int which) {
					  	    				Log.d("Tag","which"+which);
					  	    				search(which,"near_info");
					  	    			}
							});
				break;
			case R.id.near_btn:
				adapter=new mBaseAdapter(near_arr);
				builder.setAdapter(adapter, 
						  	    			new DialogInterface.OnClickListener() {
						  	    			public void onClick(DialogInterface dialog, int which) {
						  	    				Log.d("Tag","which"+which);
						  	    				search(which,"near_info");
						  	    			}
								});
					break;
			case R.id.rel_sort_btn:
				adapter=new mBaseAdapter(sort_arr);
				builder.setAdapter(adapter, 
						  	    			new DialogInterface.OnClickListener() {
						  	    			public void onClick(DialogInterface dialog, int which) {
						  	    				Log.d("Tag","which"+which);
						  	    				search(which,"sort_info");
						  	    			}
								});
				break;
			case R.id.sort_btn:				
				adapter=new mBaseAdapter(sort_arr);
				builder.setAdapter(adapter, 
						  	    			new DialogInterface.OnClickListener() {
						  	    			public void onClick(DialogInterface dialog, int which) {
						  	    				Log.d("Tag","which"+which);
						  	    				search(which,"sort_info");
						  	    			}
								});
				break;
			default:
				break;
			}
			// An unknown viewId still shows a dialog, but it has no items.
			AlertDialog dia=builder.create();
			dia.show();
	    
	}
	 
 /**
  * Lists the given labels in a dialog. Each row is inflated fresh without reusing convertView, and
  * getItem and getItemId return placeholders because dialog taps rely only on the position index.
  */
 class mBaseAdapter extends BaseAdapter{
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
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=layoutInflater.inflate(R.layout.open_window_item, null);
		TextView textView=(TextView) view.findViewById(R.id.item);
		textView.setText(data[position]);
		return view;
	}	 
 }
 
  
    
 /**
  * Only logs the index of the tapped entry and does not change any filter.
  */
 class areaPopupListener implements DialogInterface.OnClickListener {
	 mBaseAdapter mAdapter;
	 public areaPopupListener(ListAdapter adapter) {
             mAdapter = (mBaseAdapter) adapter;
     }
     public void onClick(DialogInterface dialog, int which) {
    	 	Log.d("which",""+which);
     }
     
 }
     
	 public void search(int which,String key){
		 // The category name is saved again so the restarted instance can label its type button.
		 SharedPreferences.Editor ed=spf.edit();
		 ed.putInt(key, which);
		 ed.putString("name", name);
		 ed.commit();
		 // The new instance reads the saved choices in initView and finishes this one through
		 // activityMap.
		 Utils.startActivity(NearBaseListActivity.this, NearBaseListActivity.class); 
	 }
	 
	 
	 
	 
	//获取经纬度
	 public boolean enableMyLocation() {
		    // Requests coarse fixes at most every 2000 ms and after at least 10 m of movement. The
		    // method returns true whatever the provider lookup gives.
		    locationManager =  LocationManagerProxy.getInstance(this);
		    boolean enabled=true;
		    Criteria cri=new Criteria();
			cri.setAccuracy(Criteria.ACCURACY_COARSE);
			cri.setAltitudeRequired(false);
			cri.setBearingRequired(false);
			cri.setCostAllowed(false);
		    String best=locationManager.getBestProvider(cri, true);
		    locationManager.requestLocationUpdates(best, 2000, 10, this);
		    return enabled;
	 }
	 
	 public void disableMyLocation() {
		 locationManager.removeUpdates(this);
	 }
	 
	 protected void onResume() {
		 super.onResume();
		 enableMyLocation();
	 };
	 
	 
	 protected void onPause() {
		 // Stopping updates here means a paused screen keeps its last coordinates until onResume
		 // registers again.
		 disableMyLocation();
		 super.onPause();
	 } ;
	 
	 protected void onDestroy() {
		 if(locationManager!=null){
			 locationManager.removeUpdates(this);
			 // The null check covers a manager that was never obtained; clearing the field
			 // afterwards stops later calls from reaching the destroyed proxy.
			 locationManager.destory();
		 }
		 locationManager=null;
		 super.onDestroy();
	 } ;
	 
	 
	 
	 public void onLocationChanged(Location location) {
		 if(location!=null){
			 // Coordinates are kept as decimal strings because getPageData passes them straight to
			 // the service.
			 Double geoLat = location.getLatitude();	
			 Double geoLng = location.getLongitude();
	         latitude=geoLat.toString();
	         longitude=geoLng.toString();
	         Log.d("latitude",latitude);
	         Log.d("longitude",longitude);
		 }
	 };
     
	 
	 
	 public void onProviderDisabled(String provider) {};
	 public void onProviderEnabled(String provider) {};
	 public void onStatusChanged(String provider, int status, Bundle extras) {};
	 
	 
	 /**
	  * Created on the thread that builds the activity, so message 1 sent from findLatitude's
	  * worker runs initData on that thread, where the list view may be touched.
	  */
	 public Handler findLatitudeHandler = new Handler(){
         public void handleMessage(Message msg) {
                 switch (msg.what) {
                 case 1:						
                		 initData();
                         break;
                 default:
                         break;
                 }
         }
 };
 
 public  void findLatitude(){
	     // The progress dialog announces the wait for a location fix.
	     Utils.showProgressDialog(this, "", "正在获取经纬度..");
         new Thread() {
                 public void run() {
                         // 等待定位结果
                         try {
                                 // Gives the location listener two seconds to deliver a fix before
                                 // the first page is requested. If none arrives, the list loads
                                 // with the coordinates it has.
                                 Thread.sleep(2000);
                         } catch (InterruptedException e) {
                                 e.printStackTrace();
                         }
                        	 // latitude starts as an empty string and is only set to non-null
                        	 // text, so with this code the message is always sent.
                        	 if(latitude!=null){          		 
                        		 findLatitudeHandler.sendEmptyMessage(1);
                        	 }
                 }
         }.start();
}

 
 
 
 
/**
 * 类型下拉列表返回事件
 */
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only replies to the category picker's request code 0 with RESULT_OK are handled; a
	    // cancelled pick leaves the filters unchanged.
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode ==0&&resultCode == Activity.RESULT_OK) {
	    	Bundle bundle=data.getExtras();
		    catid= bundle.getString("catid");
		    name= bundle.getString("name");
		    type_btn.setText(name);//类型按钮
	        SharedPreferences.Editor ed=spf.edit();
			// The returned catid is stored as the type index, so it must be numeric or
			// Integer.valueOf throws.
			ed.putInt("type_info", Integer.valueOf(catid));
			ed.commit();
			SharedPreferences spf=getSharedPreferences("search_info", Activity.MODE_PRIVATE);
    		// Reloads all three fields from preferences so the rebuilt list uses the new type
    		// together with the saved range and sort.
    		near=spf.getInt("near_info", 0);
    		type=spf.getInt("type_info", 0);
    		sort=spf.getInt("sort_info", 0);
    		// Rebinds the list in place rather than restarting the activity as search() does.
    		initData();
	    }
}
	 
/*
 * 
 * 数据集合
*/
 class MListener extends Listener{

          /**
           * Used by initData; its page requests use the activity's near, type and sort fields.
           */
          public MListener(ListViewHelper helper) {
                super(helper);
        }
        
        public MListener(ListViewHelper helper,int near,int type,int sort) {
                super(helper);
        }
          
        /**
         * Unlike Listener, reads the filter indices from the activity fields set in initView or
         * onActivityResult, not from preferences, so they must be current before the helper binds.
         */
        public PageData getPageData(int pageSize, int pageNum) {
        	return service.getNearFoodList(uid,String.valueOf(near),
															             String.valueOf(type),
															             String.valueOf(sort),
															             String.valueOf(longitude),
															             String.valueOf(latitude),
															             "1025",
															             String.valueOf(pageSize), 
															             String.valueOf(pageNum));
        }
 }
 
 
 
 
 
}
