/*
 * Callbacks a list helper relies on: fetch one page of rows, fill a row view for a position, and
 * handle a row click.
 */
package com.android.changshu.client.util.ui;

import android.view.View;
import android.widget.AdapterView;

import com.android.changshu.client.model.PageData;

public interface ListViewListener {

    PageData getPageData(int pageSize, int pageNum);

    void setItemView(View itemView, int position);

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
