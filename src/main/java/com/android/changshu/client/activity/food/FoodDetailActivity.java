/*
 * Shows one food venue's details, fetched in the background, and lets the user save or unsave it,
 * open its map, call its phone number, read or write reviews and open its first coupon. onCreate
 * reads the intent and saved login, binds the views, then starts MyThread. MyThread runs the
 * detail query off the UI thread and posts the result to MyHandler, which fills every field and
 * sets the saved state. Later clicks depend on that result: flag, commentMap1, map_lng and map_lat
 * keep their defaults until handleMessage has run.
 */
package com.android.changshu.client.activity.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.activity.person.MycollectionActivity;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FoodDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Login id read from the "data" preferences; null or "" means not logged in, and that check
	 * gates saving and writing reviews.
	 */
	private String uid;
	private String sid;
	private String activityname;
	private String activityname1;
	private FoodService service;
	private ImageView img_foodicon; // 封面icon
	LoadImageZ imageLoader = new LoadImageZ(this); // 异步加载图片
	TextView foodname;
	TextView detail_average;
	TextView detail_sort1;
	TextView detail_sort2;
	TextView detail_sort3;
	TextView detail_address;
	TextView detail_phone;
	TextView detail_commenttotal;
	TextView detail_descuss_name;
	TextView detail_average2;
	TextView detail_discuss_content;
	private RelativeLayout rel_detail_gps;// 查看位置
	private RelativeLayout rel_detail_phone;
	private RelativeLayout rel_detail_discuss;// 点评
	private Button btn_back;
	private Button btn_collection;
	// 点评区域的星星数
	private LinearLayout lin_detail_star1;// 该美食平均星星数
	private LinearLayout lin_detail_star2;// 点评的星星数
	private LinearLayout lin_discuss_line;
	private ListView lv_coupon; // 优惠券
	/**
	 * Saved state: 0 means not saved, 1 means saved. It is set from the server's isfav in
	 * handleMessage and flipped after each successful save or unsave request.
	 */
	int flag = 0; // 是否已经收藏，有两个状态
	private String map_lng;
	private String map_lat;
	/**
	 * The incoming intent extras. The coupon click adds keys to this same Bundle and passes it on,
	 * so the ticket screen also gets sid and activity.
	 */
	private Bundle bu;
	SharedPreferences spf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fooddetail);
		service = new FoodService();
		initData();
		initView();
		initControl();
	}

	/**
	 * Requires intent extras holding at least sid; getExtras() returning null would throw here.
	 */
	private void initData() {
		// Keeps one registered instance: an earlier FoodDetailActivity stored under this key is
		// finished before this one takes its place.
		if (activityMap.get("FoodDetailActivity") != null) {
			activityMap.get("FoodDetailActivity").finish();
		}
		activityMap.put("FoodDetailActivity", this);

		/** 拿到此美食id */
		bu = getIntent().getExtras();
		sid = bu.getString("sid");
		// Name of the calling screen; the back button compares it with "MycollectionActivity".
		activityname = bu.getString("activity");
		if (bu.getString("activityname1") != null) {
			activityname1 = bu.getString("activityname1");
		}

		spf = this.getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_collection = (Button) findViewById(R.id.btn_foodcollection);
		btn_collection.setOnClickListener(this);

		img_foodicon = (ImageView) findViewById(R.id.detail_food_icon);
		foodname = (TextView) findViewById(R.id.detail_foodname);
		detail_average = (TextView) findViewById(R.id.detail_average);
		detail_sort1 = (TextView) findViewById(R.id.detail_sort1);
		detail_sort2 = (TextView) findViewById(R.id.detail_sort2);
		detail_sort3 = (TextView) findViewById(R.id.detail_sort3);
		detail_address = (TextView) findViewById(R.id.detail_address);
		detail_phone = (TextView) findViewById(R.id.detail_phone);
		detail_commenttotal = (TextView) findViewById(R.id.detail_commenttotal);
		detail_descuss_name = (TextView) findViewById(R.id.detail_descuss_name);
		detail_average2 = (TextView) findViewById(R.id.detail_average2);
		detail_discuss_content = (TextView) findViewById(R.id.detail_discuss_content);
		lin_detail_star1 = (LinearLayout) findViewById(R.id.lin_detail_star1);
		lin_detail_star2 = (LinearLayout) findViewById(R.id.lin_detail_star2);

		// 查看位置
		rel_detail_gps = (RelativeLayout) findViewById(R.id.rel_detail_gps);
		rel_detail_gps.setOnClickListener(this);

		// 查看电话
		rel_detail_phone = (RelativeLayout) findViewById(R.id.rel_detail_phone);
		rel_detail_phone.setOnClickListener(this);

		// 点评
		rel_detail_discuss = (RelativeLayout) findViewById(R.id.rel_detail_discuss);
		rel_detail_discuss.setOnClickListener(this);

		// 底部的线
		lin_discuss_line = (LinearLayout) findViewById(R.id.lin_discuss_line);

	}

	private void initControl() {
		Utils.showProgressDialog(this, R.string.please_wait,
				R.string.connect_server);// 加载
		// 先启动线程
		MyThread mythread = new MyThread();
		// The handler is created here on the UI thread, so it binds to the main looper. It must be
		// assigned before the thread starts because MyThread.run sends to it.
		myHandler = new MyHandler();
		new Thread(mythread).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Finishes the review list and send-review screens opened from here, so going back
			// does not return to them.
			if (activityMap.get("FoodDiscussListActivity") != null) {
				activityMap.get("FoodDiscussListActivity").finish();
			}
			if (activityMap.get("SendFoodDiscussActivity") != null) {
				activityMap.get("SendFoodDiscussActivity").finish();
			}
			// When opened from the collection screen, back starts that screen with flag "1"
			// instead of calling finish() here.
			if (activityname.equals("MycollectionActivity")) {
				Bundle b = new Bundle();
				b.putString("flag", "1");
				Utils.startActivity(FoodDetailActivity.this,
						MycollectionActivity.class, b);
			} else {

				finish();
			}
			break;
		// A missing or empty uid sends the user to login and passes sid, so that screen can know
		// where the user came from.
		case R.id.btn_foodcollection:

			// 收藏美食
			if ("".equals(uid) || uid == null) {
				Bundle b = new Bundle();
				b.putString("uid", uid);
				b.putString("sid", sid);
				b.putString("activity", "FoodDetailActivity");
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(FoodDetailActivity.this, LoginActivity.class,
						b);
			} else {
				// The request sent depends on flag. It runs on a worker thread; the flag and
				// drawable change on the UI thread, and only when the service reports success, so a
				// failed request leaves the state as it was.
				new Thread(new Runnable() {
					public void run() {
						if (flag == 0) {

							// Saves with request code 1036; unsaving uses BBSService with code
							// 1022 and type "1". The same sid serves both.
							if (service.CollectionFood(uid, sid, String
									.valueOf(1036))) {
								runOnUiThread(new Runnable() {
									public void run() {
										Utils.showToast(FoodDetailActivity.this, "收藏成功");
										btn_collection
												.setBackgroundResource(R.drawable.selector_foodcollection);
										flag = 1;
									}
								});
							} else {

								Utils.showToast(FoodDetailActivity.this, "收藏失败");

							}

						} else {
							// 取消该条信息的收藏
							BBSService bbs = new BBSService();
							if (bbs.UnCollectionPost(
									uid,
									"",
									sid,
									"1",
									String.valueOf(1022))) {
								runOnUiThread(new Runnable() {
									public void run() {
										Utils.showToast(FoodDetailActivity.this, "成功取消收藏");
										btn_collection
												.setBackgroundResource(R.drawable.selector_fooduncollection);
										flag = 0;
									}
								});
							} else {
								Utils.showToast(FoodDetailActivity.this, "取消收藏失败");
							}
						}
					}
				}).start();
			}
			break;
		case R.id.rel_detail_gps: // 查看位置
			detail_address.setTextColor(getResources().getColor(R.color.white));
			// map_lng and map_lat are still null if the detail query has not filled them yet.
			Bundle bu = new Bundle();
			bu.putString("map_lng", map_lng);
			bu.putString("map_lat", map_lat);
			Utils.startActivity(FoodDetailActivity.this, OverlayDemo.class, bu);
			break;
		case R.id.rel_detail_phone:
			detail_phone.setTextColor(getResources().getColor(R.color.white));
			// Uses the text currently shown, so before the data loads this is the layout's default
			// phone text.
			dialog(detail_phone.getText().toString());
			break;
		case R.id.rel_detail_discuss:

			// commentMap1 starts empty and is replaced only when the response holds a commentMap.
			// An empty map means there are no reviews, so the click writes one instead of listing
			// them.
			if (commentMap1 != null && commentMap1.size() > 0) { // 展示点评列表
				Bundle b = new Bundle();
				b.putString("uid", uid);
				b.putString("sid", sid);
				b.putString("activity", activityname);
				Utils.startActivity(FoodDetailActivity.this,
						FoodDiscussListActivity.class, b);
			} else { // 发表点评

				// The login id is re-read because the user may have logged in from another screen
				// since initData ran.
				spf = this.getSharedPreferences("data", MODE_PRIVATE);
				uid = spf.getString("uid", null);
				if ("".equals(uid) || uid == null) {
					Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
					Bundle b = new Bundle();
					b.putString("uid", uid);
					b.putString("sid", sid);
					b.putString("activity", "FoodDetailActivity");
					b.putString("activityname1", activityname1);
					Utils.startActivity(FoodDetailActivity.this,
							LoginActivity.class, b);
				} else {
					Bundle b = new Bundle();
					b.putString("uid", uid);
					b.putString("sid", sid);
					Utils.startActivity(FoodDetailActivity.this, // 跳转到发表点评的界面
							SendFoodDiscussActivity.class, b);
				}

			}
			break;

		default:
			break;
		}

	}

	/**
	 * ACTION_CALL places the call directly, without going through the dialer, which needs the
	 * CALL_PHONE permission. Cancel only dismisses the dialog.
	 */
	protected void dialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否拨打电话至:" + phone + "?");
		builder.setTitle("拨打电话");
		builder.setPositiveButton(getString(R.string.btn_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phone));
						startActivity(intent);
					}
				});

		builder.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	// ---------------------------------------------异步处理--------------------------------------------//
	class MyThread implements Runnable {
		public void run() {
			// Gives this worker thread a Looper. It is told to quit before loop() is entered, so
			// loop() returns at once and the thread ends.
			Looper.prepare();

			// 开始获取数据
			HashMap<String, Object> map = service.QueryFoodDetail(uid, sid,
					String.valueOf(1030));

			// The list always holds exactly one element, the map itself, which is empty when the
			// query failed. The handler checks for that after reading index 0.
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			list.add(map);
			Log.d("thread.......", "mThread........");
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			// Always true because one element was just added.
			if (list.size() > 0) {
				b.putParcelableArrayList("list", (ArrayList) list);
			}

			msg.setData(b);
			// The progress dialog is dismissed whether or not the query returned data.
			Utils.dismissProgressDialog();
			myHandler.sendMessage(msg); // 向Handler发送消息,更新UI

			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * Created in initControl; it is null until then.
	 */
	MyHandler myHandler;
	/**
	 * Latest review from the detail response. onClick uses its size to choose between listing
	 * reviews and writing one.
	 */
	HashMap<String, Object> commentMap1 = new HashMap<String, Object>();

	class MyHandler extends Handler {
		/**
		 * The no-argument form binds to the looper of the thread that constructs it, which is the
		 * main thread in initControl.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		// 接收到消息后处理
		@Override
		public void handleMessage(Message msg) {

			Log.d("MyHandler", "handleMessage......");
			super.handleMessage(msg);
			Bundle b = msg.getData();
			ArrayList<?> list = b.getParcelableArrayList("list");
			// The map that MyThread put at index 0; it may be null or empty when the query failed,
			// and both cases fall through to the "no data" toast.
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// Each key read below must be present: a missing key makes toString() throw.
			if (map != null && map.size() > 0)

			{
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin);
                linearLayout.setVisibility(View.VISIBLE);

				// 缓存图片
				imageLoader.DisplayImage(map.get("thumb").toString(),
						img_foodicon);
				// 美食名
				foodname.setText(map.get("name").toString());

				// 平均点评星星数
				String avgSort = map.get("avgsort").toString();

				// Stars are appended without clearing lin_detail_star1 first, which works because
				// this runs once per query.
				if (!"".equals(avgSort) && avgSort != null) {
					// Throws NumberFormatException when avgsort is not an integer.
					int sort = Integer.valueOf(avgSort);
                    int redStar, whiteStar;
					// All three branches give sort lit stars and 5 - sort blank ones. For example,
					// 3 gives 3 lit and 2 blank. A value above 5 makes whiteStar negative, so the
					// blank loop does not run.
					if (sort == 0) {
                        redStar = sort ;
						whiteStar = 5;
					} else if (sort == 5) {
                        redStar = sort ;
                        whiteStar = 0;
                    } else {
                        redStar = sort ;
                        whiteStar = 5-redStar;
                    }

					for (int i = 0; i < redStar; i++) {
						ImageView v = new ImageView(FoodDetailActivity.this);
						v.setBackgroundResource(R.drawable.nearby_lightstar);
						lin_detail_star1.addView(v);
					}

					for (int i = 0; i < whiteStar; i++) {
						ImageView v = new ImageView(FoodDetailActivity.this);
						v.setBackgroundResource(R.drawable.nearby_star);
						lin_detail_star1.addView(v);
					}
				}

				// 价格
				if (map.get("avgprice").toString().equals("0")) {
					detail_average.setText("--");
				} else {
					// Shows "--" when the average price is the string "0", otherwise "￥" plus the
					// value, for example "￥45".
					detail_average
							.setText("￥" + map.get("avgprice").toString());
				}

				// 菜系
				detail_sort1.setText(map.get("sort1").toString());
				detail_sort2.setText(map.get("sort2").toString());
				detail_sort3.setText(map.get("sort3").toString());

				// 地址
				detail_address.setText(map.get("c_address").toString());
				// Kept as strings for the map click, which passes them on unchanged.
				map_lng = map.get("map_lng").toString();
				map_lat = map.get("map_lat").toString();

				// 电话
				detail_phone.setText(map.get("c_phone").toString());

				// 是否已收藏过该美食
				if (map.get("isfav") != null
						&& !("\u3000".equals(map.get("isfav")))) {
					if (map.get("isfav").equals("1")) {
						btn_collection
								.setBackgroundResource(R.drawable.selector_foodcollection);
						flag = 1;
					} else {
						btn_collection
								.setBackgroundResource(R.drawable.selector_fooduncollection);
						flag = 0;
					}
				}

				// 可供查看的优惠券 null 隐藏掉
				final ArrayList<HashMap<String, Object>> couponList = (ArrayList<HashMap<String, Object>>) map
						.get("couponList");
				// Only the first coupon is shown. Without coupons, the lin_fen container is hidden
				// instead.
				if (couponList != null && couponList.size() > 0) {
					final RelativeLayout lin_coupon = (RelativeLayout) findViewById(R.id.rel_detail_ticket);
					lin_coupon.setVisibility(View.VISIBLE);
					final TextView detail_ticket_title = (TextView) findViewById(R.id.detail_ticket_title);
					detail_ticket_title.setText(couponList.get(0).get(
							"subject").toString());
					final TextView detail_ticketid = (TextView) findViewById(R.id.detail_ticket_id);
					detail_ticketid.setText(couponList.get(0).get("couponid")
							.toString());

					lin_coupon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							detail_ticket_title.setTextColor(getResources().getColor(R.color.white));
							// Adds the coupon id and isShow "0" to the shared extras Bundle before
							// starting the ticket screen.
							bu.putString("couponid", detail_ticketid.getText()
									.toString());
							bu.putString("isShow", "0");
							Utils.startActivity(FoodDetailActivity.this,
									TicketDetailActivity.class, bu);
						}
					});
				} else {
					// 隐藏查看优惠券:fen
					LinearLayout linfen = (LinearLayout) findViewById(R.id.lin_fen);
					linfen.setVisibility(View.GONE);
				}

				// 增加点评区域//
				HashMap<String, Object> commentMap = (HashMap<String, Object>) map
						.get("commentMap");
				// The review row is made visible in both branches. Only its contents differ: the
				// latest review, or a "我要点评" prompt with the name, price title and content hidden.
				if (commentMap != null) {
					commentMap1 = commentMap;
					rel_detail_discuss.setVisibility(View.VISIBLE);
					lin_discuss_line.setVisibility(View.VISIBLE);
					detail_commenttotal.setText("点评：（共"
							+ map.get("commenttotal").toString() + "条）");
					detail_descuss_name.setText(commentMap.get("username")
							.toString());

					String comment_sort1 = commentMap.get("sort1").toString();
					if (!(comment_sort1.equals("\u3000"))) {

						int redStar, whiteStar;

						int comm_sort1 = Integer.valueOf(comment_sort1);
						if (comm_sort1 == 0) {
                            redStar = comm_sort1 ;
							whiteStar = 5;
						} else if (comm_sort1 == 5) {
                            redStar = comm_sort1 ;
                            whiteStar = 0;
                        } else {
                            redStar = comm_sort1 ;
                            whiteStar = 5-redStar;
                        }

						// 增加星星
						for (int i = 0; i < redStar; i++) {
							ImageView v = new ImageView(FoodDetailActivity.this);
							v.setBackgroundResource(R.drawable.nearby_lightstar);
							lin_detail_star2.addView(v);
						}

						for (int i = 0; i < whiteStar; i++) {
							ImageView v = new ImageView(FoodDetailActivity.this);
							v.setBackgroundResource(R.drawable.nearby_star);
							lin_detail_star2.addView(v);
						}
					}

					detail_average2.setText("￥"
							+ commentMap.get("price").toString());

					String content;
					// Caps the preview at 80 characters: a 100-character review shows its first
					// 80, and one of 80 or fewer shows in full.
					if (commentMap.get("content").toString().length() > 80) {
						content = commentMap.get("content").toString()
								.substring(0, 80);
					} else {
						content = commentMap.get("content").toString();
					}
					detail_discuss_content.setText(content);
				} else { // 如果没有对某个美食进行点评的话
					rel_detail_discuss.setVisibility(View.VISIBLE);
					lin_discuss_line.setVisibility(View.VISIBLE);

					detail_commenttotal.setText("点评：（共0条）");
					detail_descuss_name.setText("(null)");
					detail_descuss_name.setVisibility(View.INVISIBLE);
					detail_average2.setText("我要点评");
					detail_average2.setVisibility(View.VISIBLE);

					// 隐藏人均
					TextView renjun_titile = (TextView) findViewById(R.id.detail_renjun_title);
					renjun_titile.setVisibility(View.INVISIBLE);

					detail_discuss_content.setText("");
					detail_discuss_content.setVisibility(View.INVISIBLE);
				}
			} else {
				Utils.showToast(FoodDetailActivity.this, "没有相关数据");
			}

		}
	}

}
