/*
 * Drives a paged ListView: doInitBaseData and doLoadMore start tasks that ask the ListViewListener
 * for a page, and both tasks report through a shared listener that shows a progress dialog, then
 * calls onSuccess or onFailure. onSuccess builds the adapter on the first page, adding a footer
 * and scroll listener when records remain, and rebinds the same adapter on later pages.
 * onScrollStateChanged starts the next load when scrolling stops at the end of the list.
 * setListView and setLayoutItemId must be called before bindData, since onSuccess and the adapter
 * use them.
 */
package com.android.changshu.client.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.changshu.client.model.PageData;
import com.android.changshu.client.app.task.GenericTask;
import com.android.changshu.client.app.task.TaskAdapter;
import com.android.changshu.client.app.task.TaskListener;
import com.android.changshu.client.app.task.TaskParams;
import com.android.changshu.client.app.task.TaskResult;
import com.android.changshu.client.util.Utils;

/**
 * 对于实现了自定义ListView的列表类，可以用该方法快速满足ListView的基本需求
 *
 */
public class ListViewHelper implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public Activity activity;

    protected ListView listView;

    protected ListViewListener listener;

    /**
     * Null until the first successful load; onSuccess uses that null to tell the first page, which
     * creates the adapter, from later pages, which rebind it.
     */
    protected ListViewAdapter adapter;
    /**
     * The rows loaded so far plus the total record count; a task that gets a page replaces this
     * object, so keep no old reference across a load.
     */
    protected PageData pageData;
    /**
     * Page size passed to the listener with every request.
     */
    protected int pageSize = 20;
    /**
     * Page to request next, 1-based; each task that gets a page adds one, and both refresh methods
     * set it back to 1.
     */
    public int pageNum = 1;

    public int firstItem = 1;

    /**
     * Kept only to skip starting a second task of the same kind while one is RUNNING.
     */
    private GenericTask loadMoreTask;
    private GenericTask initBaseTask;

    protected LinearLayout loadingLayout;
    protected ProgressBar progressBar;
    protected View viewPageBar;
    /**
     * True while loadingLayout is attached as footer; onScrollStateChanged uses it to know whether
     * the last position is the footer or a data row.
     */
    public boolean isAddFoot = false;

    public boolean isOne = true;

    protected int layoutItemId;

    /**
     * Adapter position of the last visible item, footer included, written by onScroll.
     */
    protected int lastItem = 1;

    public ListViewHelper(Activity activity) {
        this.activity = activity;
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
        // With no page loaded nothing is bound, but the progress dialog is still closed.
        if (pageData != null) {
            pageData.getList().size();
            if (adapter == null) {
                adapter = new ListViewAdapter(pageData);
                // A first page shorter than the total, e.g. 20 rows of 45, gets the footer and
                // scroll listener before setAdapter; a first page holding every record gets
                // neither, so this helper never loads on scroll.
                if (adapter.getCount() < pageData.getRecordCount()) {
                    this.initSearchControl();
                }
                listView.setOnItemClickListener(this);
                listView.setAdapter(adapter);
            } else {
                // setAdapter resets the scroll position, so setSelection puts it back afterwards,
                // on the last row the adapter held before this page.
                int last = adapter.getCount() - 1;
                adapter.bindData(pageData);
                listView.setAdapter(adapter);
                listView.setSelection(last);
                // Once the rows reach the record count, e.g. 40 of 40, the footer goes and
                // isAddFoot turns false, which switches onScrollStateChanged to its no-footer
                // test.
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
        // Does nothing while an earlier load-more task is RUNNING, so repeated idle events at the
        // bottom start only one load.
        if (loadMoreTask == null
                || loadMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadMoreTask = new loadTask();
            loadMoreTask.setListener(loadMoreTaskListener);
            loadMoreTask.execute();
        }
    }

    //加载列表数据
    protected void doInitBaseData() {
        if (initBaseTask == null
                || initBaseTask.getStatus() != AsyncTask.Status.RUNNING) {
            initBaseTask = new initBaseDataTask();
            initBaseTask.setListener(loadMoreTaskListener);
            initBaseTask.execute();
        }
    }

    /**
     * Adds a centered footer around an empty horizontal layout unless one is attached; both
     * branches register the list for a context menu and this helper as its scroll listener.
     */
    public void initSearchControl() {
        LinearLayout searchLayout = new LinearLayout(activity);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);

        loadingLayout = new LinearLayout(activity);
        loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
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
        // Empties the list in place, which the adapter shares after onSuccess, then reloads page
        // 1, whose result replaces pageData.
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

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        Log.d("firstVisibleItem",firstVisibleItem+"");
        firstItem = firstVisibleItem;
        Log.d("visibleItemCount",visibleItemCount+"");
        // Last visible position: first visible 15 with 6 visible gives 20.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.d("listView","onScrollStateChanged");
        Log.d("lastItem",lastItem+"");
        Log.d("getListsize()",pageData.getList().size()+"");
        Log.d("getRecordCount()",pageData.getRecordCount()+"");
        Log.d("state()",scrollState+"");
        Log.d("SCROLL_STATE_IDLE()", "0");
        Log.d("isAddFoot()",isAddFoot+"");
        // The footer sits at position size, so with 20 rows and the footer at 20, lastItem 20
        // starts a load if the record count exceeds 20 and scrolling is idle.
        if (isAddFoot) {
            if (lastItem == pageData.getList().size() && pageData.getList().size() < pageData.getRecordCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 当滑到底部时自动加载
                this.doLoadMore();
            }
        } else {

            // Without a footer the last data row is at size - 1, hence lastItem + 1.
            if ((lastItem + 1) == pageData.getList().size() && pageData.getList().size() < pageData.getRecordCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
                // Asks for pageSize rows of page pageNum, e.g. (20, 1) on the first load; the
                // result replaces pageData, dropping rows loaded before.
                PageData data = listener.getPageData(pageSize, pageNum);
                if (data == null) {
                    return TaskResult.FAILED;
                } else {
                    pageData = data;
                    pageNum++;
                }
            }
            // With no listener nothing is fetched but the result is still OK, so onSuccess rebinds
            // whatever pageData holds.
            return TaskResult.OK;
        }
    }

    /**
     * Puts the rows loaded so far in front of the new page and makes it the page data, with the
     * latest page's record count; the adapter gets it in onSuccess, on the UI thread. A null page
     * leaves pageNum unchanged so the same page is asked for again.
     */
    private class loadTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            if (listener != null) {
                PageData data = listener.getPageData(pageSize,
                        pageNum);
                if (data == null) {
                    return TaskResult.FAILED;
                } else {
                    // With 20 rows loaded and a new page of 20, data ends with 40 rows, the old
                    // ones first.
                    data.getList().addAll(0, pageData.getList());
                    Log.d("getRecordCount",data.getRecordCount()+"");
                    pageData = data;
                    pageNum++;
                }
            }
            return TaskResult.OK;
        }
    }

    /**
     * Shared by both task kinds: onPreExecute opens the progress dialog, onPostExecute sends OK to
     * onSuccess and any other result to onFailure, and both of those close the dialog.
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
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(layoutItemId, null);
            if (listener != null) {
                listener.setItemView(itemView, position);
            }
            return itemView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views go to setItemView again, so it must set every field it uses, or a row
            // keeps values from another position.
            if (convertView == null) {
                convertView = makeItemView(position);

            } else {
                //如果convertView不为空，返回 convertView
                if (listener != null) {
                    listener.setItemView(convertView, position);
                }
            }
            return convertView;
        }

    }

}
