/*
 * Hosts four tab pages inside one screen through the activity group's local activity manager and
 * shows the unread-message count. onCreate lays out the group, starts the background message
 * service, registers MsgReceiver for MessageService.MSG_COMPLETED and opens the tab named by the
 * static state. onNewIntent reopens that tab, and each tab click swaps the page shown in body.
 * onDestroy unregisters the receiver that onCreate registered.
 */
package com.android.changshu.client.activity.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.person.PersonDataActivity;
import com.android.changshu.client.base.MyActivityGroup;
import com.android.changshu.client.config.Constants;

/**
 * 交友首页: 附近的人、好友、消息和个人资料四个页签, 所选页签的页面显示在 body 中.
 */
public class JyIndexActivity extends MyActivityGroup implements View.OnClickListener {
	/** 打开时显示的页签: "0" 附近的人, "1" 好友, "2" 消息, 由启动者设置 */
	public static String state = "0";
	/** 各页签的页面, 与页签序号对应 */
	private static final Class<?>[] TABS = { JyNearActivity.class, JyFriendActivity.class,
			JyMsgActivity.class, PersonDataActivity.class };
	LinearLayout body;
	ImageView iv_main_page, iv_address_book, iv_calendar, iv_set_up;
	TextView msg_count;
	private MsgReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.layout_index_main);
		// 后台接收消息
		startService(IMApplication.getMsgService());
		msgReceiver = new MsgReceiver();
		registerReceiver(msgReceiver, new IntentFilter(MessageService.MSG_COMPLETED));
		// state must be a digit string from 0 to 3. Any other value fails in parseInt or in the
		// TABS lookup.
		showTab(Integer.parseInt(state));
	}

	@Override
	protected void setupView() {
		body = (LinearLayout) findViewById(R.id.body);
		iv_main_page = (ImageView) findViewById(R.id.iv_main_page);
		iv_address_book = (ImageView) findViewById(R.id.iv_address_book);
		iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
		iv_set_up = (ImageView) findViewById(R.id.iv_set_up);
		msg_count = (TextView) findViewById(R.id.msg_count);
		findViewById(R.id.rl_main_page).setOnClickListener(this);
		findViewById(R.id.rl_address_book).setOnClickListener(this);
		findViewById(R.id.rl_calendar).setOnClickListener(this);
		findViewById(R.id.rl_set_up).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// state is read again here, so a caller can set it and bring this existing screen forward
		// on a chosen tab.
		showTab(Integer.parseInt(state));
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMsgCount();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main_page:
			showTab(0);
			break;
		case R.id.rl_address_book:
			showTab(1);
			break;
		case R.id.rl_calendar:
			showTab(2);
			break;
		case R.id.rl_set_up:
			showTab(3);
			break;
		}
	}

	/** 在 body 中重新打开该页签的页面 */
	private void showTab(int index) {
		setIndexBackground(index);
		// The class name is the page id, so each tab keeps a single page in the manager. CLEAR_TOP
		// makes the manager restart that page, so a tab reloads every time it is shown.
		Intent intent = new Intent(this, TABS[index]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View page = getLocalActivityManager().startActivity(TABS[index].getSimpleName(), intent).getDecorView();
		// The old page view is removed first, so body only ever holds the current tab's page.
		body.removeAllViews();
		body.addView(page, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	@Override
	protected void setIndexBackground(int index) {
		iv_main_page.setImageResource(index == 0 ? R.drawable.nearby_checked : R.drawable.nearby);
		iv_address_book.setImageResource(index == 1 ? R.drawable.myfriends_checked : R.drawable.myfriends);
		iv_calendar.setImageResource(index == 2 ? R.drawable.msg_checked : R.drawable.msg);
		iv_set_up.setImageResource(index == 3 ? R.drawable.data_checked : R.drawable.data);
	}

	/** 未读消息数 */
	private void showMsgCount() {
		msg_count.setText(String.valueOf(Constants.msg_Count));
		// The badge is hidden at zero or below. It is refreshed on resume and on each
		// MSG_COMPLETED broadcast.
		msg_count.setVisibility(Constants.msg_Count > 0 ? View.VISIBLE : View.GONE);
	}

	class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMsgCount();
		}
	}
}
