/*
 * Shows the forum entry screen: a back button, six image buttons that each open one forum section
 * or the saved-collection screen, and a paged list of adverts. onCreate inflates the layout and
 * calls initControl, which wires up every control. The uid read from the "data" preferences at
 * that point is reused by the list listener for every page fetch and for the detail-screen bundle.
 * ListListener plugs into ListViewHelper: it fetches each page from FoodService, fills each row
 * with the item's aid and name, and opens AdvertDetailActivity for a tapped row.
 */
package com.android.changshu.client.activity.bbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.food.AdvertDetailActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexBBSActivity extends BaseActivity implements OnClickListener {

	private Button back;
	private ImageView img_help;
	private ImageView img_interaction;
	private ImageView img_jobRecruitment;
	private ImageView classifySupply;
	private ImageView liveHouse;
	private ImageView mycollection;
	FoodService service = new FoodService();
	private String uid;
	private SharedPreferences spf_user;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_bbs);
		initControl();
	}

	// 初始化组件
	public void initControl() {
		// Finishes any earlier instance registered under the same key before registering this one,
		// so an older copy of this screen is closed rather than left running beneath the new one.
		if (activityMap.get("IndexBBSActivity") != null) {
			activityMap.get("IndexBBSActivity").finish();
		}
		activityMap.put("IndexBBSActivity", this);

		// uid is read only once, here; a login made later while this screen stays open is not seen
		// by ListListener, which keeps using this value.
		spf_user = getSharedPreferences("data", Context.MODE_PRIVATE);
		uid = spf_user.getString("uid", null);

		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);

		img_interaction = (ImageView) findViewById(R.id.imgBtn_interaction);
		img_interaction.setOnClickListener(this);

		img_help = (ImageView) findViewById(R.id.imgBtn_help);
		img_help.setOnClickListener(this);

		img_jobRecruitment = (ImageView) findViewById(R.id.imgBtn_jobrecruitment);
		img_jobRecruitment.setOnClickListener(this);

		classifySupply = (ImageView) findViewById(R.id.imgBtn_classifysupply);
		classifySupply.setOnClickListener(this);

		liveHouse = (ImageView) findViewById(R.id.imgBtn_livehouse);
		liveHouse.setOnClickListener(this);

		mycollection = (ImageView) findViewById(R.id.imgBtn_mycollection);
		mycollection.setOnClickListener(this);

		// The helper gets the row layout, the list view and then the listener, and bindData is
		// called last, once all of them are set.
		lv = (ListView) findViewById(R.id.lv_bbs_action);
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.action_item);
		lvhItemHelper.setListView(lv);
		lvhItemHelper.setListener(new ListListener(lvhItemHelper));
		lvhItemHelper.bindData();
	}

	@Override
	public void onClick(View v) {
		// Each case opens one screen through Utils.startActivity without finishing this one; back
		// starts IndexActivity rather than closing this screen.
		switch (v.getId()) {
		case R.id.btn_back:
			Utils.startActivity(this, IndexActivity.class);
			break;
		case R.id.imgBtn_interaction:
			Utils.startActivity(this, InteractionActivity.class);
			break;
		case R.id.imgBtn_help:
			Utils.startActivity(this, HelpActivity.class);
			break;
		case R.id.imgBtn_jobrecruitment:
			Utils.startActivity(this, JobRecruitmentActivity.class);
			break;
		case R.id.imgBtn_classifysupply:
			Utils.startActivity(this, ClassifySupplyActivity.class);
			break;
		case R.id.imgBtn_livehouse:
			Utils.startActivity(this, LiveHouseActivity.class);
			break;
		case R.id.imgBtn_mycollection:
			Utils.startActivity(this, MyBBScollectionActivity.class);
			break;
		}

	}

	@Override
	protected void initView() {

	}

	/**
	 * Both are set in initControl; the helper is also held by ListListener, which reads the
	 * current page back from it.
	 */
	ListView lv;
	ListViewHelper lvhItemHelper;

	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		@Override
		public PageData getPageData(int pageSize, int pageNum) {
			// Pages are requested with the stored uid (null when no login was saved), the fixed
			// value "1", and the page size and number converted to strings.
			return service.getAdvertList(uid, "1",
					String.valueOf(pageSize), String.valueOf(pageNum));
		}

		@Override
		public void setItemView(View view, int position) {
			// Rows are filled by position from the helper's current page list; a null list shows a
			// toast and leaves the row's text views unset.
			ArrayList<HashMap<String, Object>> list = helper.getPageData()
					.getList();
			if (list != null) {
				TextView tv_aid = (TextView) view.findViewById(R.id.item_aid);
				tv_aid.setText(list.get(position).get("aid").toString());
				TextView tv_name = (TextView) view
						.findViewById(R.id.item_actionname);
				tv_name.setText(list.get(position).get("name").toString());
			} else
				Utils.showToast(IndexBBSActivity.this, "没有相关数据");
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Passes the stored uid and the tapped row's aid to the detail screen; the list is
			// read from the helper the same way as in setItemView.
			ArrayList<HashMap<String, Object>> list = helper.getPageData()
					.getList();
			Bundle bundler = new Bundle();
			bundler.putString("uid", uid);
			bundler.putString("aid", list.get(position).get("aid").toString());

			Utils.startActivity(IndexBBSActivity.this,
					AdvertDetailActivity.class, bundler);
		}
	}

}
