/*
 * Measures every row by asking the adapter for a fresh view of each position, so the cost grows
 * with the number of rows, then writes the total into the list's layout params. The params must
 * already exist, so the list has to be attached to a parent or inflated from a layout first.
 */
package com.android.changshu.client.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Lets a ListView inside a ScrollView show all its rows: its height becomes the sum of theirs.
 */
public class ListHeightUtils {

	/** Sets the list's height to its rows' measured heights plus the dividers; no adapter: nothing. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int count = adapter.getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports the height it
			// wants.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		if (count > 0)
			height += listView.getDividerHeight() * (count - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}
}
