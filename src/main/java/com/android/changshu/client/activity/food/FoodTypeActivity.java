/*
 * Lets the user pick a food subcategory from two pull lists and hands the choice back to the
 * screen that opened this one. The left list is filled from FoodService.QueryFoodType with parent
 * id "0". Tapping a left row stores its catid in the shared field and rebuilds the right list's
 * helper, whose ChildListListener then queries with that catid. Tapping a right row puts its catid
 * and name into the bundle, attaches it to the launching intent and finishes with RESULT_OK.
 * onCreate runs initView before initData because the listeners rely on the service and bundle that
 * initView prepares.
 */
package com.android.changshu.client.activity.food;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.adapter.FoodTypeAdapter;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.pulllist.Pull_ListView;
import com.android.changshu.client.service.FoodService;
import com.android.changshu.client.util.Utils;
import com.android.changshu.client.util.ui.ListViewHelper;
import com.android.changshu.client.util.ui.ListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 美食二级分类
 */
public class FoodTypeActivity extends BaseActivity implements View.OnClickListener {
	FoodTypeAdapter adapter;
	/**
	 * Row last highlighted in the parent list, kept so its background can be reset when a
	 * different row is tapped.
	 */
	View oldView;
	/**
	 * Category id shared by both listeners: a parent click writes it, the child query reads it as
	 * its parent id, and a child click overwrites it with the chosen result.
	 */
	String catid = "0";
	Intent intent;
	/**
	 * Extras of the launching intent, or a fresh bundle when there were none; the child click adds
	 * its result here, so any incoming extras go back to the caller as well.
	 */
	Bundle bundle;
	private Button back;
	private SharedPreferences spf;
	private String uid;
	public String leixingName;
	public int foodpoition;
	int itemSelect;
	int itemSelectNumer;
	Pull_ListView list, listchild;
	String name = "";
	/**
	 * Holds the helper created last; after initData and after every parent click it refers to the
	 * child list's helper, while the parent helper stays reachable through ListListener.helper.
	 */
	ListViewHelper lvhItemHelper;
	ArrayList<HashMap<String, Object>> perentTypeList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type);
		initView();
		initData();
	}

	private FoodService service;

	protected void initView() {
		// Registers this activity in activityMap under its class name.
		activityMap.put("FoodTypeActivity", this);
		service = new FoodService();
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		intent = this.getIntent();
		// Intent.getExtras returns null when the intent carries no extras, so a new bundle is
		// created to have somewhere to put the result.
		if (intent.getExtras() != null) {
			bundle = intent.getExtras();
		} else {
			bundle = new Bundle();
		}
	}

	protected void initData() {
		spf = this.getSharedPreferences("data", MODE_PRIVATE);
		// uid may be null when the "data" preferences have no "uid" key; it is passed unchanged to
		// every query.
		uid = spf.getString("uid", null);
		// Starting from "0" makes the first child load fall back to category "1" in
		// ChildListListener.getPageData.
		catid = "0";
		list = (Pull_ListView) findViewById(R.id.pull_list);
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.foodtypelist_item);
		lvhItemHelper.setListView(list);
		ListListener listener = new ListListener(lvhItemHelper);
		lvhItemHelper.setListener(listener);
		lvhItemHelper.bindData();

		listchild = (Pull_ListView) findViewById(R.id.pull_list_child);
		lvhItemHelper = new ListViewHelper(this);
		lvhItemHelper.setLayoutItemId(R.layout.foodtypelist_item);
		lvhItemHelper.setListView(listchild);
		ChildListListener childListener = new ChildListListener(lvhItemHelper);
		lvhItemHelper.setListener(childListener);
		lvhItemHelper.bindData();
	}

	class ListListener implements ListViewListener {
		ListViewHelper helper;

		public ListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		public PageData getPageData(int pageSize, int pageNum) {
			// Top-level categories are requested with parent id "0", and page size and number are
			// sent as strings.
			return service.QueryFoodType(uid, "0",
					"1046", String.valueOf(pageSize),
					String.valueOf(pageNum));
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> mymap = (HashMap<String, Object>) parent.getItemAtPosition(position);
			// The tapped row turns yellow and the previous one reverts to the background colour;
			// tapping the same row again leaves it yellow.
			view.setBackgroundResource(R.color.yellow);
			if (oldView != null && oldView != view) {
				oldView.setBackgroundResource(R.color.bgcolor);
			}
			oldView = view;
			// catid has to be set before bindData, since ChildListListener.getPageData reads this
			// field when the new helper loads.
			catid = mymap.get("catid").toString();
			lvhItemHelper = new ListViewHelper(FoodTypeActivity.this);
			lvhItemHelper.setLayoutItemId(R.layout.foodtypelist_item);
			lvhItemHelper.setListView(listchild);
			ChildListListener childListener = new ChildListListener(lvhItemHelper);
			lvhItemHelper.setListener(childListener);
			lvhItemHelper.bindData();
		}

		public void setItemView(View view, int position) {
			// position indexes the helper's current page list; when that list is null a toast is
			// shown and the row stays empty.
			ArrayList<HashMap<String, Object>> list = helper.getPageData().getList();
			if (list != null) {
				TextView tv = (TextView) view.findViewById(R.id.textview);
				tv.setText(list.get(position).get("name").toString());
				TextView tvcatid = (TextView) view.findViewById(R.id.textview_catid);
				tvcatid.setText(list.get(position).get("catid").toString());
			} else {
				Utils.showToast(FoodTypeActivity.this, "没有相关数据");
			}

		}
	}

	class ChildListListener implements ListViewListener {
		ListViewHelper helper;

		public ChildListListener(ListViewHelper helper) {
			this.helper = helper;
		}

		public PageData getPageData(int pageSize, int pageNum) {
			// Before any parent has been tapped, "0" is swapped for "1", so the child list opens
			// on that category's children; the swap stays in the shared field.
			if (catid.equals("0")) {
				catid = "1";
			}
			Log.i("catid", "子分类：" + catid);
			return service.QueryFoodType(uid, catid,
					"1046", String.valueOf(pageSize),
					String.valueOf(pageNum));
		}

		/**
		 * 得到item里的数据，并返回给上一个Activity
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, Object> mymap = (HashMap<String, Object>) parent.getItemAtPosition(position);
			view.setBackgroundResource(R.drawable.selector_rel_yellow_or_bg);
			catid = mymap.get("catid").toString();
			name = mymap.get("name").toString();
			// The selection is written into the original intent's extras, so the caller receives
			// catid and name along with RESULT_OK.
			bundle.putString("catid", catid);
			bundle.putString("name", name);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}

		public void setItemView(View view, int position) {
			ArrayList<HashMap<String, Object>> list = helper.getPageData().getList();
			if (list != null) {
				TextView tv = (TextView) view.findViewById(R.id.textview);
				tv.setText(list.get(position).get("name").toString());
				TextView tvcatid = (TextView) view.findViewById(R.id.textview_catid);
				tvcatid.setText(list.get(position).get("catid").toString());
			} else {
				Utils.showToast(FoodTypeActivity.this, "没有相关数据");
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back finishes without calling setResult, so the caller gets Android's default
			// cancelled result.
			this.finish();
			break;
		default:
			break;
		}
	}
}
