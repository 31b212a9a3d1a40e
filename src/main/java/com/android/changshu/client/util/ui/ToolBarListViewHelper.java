/*
 * Loads a ListView in pages of 10 rows much as ListViewHelper does: tasks ask the ListViewListener
 * for a page and report through one shared listener, onSuccess builds or rebinds the adapter, and
 * a footer with scroll-triggered loading stays while records remain. The adapter differs: position
 * 0 is drawn as a post-detail header from the first list element, read as a HashMap, with images
 * fetched by the ImageLoader and LoadImageZ made in the constructor. Other rows use layoutItemId
 * filled by the listener, and getView inflates a fresh view on every call.
 */
package com.android.changshu.client.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.bbs.BigImageActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.app.task.GenericTask;
import com.android.changshu.client.app.task.TaskAdapter;
import com.android.changshu.client.app.task.TaskListener;
import com.android.changshu.client.app.task.TaskParams;
import com.android.changshu.client.app.task.TaskResult;
import com.android.changshu.client.util.ImageLoader;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;

import java.util.HashMap;

/**
 * 对于实现了自定义ListView的列表类，可以用该方法快速满足ListView的基本需求
 * 
 */
public class ToolBarListViewHelper implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Fetches the header's attachment thumbnail; imageLoader fetches the avatar.
	 */
	LoadImageZ loadImageZ;
	ImageLoader imageLoader;
	public Activity activity;

	protected ListView listView;

	protected ListViewListener listener;

	/**
	 * Null until the first successful load; that null is how onSuccess tells the first page from
	 * later ones.
	 */
	protected ListViewAdapter adapter;
	/**
	 * Rows loaded so far with their total record count; element 0 of its list feeds the header
	 * row.
	 */
	protected PageData pageData;
	/**
	 * Page size sent to the listener.
	 */
	protected int pageSize = 10;
	/**
	 * Next 1-based page to request, raised by one after each non-null page and reset to 1 by both
	 * refresh methods.
	 */
	public int pageNum = 1;

	public int firstItem = 1;

	private GenericTask loadMoreTask;
	private GenericTask initBaseTask;

	protected LinearLayout loadingLayout;
	protected ProgressBar progressBar;
	protected View viewPageBar;
	/**
	 * True while loadingLayout is a footer; decides which end-of-list test onScrollStateChanged
	 * applies.
	 */
	public boolean isAddFoot = false;

	public boolean isOne = true;

	protected int layoutItemId;

	protected int lastItem = 1;
	
	public ToolBarListViewHelper(Activity activity) {
		this.activity = activity;
		loadImageZ = new LoadImageZ(this.activity);
		imageLoader = new ImageLoader(this.activity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;

		this.listView.setCacheColorHint(Color.TRANSPARENT);
	}

	public void setLayoutItemId(int layoutItemId) {
		this.layoutItemId = layoutItemId;
	}

	public PageData getPageData() {
		return pageData;
	}

	public void setPageData(PageData pageData) {
		this.pageData = pageData;
	}

	public void setListener(ListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 请求数据开始
	 */
	protected void onLoadBegin() {
		Utils.showProgressDialog(activity, "", "数据加载中..");
	}

	/**
	 * 请求数据成功
	 */
	protected void onSuccess() {
		if (pageData != null) {
			pageData.getList().size();
			if (adapter == null) {
				adapter = new ListViewAdapter(pageData);
				// E.g. 10 rows of 25 records gets the footer and scroll listener, added before
				// setAdapter; a first page holding every record gets neither.
				if (adapter.getCount() < pageData.getRecordCount()) {
					this.initSearchControl();
				}
				listView.setOnItemClickListener(this);
				listView.setAdapter(adapter);
			} else {
				// The adapter still holds the rows before this page: its last row is selected again
				// after setAdapter.
				int last = adapter.getCount() - 1;
				adapter.bindData(pageData);
				listView.setAdapter(adapter);
				listView.setSelection(last);
				// When the rows reach the record count, e.g. 25 of 25, the footer is removed and
				// the no-footer scroll test applies from then on.
				if (adapter.getCount() >= pageData.getRecordCount()) {
					listView.removeFooterView(loadingLayout);
					isAddFoot = false;
				}
			}
		}
		Utils.dismissProgressDialog();
	}

	/**
	 * 请求数据失败
	 */
	protected void onFailure() {
		Utils.dismissProgressDialog();
		Utils.showToast(activity, "数据加载失败");
	}

	// 加载更多
	protected void doLoadMore() {
		// Skipped while an earlier load-more task is RUNNING, so idle events repeated at the
		// bottom start only one load.
		if (loadMoreTask == null || loadMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadMoreTask = new loadTask();
			loadMoreTask.setListener(loadMoreTaskListener);
			loadMoreTask.execute();
		}
	}

	// 加载列表基础数据
	protected void doInitBaseData() {
		if (initBaseTask == null || initBaseTask.getStatus() != AsyncTask.Status.RUNNING) {
			initBaseTask = new initBaseDataTask();
			initBaseTask.setListener(loadMoreTaskListener);
			initBaseTask.execute();
		}
	}

	/**
	 * Adds a centered footer around an empty horizontal layout unless one is attached, and in
	 * either case registers the list for a context menu and this helper as its scroll listener.
	 */
	public void initSearchControl() {
		LinearLayout searchLayout = new LinearLayout(activity);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);

		loadingLayout = new LinearLayout(activity);
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		if (!isAddFoot) {
			listView.addFooterView(loadingLayout);
			isAddFoot = true;
			activity.registerForContextMenu(listView);

			listView.setOnScrollListener(this);
		} else {
			activity.registerForContextMenu(listView);

			listView.setOnScrollListener(this);
		}

	}

	public void bindData() {
		doInitBaseData();
	}

	public void refreshData() {
		// Clears the list the adapter shares in place, then reloads page 1, whose result replaces
		// pageData.
		pageData.getList().removeAll(pageData.getList());
		pageNum = 1;
		this.doInitBaseData();
	}

	public void refreshInitData() {
		pageData.getList().removeAll(pageData.getList());
		pageNum = 1;
		firstItem = 1;
		isOne = true;
		lastItem = 1;
		this.doInitBaseData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onItemClick(parent, view, position, id);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		Log.d("firstVisibleItem", firstVisibleItem + "");
		firstItem = firstVisibleItem;
		Log.d("visibleItemCount", visibleItemCount + "");
		// E.g. first visible 5 and 6 visible gives lastItem 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("listView", "onScrollStateChanged");
		Log.d("lastItem", lastItem + "");
		Log.d("getListsize()", pageData.getList().size() + "");
		Log.d("getRecordCount()", pageData.getRecordCount() + "");
		Log.d("state()", scrollState + "");
		Log.d("SCROLL_STATE_IDLE()", "0");
		Log.d("isAddFoot()", isAddFoot + "");
		// The footer takes position size, so with 10 rows lastItem 10 means the footer is shown; a
		// load starts if fewer rows than the record count are loaded and scrolling is idle.
		if (isAddFoot) {
			if (lastItem == pageData.getList().size() && pageData.getList().size() < pageData.getRecordCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 当滑到底部时自动加载
				this.doLoadMore();
			}
		} else {

			// With no footer the last row is at size - 1, so lastItem + 1 is compared.
			if ((lastItem + 1) == pageData.getList().size() && pageData.getList().size() < pageData.getRecordCount()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 当滑到底部时自动加载
				this.doLoadMore();
			}
		}

	}

	// 加载列表基础数据
	private class initBaseDataTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			if (listener != null) {
				// E.g. (10, 1) on the first load; the page replaces pageData and any rows held
				// before.
				PageData data = listener.getPageData(pageSize, pageNum);
				if (data == null) {
					return TaskResult.FAILED;
				} else {
					pageData = data;
					pageNum++;
				}
			}
			// Without a listener nothing is fetched yet OK is returned, so onSuccess rebinds the
			// current pageData.
			return TaskResult.OK;
		}
	}

	private class loadTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			if (listener != null) {
				// Requests the page after the last loaded one, e.g. (10, 2) once the first page is
				// in.
				PageData data = listener.getPageData(pageSize, pageNum);
				if (data == null) {
					return TaskResult.FAILED;
				} else {
					// Puts the rows loaded so far in front of the new page and makes it the page
					// data, with the latest page's record count; the adapter gets it in onSuccess,
					// on the UI thread.
					data.getList().addAll(0, pageData.getList());
					Log.d("getRecordCount", data.getRecordCount() + "");
					pageData = data;
					pageNum++;
				}
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Shared by both tasks: onPreExecute opens the progress dialog and onPostExecute sends OK to
	 * onSuccess and anything else to onFailure, both of which close it.
	 */
	private TaskListener loadMoreTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			onLoadBegin();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				onSuccess();
			} else {
				onFailure();
			}
		}

		@Override
		public String getName() {
			return "loadMore";
		}

	};

	// 内部类 Adapter
	public class ListViewAdapter extends BaseAdapter {

		PageData pageData;

		public ListViewAdapter(PageData pageData) {
			this.pageData = pageData;
		}

		public void bindData(PageData pageData) {
			this.pageData = pageData;
		}

		public int getCount() {
			return (pageData == null) ? 0 : pageData.getList().size();
		}

		public Object getItem(int position) {
			return pageData.getList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private View makeItemView(int position) {
			View itemView;
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Position 0 is always the header layout, filled from list element 0 and never passed
			// to setItemView.
			if (position == 0) {
				itemView = inflater.inflate(R.layout.posts_detail_top, null);

				// The first element is cast to a HashMap; each text and avatar field is set only
				// when its key maps to a non-null value.
				final HashMap<String, Object> map = (HashMap) pageData.getList().get(0);

				if (map != null) {
					LinearLayout lin = (LinearLayout) itemView.findViewById(R.id.lin_postdetail);
					lin.setVisibility(View.VISIBLE);
					ImageView img_avatar = (ImageView) itemView.findViewById(R.id.img_detail_avatar);
					TextView tv_username = (TextView) itemView.findViewById(R.id.tv_detail_username);
					TextView tv_subject = (TextView) itemView.findViewById(R.id.tv_detail_subject);
					TextView tv_from = (TextView) itemView.findViewById(R.id.tv_detail_dateline2);
					TextView tv_message = (TextView) itemView.findViewById(R.id.tv_detail_message);
					TextView tv_replies = (TextView) itemView.findViewById(R.id.tv_detail_replies);
					TextView tv_sharetimes = (TextView) itemView.findViewById(R.id.tv_detail_sharetimes);
					if (map.get("avatar") != null) {
						Log.i("avatar", map.get("avatar").toString() + "1111111111111111");
						// An empty avatar string shows the touxiang drawable; any other value goes
						// to imageLoader as the image source.
						if ("".equals(map.get("avatar").toString()) || map.get("avatar").toString() == null) {
							img_avatar.setBackgroundResource(R.drawable.touxiang);
						} else {
							imageLoader.DisplayImage(map.get("avatar").toString(), img_avatar);
						}
					}
					if (map.get("username") != null) {
						tv_username.setText(map.get("username").toString());
					}

					if (map.get("dateline") != null) {
						tv_from.setText(map.get("dateline").toString());
					}
					if (map.get("subject") != null) {
						tv_subject.setText(map.get("subject").toString());
					}
					if (map.get("message") != null) {

						tv_message.setText(map.get("message").toString());
					}

					if (map.get("replies") != null) {
						tv_replies.setText("评论：" + map.get("replies").toString());
					}
					if (map.get("sharetimes") != null) {
						tv_sharetimes.setText("分享：" + map.get("sharetimes").toString());
					}

					final ImageView img = (ImageView) itemView.findViewById(R.id.img_detail_attach);
					// An attach value of "0" hides the attachment container; any other value is
					// shown as a thumbnail, and a tap opens BigImageActivity with bigattach under
					// the key url.
					if (!map.get("attach").toString().equals("0")) {
						loadImageZ.DisplayImage(map.get("attach").toString(), img);
						img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle b = new Bundle();
								b.putString("url", map.get("bigattach").toString());
								Utils.startActivity(activity, BigImageActivity.class, b);
							}
						});
					} else {
						RelativeLayout r = (RelativeLayout) itemView.findViewById(R.id.linear_detail_attach);
						r.setVisibility(View.GONE);
					}

				}

			} else {
				// Later rows inflate layoutItemId with no parent and are filled by the listener
				// for their position.
				itemView = inflater.inflate(layoutItemId, null);
				if (listener != null) {
					listener.setItemView(itemView, position);
				}
			}

			return itemView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so a header view cannot be recycled into a normal row
			// or the reverse.
			convertView = makeItemView(position);

			return convertView;
		}

	}

}
