/*
 * Shows one forum board as a paged post list with a send-post button, plus per-row buttons to
 * forward, comment on or enlarge a post. initControl registers the screen and reads the saved uid.
 * Only when the network check passes does it build a ListViewHelper whose ListListener fetches
 * pages from BBSService, fills each row from its post map and opens PostDetailActivity for a
 * tapped row. The uid field is shared by the list fetch and every click handler. Handlers that
 * need a login re-read it from the "data" preferences and send the user to LoginActivity when it
 * is empty or missing.
 */
package com.android.changshu.client.activity.bbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.HashMap;

public class InteractionActivity extends BaseActivity implements
		OnClickListener {
	private Button back;
	BBSService service = new BBSService();
	/**
	 * loadImageZ fills the attachment thumbnails and imageLoader fills the avatars in each row.
	 */
	LoadImageZ loadImageZ = new LoadImageZ(this);
	ImageLoader imageLoader = new ImageLoader(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postlist);
		initControl();
	}

	// 初始化组件
	private void initControl() {
		// Registers without finishing an earlier instance, so a newer copy replaces the map entry
		// while the older one keeps running.
		activityMap.put("InteractionActivity", this);
		spf = getSharedPreferences("data", Context.MODE_PRIVATE);
		uid = spf.getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("互动虞城");

		lv = (ListView) findViewById(R.id.lv_post);
		lv.setSelector(R.drawable.hide_yellow);

		// Without network no helper is created, so lvhItemHelper stays null and the list stays
		// empty; the send button below is wired in both cases.
		if (!Utils.checkNetWork(this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.postlist_item);
			lvhItemHelper.setListView(lv);
			ListListener listener = new ListListener(lvhItemHelper);
			lvhItemHelper.setListener(listener);
			lvhItemHelper.bindData();
		}

		Button img_sendposts = (Button) findViewById(R.id.img_re_sendPosts);
		img_sendposts.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the post-detail and send-post screens if they are registered in the shared
		// map, then closes this screen.
		case R.id.btn_back:
			if (activityMap.get("PostDetailActivity") != null) {
				activityMap.get("PostDetailActivity").finish();
			}
			if (activityMap.get("SendPostActivity") != null) {
				activityMap.get("SendPostActivity").finish();
			}
			finish();
			break;
		case R.id.img_re_sendPosts:
			uid = spf.getString("uid", null);

			// 发表帖子之前先判断有没有登录
			if (("".equals(uid) || uid == null)) {
				// An empty or missing uid counts as not logged in; because equals is called on the
				// literal, a null uid raises no exception before the null test.
				Utils.showToast(this, "您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(this, LoginActivity.class);
			} else {
				// The bundle tells SendPostActivity which board to post to (the same "2" that
				// getPageData fetches), the board title, and which screen started it.
				Bundle b = new Bundle();
				b.putString("fid", "2");
				b.putString("name", "互动虞城");
				b.putString("activity", "InteractionActivity");
				Utils.startActivity(this, SendPostActivity.class, b);
			}
			break;
		}
	}

	ListView lv;
	ListViewHelper lvhItemHelper;
	SharedPreferences spf;
	String uid;

	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {

			// Fetches with board "2", an empty typeid, an empty fourth argument and the fixed
			// "1061". uid is the field value, so it is null when no login is saved and changes
			// after any click handler re-reads it.
			String fid = "2";
			String typeid = "";
			return service.queryPostsList(uid, fid, typeid, "",
					String.valueOf(1061), String.valueOf(pageSize),
					String.valueOf(pageNum));
		}

		@Override
		public void setItemView(View view, int position) {
			// The post map comes from the helper's current page by position; every key read below
			// except avatar is turned into text with toString, so each one must be present.
			final HashMap<String, Object> map = (HashMap<String, Object>) helper.getPageData().getList()
					.get(position);

			ImageView img_avatar = (ImageView) view
					.findViewById(R.id.img_re_avatar);
			TextView tv_username = (TextView) view
					.findViewById(R.id.tv_re_username);
			TextView tv_dateline = (TextView) view
					.findViewById(R.id.tv_re_dateline);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_re_title);
			TextView tv_message = (TextView) view
					.findViewById(R.id.tv_re_message);
			ImageView img = (ImageView) view.findViewById(R.id.img_re_attach);

			TextView tv_sharetimes = (TextView) view
					.findViewById(R.id.tv_re_sharetimes);
			TextView tv_discuss = (TextView) view
					.findViewById(R.id.tv_re_discuss);

			if (map != null) {
				// A missing avatar shows the default drawable as the view's background instead of
				// loading an image.
				if (map.get("avatar") != null) {
					Log.i("touxiang", map.get("avatar").toString());
					imageLoader.DisplayImage(map.get("avatar").toString(),
							img_avatar);
				} else {
					img_avatar.setBackgroundResource(R.drawable.touxiang);
				}

				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("dateline").toString());
				tv_title.setText(map.get("subject").toString());

				String message;
				// Messages over 80 characters are cut to the first 80 plus "...": a 100-character
				// message shows as 83 characters, while one of exactly 80 is shown whole.
				if (map.get("message").toString().length() > 80) {
					message = map.get("message").toString()
							.substring(0, 80).concat("...");
				} else {
					message = map.get("message").toString();
				}

				tv_message.setText(message);
				// An attach value of "0" hides the thumbnail; any other value is loaded as the
				// thumbnail, and tapping it opens BigImageActivity with bigattach as the url.
				if (!"0".equals(map.get("attach").toString())) {
					Log.i("attach", map.get("attach").toString() + "附件小");
					Log.i("attach", map.get("bigattach").toString() + "附件大");
					img.setVisibility(View.VISIBLE);
					loadImageZ.DisplayImage(map.get("attach").toString(), img);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putString("url", map.get("bigattach").toString());
							Utils.startActivity(InteractionActivity.this,
									BigImageActivity.class, b);

						}
					});
				} else {
					img.setVisibility(View.GONE);
				}
				tv_sharetimes.setText(map.get("sharetimes").toString());
				tv_discuss.setText(map.get("replies").toString());

				// 设置帖子的“转发”
				ImageView img_forward = (ImageView) view
						.findViewById(R.id.img_re_forward);
				img_forward.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Re-read so that a login made after the list loaded counts.
						uid = spf.getString("uid", null);
						if ("".equals(uid) || uid == null) {
							Utils.showToast(InteractionActivity.this,
									"您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(InteractionActivity.this,
									LoginActivity.class);

						} else {
							// Builds the forward bundle from the re-read uid, this screen's name,
							// the message cut by the same 80-character rule used for the row, and
							// the post's tid.
							String message;
							Bundle b = new Bundle();
							b.putString("uid", uid);
							b.putString("activity", "InteractionActivity");
							if (map.get("message").toString().length() > 80) {
								message = map.get("message").toString()
										.substring(0, 80).concat("...");
								b.putString("message", message);
							} else {
								message = map.get("message").toString();
								b.putString("message", message);
							}
							b.putString("tid", map.get("tid").toString());
							Utils.startActivity(InteractionActivity.this,
									ForwardActivity.class, b);

						}

					}
				});
				// 设置“评论”
				ImageView img_discuss = (ImageView) view
						.findViewById(R.id.img_re_discuss);
				img_discuss.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 跳转到评论列表页面
						uid = spf.getString("uid", null);
						if ("".equals(uid) || uid == null) {
							Utils.showToast(InteractionActivity.this,
									"您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(InteractionActivity.this,
									LoginActivity.class);
						} else {
							// The login check only gates navigation: the bundle carries the screen
							// name and tid but not the uid.
							Bundle b = new Bundle();
							b.putString("activity", "InteractionActivity");
							b.putString("tid", map.get("tid").toString());
							Utils.startActivity(InteractionActivity.this,
									DiscussListActivity.class, b);
						}
					}
				});
			} else {
				Utils.showToast(InteractionActivity.this, "没有相关数据");
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The cast assumes the adapter's item at each position is the post's HashMap; the tap
			// opens PostDetailActivity with its tid and the board title, started from a newly
			// created thread.
			ListView listview = (ListView) parent;
			final HashMap<String, Object> map = (HashMap<String, Object>) listview
					.getItemAtPosition(position);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bundle b = new Bundle();
					b.putString("activity", "InteractionActivity");
					b.putString("tid", map.get("tid").toString());
					b.putString("title", "互动虞城");
					Utils.startActivity(InteractionActivity.this,
							PostDetailActivity.class, b);
				}
			}).start();

		}
	}

	@Override
	protected void initView() {

	}

}
