/*
 * Adapter for the message-history list: one row per Msg showing the sender and text, plus an
 * unread-count badge when Constants.UpdateMsg has an entry for that sender. Rows are recycled
 * through convertView, with a ListItemView holder kept as the view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.android.changshu.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.Msg;

import java.util.ArrayList;

public class ListViewHistoryMsgAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<Msg> listItems;
	public ListViewHistoryMsgAdapter(Context context, ArrayList<Msg> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listItems = data;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; callers must read items from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Msg msg = listItems.get(position);
		ListItemView listItemView = null;
		// First use of a row view: inflate it, look up its children once and store them in the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_history_msg_item, null);
			listItemView = new ListItemView();
			listItemView.friend_username = (TextView) convertView
					.findViewById(R.id.friend_username);
			listItemView.msg_text = (TextView) convertView
					.findViewById(R.id.msg_text);
			listItemView.msg_time = (TextView) convertView
					.findViewById(R.id.msg_time);
			listItemView.msg_count_bg = (LinearLayout)convertView
					.findViewById(R.id.msg_count_bg);
			listItemView.msg_count = (TextView)convertView
					.findViewById(R.id.msg_count);
			convertView.setTag(listItemView);
		} else {
			// Recycled view: the holder in its tag already points at its children.
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.friend_username.setText(msg.fromUser);
		listItemView.msg_text.setText(msg.text);
		// The time is hidden on every row; INVISIBLE keeps its space in the layout.
		listItemView.msg_time.setVisibility(View.INVISIBLE);
		// When the sender has no count, both the number and its background are hidden. A recycled
		// view keeps the previous row's visibility, so both branches set it explicitly.
		if(Constants.UpdateMsg.get(msg.fromUser) == null){
			listItemView.msg_count.setVisibility(View.INVISIBLE);
			listItemView.msg_count_bg.setVisibility(View.INVISIBLE);
		}else{
			listItemView.msg_count.setText(""+Constants.UpdateMsg.get(msg.fromUser));
			listItemView.msg_count.setVisibility(View.VISIBLE);
			listItemView.msg_count_bg.setVisibility(View.VISIBLE);
		
		}
		return convertView;
	}
	static class ListItemView {
		public TextView friend_username;
		public TextView msg_text;
		public TextView msg_time;
		public LinearLayout msg_count_bg;
		public TextView msg_count;
	}

}
