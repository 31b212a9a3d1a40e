/*
 * Lists the reviews of one food venue, page by page, and lets a logged-in user go on to write a
 * review. onCreate reads sid and the caller name from the intent, binds the back and send buttons,
 * then hands the ListView to ListViewHelper. The helper calls ListListener.getPageData to fetch a
 * page from FoodService and setItemView to fill each row. Login is re-checked on every send click,
 * because it can change while this screen is open.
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

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.HashMap;

public class FoodDiscussListActivity extends BaseActivity implements
		View.OnClickListener {
	ListView lv_discusslist; // 点评列表
	ListViewHelper lvhItemHelper;
	private FoodService service;
	private Button back;
	private String uid;
	private String activityname1;
	private String sid;
	private SharedPreferences spf;
	private Button btn_senddiscuss;
	/**
	 * The intent extras Bundle. The send click adds keys to it and forwards the same object to the
	 * next screen.
	 */
	Bundle b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fooddiscusslist);
		service = new FoodService();
		initData();
		initView();
		initControl();
	}

	/**
	 * Finishes an earlier registered instance, so at most one review list is kept in activityMap.
	 */
	private void initData() {
		if (activityMap.get("FoodDiscussListActivity") != null) {
			activityMap.get("FoodDiscussListActivity").finish();
		}
		activityMap.put("FoodDiscussListActivity", this);

		b = this.getIntent().getExtras();

		spf = this.getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);

		sid = b.getString("sid");
		// The caller's "activity" value is kept separately, because the send click overwrites that
		// key in b.
		activityname1 = b.getString("activity");

	}

	@Override
	protected void initView() {
		lv_discusslist = (ListView) findViewById(R.id.lv_fooddiscusslist);

		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		btn_senddiscuss = (Button) findViewById(R.id.btn_sendfooddiscuss);
		btn_senddiscuss.setOnClickListener(this);

	}

	/**
	 * The listener is given the helper so setItemView can read the helper's current page.
	 * bindData() comes last, after the layout, list and listener are set.
	 */
	private void initControl() {
		lv_discusslist.setSelector(R.drawable.hide_yellow);
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.fooddiscusslist_item);
		lvhItemHelper.setListView(lv_discusslist);
		ListListener listener = new ListListener(lvhItemHelper);// 注意出现顺序
		lvhItemHelper.setListener(listener);
		lvhItemHelper.bindData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (activityMap.get("SendFoodDiscussActivity") != null) {
				activityMap.get("SendFoodDiscussActivity").finish();//发表点评
			}

			finish();

			break;
		case R.id.btn_sendfooddiscuss:
			spf = this.getSharedPreferences("data", MODE_PRIVATE);
			uid = spf.getString("uid", null);

			if ("".equals(uid) || uid == null) { // 尚未登录
				Utils.showToast(FoodDiscussListActivity.this, "您还没有登录，不能进行此操作，请先登录！");
				// Login receives this screen's name as "activity" and the original caller as
				// "activityname1", along with the sid already in b.
				b.putString("activity", "FoodDiscussListActivity");
				b.putString("activityname1", activityname1);
				Utils.startActivity(FoodDiscussListActivity.this,
						LoginActivity.class, b);

			} else { // 已登录，写点评
				// The logged-in uid is added to b, so the send-review screen gets it along with
				// sid.
				b.putString("uid", uid);
				Utils.startActivity(FoodDiscussListActivity.this,
						SendFoodDiscussActivity.class, b);
			}
			break;

		}
	}

	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			// Converts the helper's page size and page number to strings for the request with code
			// 1027; the returned PageData supplies the rows setItemView reads.
			return service.getFoodDiscussList(uid, sid,
					String.valueOf(1027),
					String.valueOf(pageSize), String.valueOf(pageNum));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

		}

		@Override
		public void setItemView(View view, int position) {
			// The row's data is taken by position from the helper's current page. A null entry
			// shows a "no data" toast instead of filling the row.
			HashMap<String, Object> map = (HashMap<String, Object>) helper
					.getPageData().getList().get(position);
			if (map != null) {
				TextView username = (TextView) view
						.findViewById(R.id.discuss_name);
				username.setText(map.get("username").toString());

				TextView posttime = (TextView) view
						.findViewById(R.id.posttime);
				posttime.setText(map.get("posttime").toString());

				LinearLayout lin = (LinearLayout) view
						.findViewById(R.id.lin_discuss_star);
				// Removes stars left from an earlier bind of this row view, so binding it again
				// does not stack them.
				lin.removeAllViews();
				// 点评的星
				String sort4 = map.get("sort4").toString();
				// sort4 must be an integer string, otherwise NumberFormatException. Every branch
				// gives star lit and 5 - star blank; for example, 2 gives 2 lit and 3 blank.
				int star = Integer.valueOf(sort4);
                int redStar,whiteStar;


                if(star == 0){
                    redStar = star ;
                    whiteStar = 5;
                }else if(star == 5){
                    redStar = star ;
                    whiteStar = 0;
                }else{
                    redStar = star ;
                    whiteStar = 5-redStar;
                }

				for (int i = 0; i < redStar; i++) {
					ImageView v = new ImageView(FoodDiscussListActivity.this);
					v.setBackgroundResource(R.drawable.fooddiscusslist_lightstar);
					lin.addView(v);
				}

				for (int i = 0; i < whiteStar; i++) {
					ImageView v = new ImageView(FoodDiscussListActivity.this);
					v.setBackgroundResource(R.drawable.fooddiscusslist_star);
					lin.addView(v);
				}

				TextView avg = (TextView) view
						.findViewById(R.id.discuss_average);
				avg.setText("￥" + map.get("price").toString());

				// 点评预览
				TextView tv_content = (TextView) view
						.findViewById(R.id.discuss_content);

				String content;
				// Previews at most 80 characters; longer reviews are cut at character 80.
				if (map.get("content").toString().length() > 80) {
					content = map.get("content").toString().substring(0, 80);
				} else {
					content = map.get("content").toString();
				}
				tv_content.setText(content);

			} else {
				Utils.showToast(FoodDiscussListActivity.this, "没有相关数据");
			}
		}

	}
}
