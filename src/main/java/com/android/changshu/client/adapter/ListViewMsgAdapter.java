/*
 * Adapter for a chat conversation. Each Msg becomes a bubble, using the right-hand layout when
 * isFrom is true and the left-hand one otherwise. The avatar is picked by the same flag from
 * Constants.currentUserDrawable or currentfriendDrawable. The text goes through
 * Utils.getExpressionString before it is shown.
 */
package com.android.changshu.client.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.Msg;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewMsgAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<Msg> listItems;
	HashMap<String, Drawable> map;
	public ListViewMsgAdapter(Context context, ArrayList<Msg> data, HashMap<String, Drawable> map) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listItems = data;
		this.map=map;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Msg msg = listItems.get(position);
		View v;
		// convertView is not reused; each call inflates the layout that matches the message's
		// side.
		if (msg.isFrom) {
			v = inflater.inflate(
					R.layout.layout_chatting_item_right, null);
		}else {
			v = inflater.inflate(
					R.layout.layout_chatting_item_left, null);
		}
		// The holder is built per call and never stored as a tag; tv_username and tv_sendtime are
		// looked up but not filled here.
		ListItemView listItemView = new ListItemView();
		listItemView.tv_username=(TextView) v.findViewById(R.id.tv_username);
		listItemView.user_iocn=(ImageView) v.findViewById(R.id.user_iocn);
		listItemView.tv_chatcontent=(TextView) v.findViewById(R.id.tv_chatcontent);
		listItemView.tv_sendtime=(TextView) v.findViewById(R.id.tv_sendtime);
		if(msg.isFrom){
			listItemView.user_iocn.setImageDrawable(Constants.currentUserDrawable);
		}else{
			listItemView.user_iocn.setImageDrawable(Constants.currentfriendDrawable);
		}
		// getExpressionString turns msg.text into a SpannableString, and setText then shows it
		// with its spans.
		SpannableString spannableString = Utils.getExpressionString(context, msg.text,
				"");
		listItemView.tv_chatcontent.setText(spannableString);
		return v;
	}
	static class ListItemView {
		public TextView tv_username;
		public ImageView user_iocn;
		public TextView tv_chatcontent;
		public TextView tv_sendtime;
	}

}
