/*
 * Shows a paged list of sign-in posts, switchable between everyone's posts and the current user's
 * own. ListViewHelper drives the list: it asks its listener for pages through getPageData and has
 * each row filled by setItemView, which reads the helper's current page list. The user id, avatar
 * and username come from the "data" SharedPreferences. Each tab press builds a new helper wired to
 * the matching listener and binds it again.
 */
package com.android.changshu.client.activity.person;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.HashMap;

public class SignListActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	private Button sign;
	private Button allsign;
	private Button mysign;
	ListView lv;
	SharedPreferences spf;
	String uid;
	String touxiang;
	PersonService service= new PersonService();
	String username;
	ListViewHelper lvhItemHelper;
	/**
	 * Shared loader used by the all-users rows to fetch each row's avatar from its URL.
	 */
	ImageLoader imageLoader = new ImageLoader(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signlist);
		initView();
	}

	@Override
	protected void initView() {
		activityMap.put("SignListActivity", this);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		touxiang=spf.getString("avatar", null);
		// The default is the field itself, which is still null at this point, so a missing key
		// leaves username null.
		username = spf.getString("username",username);
		
		lv = (ListView) findViewById(R.id.lv_sign);
		lv.setSelector(R.drawable.hide_yellow);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		sign = (Button) findViewById(R.id.btn_signlist_sign);
		sign.setOnClickListener(this);
		allsign = (Button) findViewById(R.id.btn_allsign);
		allsign.setOnClickListener(this);
		mysign = (Button) findViewById(R.id.btn_mysign);
		mysign.setOnClickListener(this);

		
		// The helper needs its item layout, ListView and listener set before bindData(); the
		// all-users list is shown on entry.
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.signlist_item);
		lvhItemHelper.setListView(lv);
		ListListener listener = new ListListener(lvhItemHelper);
		lvhItemHelper.setListener(listener);
		lvhItemHelper.bindData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back opens the person-centre screen instead of finishing this activity.
			Utils.startActivity(SignListActivity.this,
					IndexPersonCenterActivity.class);
			break;
		case R.id.btn_signlist_sign:
			Utils.startActivity(SignListActivity.this,
					SignActivity.class);
			break;
		case R.id.btn_allsign:
			// The two tab buttons swap their highlighted backgrounds, and a new helper replaces
			// lvhItemHelper, so later rows read from the new helper's data.
			allsign.setBackgroundResource(R.drawable.allsign_current);
			mysign.setBackgroundResource(R.drawable.mysign);
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.signlist_item);
			lvhItemHelper.setListView(lv);
			ListListener listener = new ListListener(lvhItemHelper);
			lvhItemHelper.setListener(listener);
			lvhItemHelper.bindData();
			break;
		case R.id.btn_mysign:
			mysign.setBackgroundResource(R.drawable.mysign_current);
			allsign.setBackgroundResource(R.drawable.allsign);
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.signlist_item);
			lvhItemHelper.setListView(lv);
			MySignListener mySignListener = new MySignListener(lvhItemHelper);
			lvhItemHelper.setListener(mySignListener);
			lvhItemHelper.bindData();
			break;
		default:

			break;
		}
	}
	/**
	 * Loads every user's sign-ins, 1047 being the fixed value passed to the service, with uid,
	 * page size and page number as strings.
	 */
	class ListListener implements ListViewListener{
		ListViewHelper helper;
		public ListListener(ListViewHelper helper){
			this.helper=helper;
		}

		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			
		}

		@SuppressWarnings("unchecked")
		public PageData getPageData(int pageSize, int pageNum) {
			return service.queryAllSignList(uid,
					String.valueOf(1047), String.valueOf(pageSize),
					String.valueOf(pageNum));
		}

		/**
		 * position indexes the helper's current page list; the row shows that entry's avatar (or
		 * the default picture when there is none), username, time and message.
		 */
		public void setItemView(View view, int position) {
			HashMap<String, Object> map = (HashMap<String, Object>) helper
					.getPageData().getList().get(position);
			ImageView img_avatar = (ImageView) view
					.findViewById(R.id.img_signlist_touxiang);
			TextView tv_username = (TextView) view
					.findViewById(R.id.tv_signlist_username);
			TextView tv_dateline = (TextView) view
					.findViewById(R.id.tv_signlist_dateline);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_signlist_message);
			if (map != null) {
				if (map.get("avatar") != null) {
					imageLoader.DisplayImage(map.get("avatar").toString(), img_avatar);
				} else {
					img_avatar.setBackgroundResource(R.drawable.touxiang);
				}
				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("time").toString());
				// An address that is null, empty or "0" is treated as absent and only todaysay is
				// shown. Otherwise the address is wrapped in # marks ahead of it: address "Park"
				// and todaysay "hi" give "我在#Park#hi".
				if (map.get("address")==null||
						"".equals(map.get("address").toString())||
						"0".equals(map.get("address").toString())) {
					tv_message.setText(map.get("todaysay").toString());
				} else {
					tv_message.setText("我在#"+map.get("address").toString()+"#"
				+map.get("todaysay").toString());
				}
				
			}
			else{
				Utils.showToast(SignListActivity.this, "没有相关数据");

			}
			
		}

	
		
	}
	/**
	 * Loads only the current user's sign-ins, using 1032 as the fixed service value.
	 */
	class MySignListener implements ListViewListener{
		ListViewHelper helper;
		public MySignListener(ListViewHelper helper){
			this.helper=helper;
		}

		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			
		}

		@SuppressWarnings("unchecked")
		public PageData getPageData(int pageSize, int pageNum) {
			return service.queryMySignList(uid,
					String.valueOf(1032), String.valueOf(pageSize),
					String.valueOf(pageNum));
		}

		public void setItemView(View view, int position) {
			HashMap<String, Object> map = (HashMap<String, Object>) helper
					.getPageData().getList().get(position);
			ImageLoader imageLoader = new ImageLoader(SignListActivity.this);
			ImageView img_avatar = (ImageView) view
					.findViewById(R.id.img_signlist_touxiang);
			TextView tv_username = (TextView) view
					.findViewById(R.id.tv_signlist_username);
			TextView tv_dateline = (TextView) view
					.findViewById(R.id.tv_signlist_dateline);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_signlist_message);
			if (map != null) {
				// Every row here shows the avatar and username stored in preferences rather than
				// values from the row map; only time, address and todaysay come from the row.
				img_avatar.setImageDrawable(Utils.getDrawableWithCache(SignListActivity.this,touxiang));
				tv_username.setText(username);
				tv_dateline.setText(map.get("time").toString());
				if (map.get("address")==null||
						"".equals(map.get("address").toString())||
						"0".equals(map.get("address").toString())) {
					tv_message.setText(map.get("todaysay").toString());
				} else {
					tv_message.setText("我在#"+map.get("address").toString()+"#"
				+map.get("todaysay").toString());
				}
				
			}
			else{
				Utils.showToast(SignListActivity.this, "没有相关数据");

			}
			
		}

	
		
	}

}
