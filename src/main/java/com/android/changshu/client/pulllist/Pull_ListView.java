/*
 * Adds nothing to ListView: its three constructors pass straight to the superclass, the
 * two-argument one being the one layout inflation calls, so it behaves exactly as a ListView.
 */
package com.android.changshu.client.pulllist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView of the food type screen's layouts; the screen uses only ListView's own methods.
 */
public class Pull_ListView extends ListView {

	public Pull_ListView(Context context) {
		super(context);
	}

	public Pull_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Pull_ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
