/*
 * Shows the profile of the friend in Constants.currentfriend and acts on it. loadInfo fetches the
 * profile and blacklist state on a thread and posts LOAD_INFO. The follow and blacklist buttons
 * each run their call on a thread and post FOCUS or BLACKLIST, with arg1 set to 1 on success. The
 * single handler updates the views on the main thread. The blacklist button reads isBlack to
 * choose between adding and removing, so it relies on LOAD_INFO having run first.
 */
package com.android.changshu.client.activity.friends;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.config.Global;
import com.android.changshu.client.model.User;
import com.android.changshu.client.service.PersonService;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.Utils;

/**
 * 好友资料: Constants.currentfriend 的资料, 可发消息、关注(加为聊天好友)、加入或移出黑名单.
 */
public class JyFriendsInfoActivity extends BaseActivity implements View.OnClickListener {
	PersonService service = new PersonService();
	ImageLoader imageLoader = new ImageLoader(this);
	User user = new User();
	/** 该好友是否在黑名单中 */
	boolean isBlack;
	Button back, friends_send_msg, friend_add_focus, friend_hidden;
	ImageView friend_info_icon;
	TextView username, gender, birthyear, interest, sightml;

	protected static final int LOAD_INFO = 0;
	protected static final int FOCUS = 1;
	protected static final int BLACKLIST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jy_friend_info);
		initView();
		loadInfo();
	}

	@Override
	protected void initView() {
		back = (Button) findViewById(R.id.back);
		friends_send_msg = (Button) findViewById(R.id.friends_send_msg);
		friend_add_focus = (Button) findViewById(R.id.friend_add_focus);
		friend_hidden = (Button) findViewById(R.id.friend_hidden);
		friend_info_icon = (ImageView) findViewById(R.id.friend_info_icon);
		username = (TextView) findViewById(R.id.username);
		gender = (TextView) findViewById(R.id.gender);
		birthyear = (TextView) findViewById(R.id.birthyear);
		interest = (TextView) findViewById(R.id.interest);
		sightml = (TextView) findViewById(R.id.sightml);
		back.setOnClickListener(this);
		friends_send_msg.setOnClickListener(this);
		friend_add_focus.setOnClickListener(this);
		friend_hidden.setOnClickListener(this);
	}

	/** 读取好友资料和黑名单状态 */
	public void loadInfo() {
		Utils.showProgressDialog(this, R.string.please_wait, R.string.loading_data);
		new Thread() {
			public void run() {
				// Both results are written to fields before the message is sent, so the handler
				// reads them only after the thread has finished with them.
				user = service.load_friendsInfo(Global.uid, Constants.currentfriend);
				isBlack = IMutil.isFromBlackList(Constants.currentfriend);
				handler.sendEmptyMessage(LOAD_INFO);
			}
		}.start();
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INFO:
				Utils.dismissProgressDialog();
				username.setText(user.name);
				// Gender code 1 shows 男, 2 shows 女, and any other value shows blank.
				gender.setText("1".equals(user.gender) ? "男" : "2".equals(user.gender) ? "女" : "");
				birthyear.setText(user.birthyear);
				interest.setText(user.interest);
				sightml.setText(user.sightml);
				// 从聊天页进入时没有头像地址, 用资料中的头像
				String icon = getIntent().getStringExtra("icon_url");
				imageLoader.DisplayImage(icon != null ? icon : user.icon, friend_info_icon);
				friend_hidden.setText(isBlack ? "移出黑名单" : "加入黑名单");
				break;
			case FOCUS:
				Utils.showToast(JyFriendsInfoActivity.this, msg.arg1 == 1 ? "关注成功" : "关注失败");
				break;
			case BLACKLIST:
				if (msg.arg1 == 1) {
					// The state flips only on success, so the button text and later taps stay in
					// step with the server.
					isBlack = !isBlack;
					friend_hidden.setText(isBlack ? "移出黑名单" : "加入黑名单");
					Utils.showToast(JyFriendsInfoActivity.this, isBlack ? "已加入黑名单" : "已移出黑名单");
				} else {
					Utils.showToast(JyFriendsInfoActivity.this, "操作失败");
				}
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.friends_send_msg:
			Utils.startActivity(this, JyTakeMsgActivity.class);
			break;
		case R.id.friend_add_focus:
			// 关注: 加入聊天服务器上的好友名单
			new Thread() {
				public void run() {
					// A message from obtainMessage starts with arg1 at 0, so any exception below
					// leaves it reporting failure.
					Message msg = handler.obtainMessage(FOCUS);
					try {
						Constants.getConnection().getRoster()
								.createEntry(Constants.currentfriend + "@chat.example", Constants.currentfriend, null);
						msg.arg1 = 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
			break;
		case R.id.friend_hidden:
			new Thread() {
				public void run() {
					// This uses user.uid from the loaded profile, not Constants.currentfriend, so
					// the profile must have loaded before this runs.
					boolean isSucc = isBlack ? service.delete_blackList(Global.uid, user.uid)
							: service.add_blackList(Global.uid, user.uid);
					handler.sendMessage(handler.obtainMessage(BLACKLIST, isSucc ? 1 : 0, 0));
				}
			}.start();
			break;
		}
	}
}
