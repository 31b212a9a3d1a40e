/*
 * Wraps a PopupWindow that sizes to its content, takes focus and closes on outside touches.
 * Actions are collected with addQuickAction, and show hands the whole list to the subclass's
 * populateQuickActions before dropping the popup down from the anchor. Subclasses route item taps
 * to onQuickActionClicked, which passes the index to the optional listener and then dismisses the
 * popup.
 */
package com.android.changshu.client.wight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of quick actions shown at an anchor view: below it, or above it when there is no room
 * below. A click on an action tells the listener its index and closes the popup; so does a touch
 * outside, without telling anyone.
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	protected final Context context;
	/**
	 * Kept across shows, so an action added after one show appears at the next one, since show
	 * repopulates from this list.
	 */
	private final List<QuickAction> actions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener listener;

	public QuickActionWidget(Context context) {
		super(context);
		this.context = context;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Transparent, so only the content view's own drawing shows around the items.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addQuickAction(QuickAction action) {
		actions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		populateQuickActions(actions);
		showAsDropDown(anchor);
	}

	/** Puts one view per action into the content view, replacing those of an earlier show. */
	protected abstract void populateQuickActions(List<QuickAction> actions);

	protected void onQuickActionClicked(int position) {
		if (listener != null)
			listener.onQuickActionClicked(this, position);
		// Dismisses even when no listener is set, so a tap always closes the popup.
		dismiss();
	}
}
