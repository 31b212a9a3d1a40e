/*
 * Shows a paged list of posts from BBSService.queryPostsList for the fixed fid "37", under the
 * title set in initControl. A ListViewHelper, created only when Utils.checkNetWork passes, asks
 * ListListener for pages and row views. Each row shows an avatar, author, date, subject, a
 * shortened message, an optional attachment thumbnail, and share and reply counts. Tapping a row
 * opens PostDetailActivity and the thumbnail opens BigImageActivity. The forward and discuss icons
 * open ForwardActivity and DiscussListActivity for a logged-in user and send guests to
 * LoginActivity. Those three screens receive the row's tid and "HelpActivity" as the "activity"
 * extra.
 */
package com.android.changshu.client.activity.bbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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

/**
 * 求助 listview list<String,Object>
 */
public class HelpActivity extends BaseActivity implements
		View.OnClickListener {
	ListView lv;
	SharedPreferences spf;
	String uid;
	ListViewHelper lvhItemHelper;
	/* 申明一个自定义的数据服务类 */
	BBSService service = new BBSService();
	private Button back;
	/**
	 * Two loaders: loadImageZ draws attachment thumbnails and imageLoader draws avatars.
	 */
	LoadImageZ loadImageZ = new LoadImageZ(this);
	ImageLoader imageLoader = new ImageLoader(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postlist);
		initControl();
	}

	private void initControl() {
		activityMap.put("HelpActivity", this);
		spf = getSharedPreferences("data", MODE_PRIVATE);
		uid = spf.getString("uid", null);
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		// 设置title标题
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("求助");
		lv = (ListView) findViewById(R.id.lv_post);
		lv.setSelector(R.drawable.hide_yellow);
		// 创建一个调用 ListViewHelper 的类
		if (!Utils.checkNetWork(this)) {
			Toast.makeText(HelpActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			lvhItemHelper = new ListViewHelper(this);
			lvhItemHelper.setLayoutItemId(R.layout.postlist_item);
			// 设置 ListViewHelper 的ListView
			lvhItemHelper.setListView(lv);
			// 设置实现 ListViewListener 接口的监听类
			ListListener listener = new ListListener(lvhItemHelper);
			// 为 ListViewHelper 设置监听类
			lvhItemHelper.setListener(listener);
			// 绑定数据
			lvhItemHelper.bindData();
		}
		// 跳转到发帖界面
		Button img_sendposts = (Button) findViewById(R.id.img_re_sendPosts);
		img_sendposts.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back finishes any PostDetailActivity or SendPostActivity still registered in
			// activityMap, along with this screen.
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
			if ("".equals(uid) || uid == null) {
				Utils.showToast(
						HelpActivity.this,
						"您还没有登录，不能进行此操作，请先登录！");
				Utils.startActivity(this, LoginActivity.class);
				break;
			}
			// Send-post extras: the same fid "37" the list is queried with, a display name, and
			// this screen's name as the origin.
			Bundle b = new Bundle();
			b.putString("fid", "37");
			b.putString("name", "求助");
			// 标识是从哪个界面跳转过去的
			b.putString("activity", "HelpActivity");
			Utils.startActivity(this, SendPostActivity.class, b);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
	}

	/**
	 * 实现 ListViewListener 接口，为 ListViewHelper 提供分页数据（PageData）并为列表项赋值。
	 */
	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			// 调用service中的方法 返回结果
			String uid = "", fid = "37", typeid = "";
			return service.queryPostsList(uid, fid, typeid, "",
					String.valueOf(1061),
					String.valueOf(pageSize), String.valueOf(pageNum));
		}

		// Item 点击监听事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getItemAtPosition returns the row's HashMap from the adapter; its "tid" entry must
			// be present or toString throws.
			ListView listview = (ListView) parent;
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) listview
					.getItemAtPosition(position);
			Bundle b = new Bundle();
			b.putString("activity", "HelpActivity");
			b.putString("tid", map.get("tid").toString());
			b.putString("title", "求助");
			Utils.startActivity(HelpActivity.this, PostDetailActivity.class, b);
		}

		// listItem 中组件的赋值
		@SuppressWarnings("unchecked")
		@Override
		public void setItemView(View view, int position) {
			final HashMap<String, Object> map = (HashMap<String, Object>) helper
					.getPageData().getList().get(position);
			ImageView img_avatar = (ImageView) view
					.findViewById(R.id.img_re_avatar);
			TextView tv_username = (TextView) view
					.findViewById(R.id.tv_re_username);
			TextView tv_dateline = (TextView) view
					.findViewById(R.id.tv_re_dateline);
			TextView tv_discuss = (TextView) view
					.findViewById(R.id.tv_re_discuss);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_re_title);
			TextView tv_message = (TextView) view
					.findViewById(R.id.tv_re_message);
			ImageView img = (ImageView) view.findViewById(R.id.img_re_attach);
			TextView tv_sharetimes = (TextView) view
					.findViewById(R.id.tv_re_sharetimes);
			
			if (map != null) {
				// A missing avatar falls back to the touxiang drawable, set as the background,
				// instead of loading a URL.
				if(map.get("avatar")!=null){
					imageLoader.DisplayImage(map.get("avatar").toString(), img_avatar);
				}else{
					img_avatar.setBackgroundResource(R.drawable.touxiang);
				}
				tv_username.setText(map.get("username").toString());
				tv_dateline.setText(map.get("dateline").toString());
				tv_title.setText(map.get("subject").toString());
				String message;
				// The same 80-character cut as in the forward handler below: a message of 81
				// characters keeps 80 of them and gains "...", 83 in all.
				if (map.get("message").toString().length() > 80) {
					message = map.get("message").toString().substring(0, 80)
							.concat("...");
				} else
					message = map.get("message").toString();
				tv_message.setText(message);
				// An "attach" value of "0" hides the thumbnail; any other value is loaded as the
				// thumbnail, and tapping it opens "bigattach" full size.
				if (!map.get("attach").toString().equals("0")) {
					img.setVisibility(View.VISIBLE);
					loadImageZ.DisplayImage(map.get("attach").toString(), img);
					// 点击小图显示大图
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							// The listener captures this row's final map, so each thumbnail opens
							// its own bigattach URL.
							b.putString("url", map.get("bigattach").toString());
							Utils.startActivity(HelpActivity.this,
									BigImageActivity.class, b);

						}
					});
				} else {
					img.setVisibility(View.GONE);
				}
				tv_sharetimes.setText(map.get("sharetimes").toString());
				tv_discuss.setText(map.get("replies").toString());
				ImageView img_forward = (ImageView) view
						.findViewById(R.id.img_re_forward);
				img_forward.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Re-reads uid on every tap and stores it in the activity field; a null or
						// empty value sends the user to LoginActivity.
						uid = spf.getString("uid", null);
						if ("".equals(uid) || uid == null) {
							Utils.showToast(
									HelpActivity.this,
									"您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(HelpActivity.this,
									LoginActivity.class);
							return;
						}
						Bundle b = new Bundle();
						b.putString("uid", uid);
						b.putString("activity", "HelpActivity");
						String message;
						// ForwardActivity gets the cut message, not the full text, along with uid
						// and tid.
						if (map.get("message").toString().length() > 80) {
							message = map.get("message").toString()
									.substring(0, 80).concat("...");
						} else
							message = map.get("message").toString();
						b.putString("message", message);
						b.putString("tid", map.get("tid").toString());
						Utils.startActivity(HelpActivity.this,
								ForwardActivity.class, b);
					}
				});
				ImageView img_discuss = (ImageView) view
						.findViewById(R.id.img_re_discuss);
				img_discuss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uid = spf.getString("uid", null);
						if ("".equals(uid) || uid == null) {
							Utils.showToast(
									HelpActivity.this,
									"您还没有登录，不能进行此操作，请先登录！");
							Utils.startActivity(HelpActivity.this,
									LoginActivity.class);
							return;
						}
						Bundle b = new Bundle();
						b.putString("activity", "HelpActivity");
						// Only tid and the origin name are sent; DiscussListActivity reads the uid
						// from preferences itself.
						b.putString("tid", map.get("tid").toString());
						Utils.startActivity(HelpActivity.this,
								DiscussListActivity.class, b);
					}
				});
			} else {
				// A null row leaves the views untouched and only shows a no-data toast.
				Utils.showToast(HelpActivity.this, "没有相关数据");
			}
		}
	}
}
