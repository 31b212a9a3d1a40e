/*
 * Builds list rows for coupons, each showing the "subject" and "couponid" values of one map. Every
 * row opens TicketDetailActivity with the single Bundle passed to the constructor, which all rows
 * share.
 */
package com.android.changshu.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.food.TicketDetailActivity;
import com.android.changshu.client.util.Utils;

import java.util.HashMap;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	protected Activity activity;
	List<HashMap<String, Object>> list;
	protected Bundle b;

	public CouponAdapter(List<HashMap<String, Object>> list, Activity activity, Bundle b) {
		this.list = list;
		this.activity = activity;
		this.b = b;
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
		// A new row is inflated on every call and convertView is ignored, so every scroll rebuilds
		// its views.
		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fooddetail_coupon_item, null);
		RelativeLayout rel_detail_ticket=(RelativeLayout) view.findViewById(R.id.rel_detail_ticket);
		rel_detail_ticket.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Uses the shared Bundle b, not this row's map, so the started screen gets the
				// same extras whichever row is tapped.
				Utils.startActivity(activity, TicketDetailActivity.class, b);
			}
			
		});
		TextView detail_ticket_title=(TextView) view.findViewById(R.id.detail_ticket_title);
		// Each map needs non-null "subject" and "couponid" entries; toString on a missing key
		// throws NullPointerException.
		detail_ticket_title.setText(list.get(position).get("subject").toString());
		TextView detail_ticketid=(TextView) view.findViewById(R.id.detail_ticket_id);
		detail_ticketid.setText(list.get(position).get("couponid").toString());
		return view;
	}

}
