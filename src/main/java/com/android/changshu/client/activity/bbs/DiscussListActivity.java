/*
 * Shows a paged list of entries from BBSService.queryDiscussList for the thread whose "tid" comes
 * in the intent extras. Each row shows a username, a date line and a message cut to 80 characters.
 * onCreate reads the saved uid and the extras first, then builds a ListViewHelper whose
 * ListListener supplies pages and fills rows from the helper's current PageData. The toolbar
 * button sends a logged-in user on to DiscussActivity with the same extras, or a guest to
 * LoginActivity.
 */
package com.android.changshu.client.activity.bbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.HashMap;

public class DiscussListActivity extends BaseActivity implements
		View.OnClickListener {
	ListView lv;
	SharedPreferences spf;
	Bundle b;
	private Button back;
	private ImageButton imgbtn_discuss;
	ListViewHelper lvhItemHelper;
	/**
	 * Both start empty so the query gets a non-null tid when the intent has no extras; initData
	 * overwrites uid from preferences, where it can become null.
	 */
	String uid = "", tid = "";
	private String activityname;
	BBSService service = new BBSService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discusslist);
		// initData must run before initControl, because bindData wires in ListListener, whose
		// getPageData reads the uid and tid set there.
		initData();
		initControl();
	}

	private void initData() {
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		b = getIntent().getExtras();
		if (b != null) {
			tid = b.getString("tid");
			activityname = b.getString("activity");
		}
	}

	private void initControl() {
		// Registers this instance in the shared activityMap under its class name so other screens
		// can look it up and finish it.
		activityMap.put("DiscussListActivity", this);
		// 返回按钮
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		imgbtn_discuss = (ImageButton) findViewById(R.id.imgbtn_discusslist_discuss);
		imgbtn_discuss.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.lv_discuss);
		lv.setSelector(R.drawable.hide_yellow);
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.discusslist_item);
		lvhItemHelper.setListView(lv);
		ListListener listener = new ListListener(lvhItemHelper);
		lvhItemHelper.setListener(listener);
		lvhItemHelper.bindData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back also finishes any DiscussActivity still registered in activityMap, closing both
			// screens together.
			if (activityMap.get("DiscussActivity") != null) {
				activityMap.get("DiscussActivity").finish();
			}
			finish();
			break;
		case R.id.imgbtn_discusslist_discuss:
			// Re-read on every click because the user may have logged in since onCreate; a null or
			// empty uid counts as logged out.
			uid = spf.getString("uid", null);
			if ("".equals(uid) || uid == null) {
				Utils.showToast(
						DiscussListActivity.this,
						"您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(this, LoginActivity.class);
				break;
			}
			// Passes on the original extras unchanged (tid and the caller's activity name); b is
			// null when this screen was opened without extras.
			Utils.startActivity(this, DiscussActivity.class, b);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
	}

	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			// Page size and page number go to the service as strings along with the fixed code
			// 1008; uid is null here when nobody is logged in.
			return service.queryDiscussList(uid, tid,
					String.valueOf(1008), String
							.valueOf(pageSize), String.valueOf(pageNum));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void setItemView(View view, int position) {
			HashMap<String, Object> map = (HashMap<String, Object>) helper
					.getPageData().getList().get(position);
			TextView tv_username = (TextView) view
					.findViewById(R.id.tv_discuss_item_username);
			TextView tv_dateline = (TextView) view
					.findViewById(R.id.tv_discuss_item_dateline);
			TextView tv_message = (TextView) view
					.findViewById(R.id.tv_discuss_item_message);
			if (map != null) {
				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("dateline").toString());
				String message;
				// Long messages are cut: a 100-character message shows its first 80 characters
				// plus "...", 83 characters in all.
				if (map.get("message").toString().length() > 80) {
					message = map.get("message").toString().substring(0, 80)
							.concat("...");
				} else
					message = map.get("message").toString();
				tv_message.setText(message);
			} else {
				Utils.showToast(DiscussListActivity.this, "没有相关数据");
			}
		}
	}
}
