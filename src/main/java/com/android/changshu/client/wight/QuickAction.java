/*
 * Holds the icon, loaded once from a resource when the action is built, and the title that a
 * quick-action popup shows for one action.
 */
package com.android.changshu.client.wight;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action of a QuickActionWidget: an icon and a title.
 */
public class QuickAction {

	final Drawable drawable;
	final CharSequence title;

	public QuickAction(Context context, int drawableId, CharSequence title) {
		this.drawable = context.getResources().getDrawable(drawableId);
		this.title = title;
	}
}
