/*
 * List adapter for exchangeable gifts: each row shows a thumbnail, name, HTML-formatted
 * description, price and gift id from one map in the list. Thumbnails go through a single
 * LoadImageZ instance, built with the activity and shared by all rows.
 */
package com.android.changshu.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.util.LoadImageZ;

import java.util.HashMap;
import java.util.List;

public class ExchangeListAdapter extends BaseAdapter {

	protected Activity activity;
	List<HashMap<String, Object>> list;
	LoadImageZ loadImageZ;

	public ExchangeListAdapter(List<HashMap<String, Object>> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		loadImageZ = new LoadImageZ(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on each call; convertView is not reused.
		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exchangelist_item, null);
		
		ImageView img = (ImageView) view.findViewById(R.id.exchange_thumb);
		// DisplayImage is handed the "thumb" string and this row's ImageView to fill.
		loadImageZ.DisplayImage(list.get(position).get("thumb").toString(), img);
		TextView title = (TextView)view.findViewById(R.id.exchange_subject);
		title.setText(list.get(position).get("name").toString());
		TextView des = (TextView)view.findViewById(R.id.exchange_des);
		// The description is parsed with Html.fromHtml, so tags in the text render as styling
		// rather than showing literally.
		des.setText(Html.fromHtml(list.get(position).get("description").toString()));
		TextView price = (TextView)view.findViewById(R.id.exchange_score);
		// The "price" value goes into the exchange_score view; like the other keys it must be
		// present or toString throws.
		price.setText(list.get(position).get("price").toString());
		TextView giftid=(TextView)view.findViewById(R.id.exchange_giftid);
		giftid.setText(list.get(position).get("giftid").toString());
		return view;
	}

}
