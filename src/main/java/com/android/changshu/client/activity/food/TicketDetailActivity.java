/*
 * Shows one coupon's details, loaded in the background after a location has had a chance to
 * arrive, and lets the user send the coupon to a phone number. onCreate reads extras and views,
 * then findLatitude waits two seconds on a worker thread and posts to findLatitudeHandler, which
 * starts MyThread through initControl. MyThread queries FoodService with uid, sid, couponid and
 * the current coordinate strings, and hands the result to MyHandler on the main thread to fill the
 * views. Location updates registered in onResume keep latitude and longitude current. The download
 * button sends text built from the displayed fields through PersonService.getYzm.
 */
package com.android.changshu.client.activity.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.mapapi.location.LocationManagerProxy;
import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 优惠券详情
 * 
 */
public class TicketDetailActivity extends BaseActivity implements View.OnClickListener,LocationListener{

	private Button back, download;
	Bundle b;
	private TextView tv_subject,tv_content,tv_starttime,tv_endtime,tv_name,tv_distance,tv_address,tv_id;
	private String couponid,sid,uid,isShow;
	private ImageView img_ticket;
	/**
	 * Overwritten with the coupon's picture value when the details load.
	 */
	public String pictureURL = "http://203.0.113.10/modoer/uploads/pictures/2012-10/thumb_73_1351591378.jpg";
	private FoodService service = new FoodService();
	private PersonService pservice = new PersonService();
	LoadImageZ loadImageZ = new LoadImageZ(this);
	MyHandler myHandler;
	public String subject;
	/**
	 * Empty until the first location fix and sent as-is to the detail query, so a query made
	 * before any fix carries empty coordinates.
	 */
	public String latitude="";
	public String longitude="";
	/**
	 * Created in initView, which runs before onResume needs it; released and set to null in
	 * onDestroy.
	 */
	private LocationManagerProxy locationManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketdownload);
		initView();
		// Must follow initView, since the handler chain it starts fills views and reads the extras
		// that initView stored.
		findLatitude();
	}

	protected void initView() {

		locationManager = LocationManagerProxy.getInstance(this);
		activityMap.put("TicketDetailActivity", this);
		b = this.getIntent().getExtras();
		// Without extras, uid, isShow, couponid, sid and subject stay null.
		if(b!=null){
		uid = b.getString("uid");
		isShow=b.getString("isShow");
		couponid = b.getString("couponid");
		sid = b.getString("sid");
		subject = b.getString("subject");
		}
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		download = (Button) findViewById(R.id.btn_download);
		download.setOnClickListener(this);
		tv_subject = (TextView) findViewById(R.id.ticket_detail_subject);
		tv_content = (TextView) findViewById(R.id.ticket_detail_content);
		tv_starttime = (TextView) findViewById(R.id.ticket_detial_startime);
		tv_endtime = (TextView) findViewById(R.id.ticket_detial_endtime);
		tv_name = (TextView) findViewById(R.id.ticket_detail_foodname);
		tv_distance = (TextView) findViewById(R.id.ticket_detail_distance);
		tv_address = (TextView) findViewById(R.id.ticket_detail_address);
		tv_id=(TextView) findViewById(R.id.ticketdownload_id);
	}
	/**
	 * MyHandler is built here on the calling thread, which is the main thread when reached through
	 * findLatitudeHandler, so its handleMessage runs there. It is assigned before the thread
	 * starts, so MyThread never sees it unset.
	 */
	public void initControl() {
		MyThread mythread = new MyThread();
		myHandler = new MyHandler();
		new Thread(mythread).start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// onDestroy runs here and again from the framework after finish; the null check on
			// locationManager keeps the second pass from touching the released manager.
			onDestroy();
			finish();
			break;
		case R.id.btn_download:
			final EditText phoneInput = new EditText(this);
			phoneInput.setKeyListener(new NumberKeyListener() {

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_PHONE;
				}

				@Override
				protected char[] getAcceptedChars() {
					char[] numberChars = { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
					return numberChars;
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入手机号：").setIcon(android.R.drawable.ic_dialog_info)
					.setView(phoneInput).setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
				public void onClick(DialogInterface dialog, int which) {
					phoneInput.getText().toString();
					// Blank input gets a prompt; non-blank input must pass Utils.isMobileNO before
					// anything is sent.
					if (phoneInput.getText().toString() != null
							&& !"".equals(phoneInput.getText().toString())) {
						if(!Utils.isMobileNO(phoneInput.getText().toString())){
							Utils.showToast(TicketDetailActivity.this, "你输入的手机号格式有误！");
						}
						else{
							new Thread(new Runnable() {
								
								// The request runs on a worker thread. Looper.prepare lets
								// Utils.showToast run on it, and Looper.loop then runs what is
								// queued and returns, as the looper has been told to quit.
								public void run() {
									Looper.prepare();
									// Built from the text views, so it reflects whatever MyHandler
									// last displayed; before the details load, these hold the
									// layout's defaults.
									String content="优惠券#：凭此短信["+tv_name.getText().toString()+"]"+tv_content.getText().toString()+","+tv_starttime.getText().toString()+"至"+tv_endtime.getText().toString()+"。详询商家【示例平台】";
									// The coupon id shown in tv_id, the trimmed number and the
									// text go to getYzm; only a status of 1 produces a toast, and
									// any other status stays silent.
									if(Integer.valueOf(pservice.getYzm(tv_id.getText().toString(),phoneInput.getText().toString().trim(),content).get("status").toString())==1){
										Utils.showToast(TicketDetailActivity.this, "下载成功");
									}
									Looper.myLooper().quitSafely();
									Looper.loop();
								}
							}).start();
							
						}
					} else {
						Utils.showToast(TicketDetailActivity.this, "请输入手机号");
					}
				}
			});
			builder.show();
			break;
		}
	}

	/** 
     * 将图片储存到sd卡中 
     * @param bitmap 
     */  
    private void storeInSD(Bitmap bitmap) {
    	// A null bitmap only shows a toast; otherwise the progress dialog is closed before
    	// writing.
    	if(bitmap!=null){
    	Utils.dismissProgressDialog();
    	// mkdir creates one level only, so the parent directory must already exist.
    	File file = new File("/mnt/sdcard/youhuiquan/");  
        if (!file.exists()) {  
            file.mkdir();  
        }  
        File file1 = new File(getFileName()+".png");  
        if (!file1.exists()) {  
            file1.mkdir();  
        }  
        // The name is the current time to the second, so two saves in the same second target one
        // file, and FileOutputStream then overwrites it.
        File imageFile = new File(file, getFileName()+".png");  
        FileOutputStream fos;
		try
		{
			imageFile.createNewFile();
			fos = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value 50 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			Utils.showToast(this, "下载成功！");
			fos.flush();  
	        fos.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			Utils.showToast(this, "下载失败！");
		} catch (IOException e)
		{
			e.printStackTrace();
			Utils.showToast(this, "保存失败！");
		}
    	}
    	else{
    		Utils.showToast(this, "图片不存在！");
    	}
    }
    /**
	 * 获取当前日期与时间，作为文件的名字
	 * 
	 * @return 年月日时分秒
	 */
	public static String getCharacterAndNumber() 

	{

		// Fourteen digits from year down to second, in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

		Date curDate = new Date(System.currentTimeMillis());

		return formatter.format(curDate);

	}

	/** 年月日时分秒 为文件名
	 * @return
	 */
	public static String getFileName()

	{

		return getCharacterAndNumber();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// 开启定位 (onDestroy removes the updates)
		locationManager.requestLocationUpdates(locationManager.getBestProvider(new Criteria(), true), 2000, 10, this);
	}
	@Override
	protected void onDestroy() {
		if (locationManager != null) {
			locationManager .removeUpdates(TicketDetailActivity.this);
			// After this listener is removed the proxy itself is released, and the null assignment
			// below lets the check above skip any later call.
			locationManager.destory();
		}
		locationManager = null;
		super.onDestroy();
	}
	public void onLocationChanged(Location location) {
		// 记录当前位置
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
	public void findLatitude() {
		Utils.showProgressDialog(this, "", "正在连接网络..");
		new Thread() {

			public void run() {
				try {
					// The fixed two-second pause gives the location listener a chance to report
					// before the query runs.
					Thread.sleep(2000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// latitude starts as an empty string and this class only ever assigns it non-null
				// strings, so the message is sent even without a fix.
				if (latitude != null) {
					findLatitudeHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	/**
	 * Created during construction on the main thread, so initControl runs there.
	 */
	public Handler findLatitudeHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				initControl();
				break;
			}
		}
	};
	/* 定义一个Handler，用于处理UI相应式间的交互 */
	class MyHandler extends Handler
	{
		/**
		 * Binds to the looper of the creating thread, which is the main thread when initControl
		 * builds it.
		 */
		public MyHandler()
		{
		}

		public MyHandler(Looper looper)
		{
			super(looper);
		}

		// 接收数据并更新界面
		@SuppressWarnings("unchecked")
		
		public void handleMessage(Message msg)
		{
			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			
				// MyThread always puts exactly one entry under "list": the service's map, which
				// holds no coupon when the query failed; that leads to the no-data toast.
				ArrayList<?> list = msg.getData().getParcelableArrayList(
						"list");
				HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
				if(map!=null&&map.get("couponid")!=null){
					tv_id.setText(map.get("couponid").toString());
					TextView tv_title=(TextView)findViewById(R.id.ticketdownload_title);
					// A usemethod of "0" selects the banner saying the coupon can be shown or
					// downloaded; any other value selects the one requiring download and merchant
					// verification.
					if(map.get("usemethod").equals("0")){
						tv_title.setText("优惠券直接展示或下载均可使用");	
					}
					else{
						tv_title.setText("优惠券需下载并且在商户验证后才能使用");
					}
					LinearLayout lin=(LinearLayout)findViewById(R.id.lin_ticketdown);
					lin.setVisibility(View.VISIBLE);
					pictureURL = map.get("picture").toString();
					tv_subject.setText(map.get("subject").toString());
					tv_content.setText(map.get("content").toString());
					tv_starttime.setText(map.get("starttime").toString());
					tv_endtime.setText(map.get("endtime").toString());
					LinearLayout lin_shiyong=(LinearLayout) findViewById(R.id.lin_shiyong);
					// An isShow of "0" hides the row that links to the shop's detail screen.
					if(isShow.equals("0")){
						lin_shiyong.setVisibility(View.GONE);
					}
					lin_shiyong.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The shop screen receives only sid and this activity's name, not the
							// original extras.
							Bundle b=new Bundle();
							b.putString("sid",sid);
							b.putString("activity", "TicketDetailActivity");
							Utils.startActivity(TicketDetailActivity.this, FoodDetailActivity.class, b);
						}
					});
					tv_name.setText(map.get("name").toString());
				
					tv_address.setText(map.get("c_address").toString());
					// Distances of 1000 m or more show in km cut to one decimal: 2345 becomes
					// 2.345, then the text is cut one digit past the point to "2.3KM". Distances
					// such as 999 show as "999M".
					Long juli = Long.parseLong(map.get("distance").toString());
					if (juli >= 1000) {
						float f = (float) juli / 1000 + 0;
						tv_distance.setText(String.valueOf(f).subSequence(0,String.valueOf(f).indexOf(".") + 2) + "KM");

					} else {
						tv_distance.setText(map.get("distance").toString()
								+ "M");
					}
				}
				else{
					Utils.showToast(TicketDetailActivity.this, "没有相关数据");
				}
			}
	}

	


	class MyThread implements Runnable
	{
		// 此方法会在新的线程中运行
		public void run()
		{
			Looper.prepare();
			// The coordinates are the strings current at this moment; later fixes do not trigger a
			// new query.
			HashMap<String, Object> map = service.QueryTicketDetail(uid, sid,
					couponid, longitude, latitude,String.valueOf(1029));
			
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			list.add(map);
			Log.d("thread.......", "mThread........");

			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			if (list.size() > 0)
			{
				b.putParcelableArrayList("list", (ArrayList) list);
			}
			msg.setData(b);
			// Closes the progress dialog opened by findLatitude before the result is posted.
			Utils.dismissProgressDialog();
			myHandler.sendMessage(msg); // 向Handler发送消息,更新UI
			// Same quitSafely-then-loop sequence as the download thread, so run returns after
			// pending work.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
}
