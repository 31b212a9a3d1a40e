/*
 * Lays out the widget's actions as a row of text items, each with its icon above its title. The
 * row is rebuilt from the action list on every show, and a tapped item reports its index back
 * through the widget's click handling.
 */
package com.android.changshu.client.wight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.changshu.client.activity.R;

import java.util.List;

/**
 * A QuickActionWidget showing its actions in a row (R.layout.quick_action_bar), each an icon above
 * its title (R.layout.quick_action_bar_item).
 */
public class QuickActionBar extends QuickActionWidget {

	private final ViewGroup items;

	public QuickActionBar(Context context) {
		super(context);
		View content = LayoutInflater.from(context).inflate(R.layout.quick_action_bar, null);
		items = (ViewGroup) content.findViewById(R.id.gdi_quick_action_items);
		setContentView(content);
	}

	@Override
	protected void populateQuickActions(List<QuickAction> actions) {
		// Clearing first keeps a second show from doubling the row, because show repopulates every
		// time.
		items.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < actions.size(); i++) {
			QuickAction action = actions.get(i);
			TextView item = (TextView) inflater.inflate(R.layout.quick_action_bar_item, items, false);
			item.setText(action.title);
			item.setCompoundDrawablesWithIntrinsicBounds(null, action.drawable, null, null);
			// Copied into a final local so that each listener keeps its own index; the third item,
			// for example, reports 2.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onQuickActionClicked(position);
				}
			});
			items.addView(item);
		}
	}
}
