/*
 * Lists the user's friends. initData builds a fresh ListViewHelper bound to the ListView, plus a
 * Listener that supplies both the data and each row's content. Listener.getPageData joins the
 * entries of Constants.getFriendsList into a comma list and passes it to
 * PersonService.search_friends. setItemView fills a row from the helper's loaded page, and
 * onItemClick opens the chosen friend's details. Because onResume also calls initData, the helper
 * is rebuilt each time the screen returns to the foreground.
 */
package com.android.changshu.client.activity.friends;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.base.MyActivityGroup;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.model.User;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

public class JyFriendActivity extends MyActivityGroup implements View.OnClickListener {
	protected Button home_btn;
	protected ListView mlistView;
	protected ListViewHelper friendList;
	
	PersonService service = new PersonService();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_jy_friend);
		initView();
		initData();
	}

	public void initView() {
		mlistView = (ListView) findViewById(R.id.lv_friend);
		home_btn  = (Button) findViewById(R.id.home_btn);
	    home_btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.home_btn://主页
			Utils.startActivity(this,IndexActivity.class);
			finish();
			break;
		}
		
	}

	protected void onRestart() {
		super.onRestart();
		Log.d("onRestart", "onRestart");
	}

	protected void onStart() {
		super.onStart();
		Log.d("onStart", "onStart");
	}

	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the first display sets up the helper twice.
		this.initData();
		Log.d("onResume", "onResume");
	}

	public void initData() {
		friendList = new ListViewHelper(this);
		friendList.setLayoutItemId(R.layout.layout_friend_item);
		friendList.setListView(mlistView);
		Listener listener = new Listener(friendList);
		friendList.setListener(listener);
		friendList.bindData();
	}

	class Listener implements ListViewListener {
		/**
		 * The helper whose loaded page setItemView and onItemClick index by position.
		 */
		ListViewHelper helper;

		public Listener(final ListViewHelper helper) {
			this.helper = helper;
		}

		public void setItemView(View view, int position) {
			
			// position indexes the helper's current page list, whose items are User objects.
			User user = (User) helper.getPageData().getList().get(position);

			TextView title = (TextView) view.findViewById(R.id.friend_username);
			title.setText(user.name);
			
			TextView time = (TextView) view.findViewById(R.id.friend_logintime);
			time.setText(user.loginTime);
			
			ImageView img_friends_sex = (ImageView) view.findViewById(R.id.img_friends_sex);

			// A new ImageLoader is made for every row that is bound.
			ImageLoader imageLoader = new ImageLoader(JyFriendActivity.this);

			ImageView icon = (ImageView) view.findViewById(R.id.friend_icon);
			 
			TextView friend_age = (TextView) view.findViewById(R.id.friend_age);
			// The age field shows the raw birthyear value.
			friend_age.setText(user.birthyear);
			
			TextView sightml = (TextView) view.findViewById(R.id.sightml);
			sightml.setText(user.sightml);
			
			// Gender "1" and "2" pick the boy and girl icons. Any other value sets no image on
			// img_friends_sex.
			if (user.gender.equals("1")) {
				img_friends_sex.setImageResource(R.drawable.boy);
			}else if (user.gender.equals("2")) {
				img_friends_sex.setImageResource(R.drawable.gril);
			}

			TextView distance = (TextView) view.findViewById(R.id.distance);
			distance.setVisibility(View.INVISIBLE);
			imageLoader.DisplayImage(user.icon, icon);

		}

		/**
		 * pageSize and pageNum are ignored, so every call asks for all friends at once. For
		 * entries a, b, c the loop builds "a,b,c" with no trailing comma. An empty friends list
		 * sends an empty string.
		 */
		public PageData getPageData(int pageSize, int pageNum) {
			PageData pageData = new PageData();
			String uArr = "";
			for (int i = 0; i < Constants.getFriendsList().size(); i++) {
				if (i == Constants.getFriendsList().size() - 1) {
					uArr += Constants.getFriendsList().get(i);
				}else{
					uArr += Constants.getFriendsList().get(i)+",";
				}
			}
			pageData = service.search_friends("", uArr,"");
			Log.d("uArr", uArr);
			return pageData;
		}
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			User user = (User) helper.getPageData().getList().get(position);
			// The chosen friend's name goes into the shared Constants.currentfriend, and only the
			// icon URL is passed in the Bundle.
			Constants.currentfriend = user.name;
			Bundle bundle = new Bundle();
			bundle.putString("icon_url",user.icon);
			Utils.startActivity(JyFriendActivity.this,JyFriendsInfoActivity.class, bundle);
		}
	}

}
