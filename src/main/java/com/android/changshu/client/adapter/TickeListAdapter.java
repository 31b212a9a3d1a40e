/*
 * Binds a list of string-keyed maps to ticket rows, one row per map in list order, using the
 * ticketlist_item layout. getView inflates a new row on every call and fills it from seven keys of
 * the map at that position. The thumb value is handed to LoadImageZ, which puts the picture into
 * the row's image view. Every key is read with toString, so each map needs a non-null value for
 * thumb, name, subject, starttime, endtime, sid and couponid, or getView throws a
 * NullPointerException.
 */
package com.android.changshu.client.adapter;

import android.app.Activity;
import android.content.Context;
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

/**
 * 适配
 */
public class TickeListAdapter extends BaseAdapter {
	List<HashMap<String, Object>> list;
	protected Activity activity;
	/**
	 * Built in the constructor once activity is assigned.
	 */
	LoadImageZ imageLoader;

	public TickeListAdapter(List<HashMap<String, Object>> list,Activity activity) {
		// The caller's list is stored by reference, so adding or removing maps there changes what
		// getCount and getView return.
		this.list = list;
		this.activity=activity;
		imageLoader = new LoadImageZ(activity);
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
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.ticketlist_item, null);
		ImageView ticket_thumb = (ImageView) view
				.findViewById(R.id.ticket_thumb);
		imageLoader.DisplayImage(list.get(position).get("thumb").toString(),
				ticket_thumb);
		TextView ticket_subject = (TextView) view.findViewById(R.id.ticket_subject);
		ticket_subject.setText(list.get(position).get("name").toString());

		TextView ticket_des = (TextView) view.findViewById(R.id.ticket_des);
		ticket_des.setText(list.get(position).get("subject").toString());
		
		TextView ticket_starttime = (TextView) view.findViewById(R.id.ticket_starttime);
		ticket_starttime.setText(list.get(position).get("starttime").toString());
		
		TextView ticket_endtime = (TextView) view.findViewById(R.id.ticket_endtime);
		ticket_endtime.setText(list.get(position).get("endtime").toString());
		
		TextView ticket_sid = (TextView) view.findViewById(R.id.ticket_sid);
		ticket_sid.setText(list.get(position).get("sid").toString());
		
		TextView ticket_couponid = (TextView) view.findViewById(R.id.ticket_couponid);
		ticket_couponid.setText(list.get(position).get("couponid").toString());
		
		return view;
	}

}
