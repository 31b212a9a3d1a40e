/*
 * Lists the types of one forum section, each row showing its typeid and name. Tapping a row writes
 * both values into the Bundle shared by all rows and opens the target class given at construction.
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
import com.android.changshu.client.util.Utils;

import java.util.HashMap;
import java.util.List;

public class SelectPlateTypeAdapter extends BaseAdapter {

	protected Activity activity;
	protected Class<?> to;
	protected Bundle b;
	List<HashMap<String, Object>> list;

	public SelectPlateTypeAdapter(List<HashMap<String, Object>> list, Activity activity, Class<?> to,Bundle b) {
		this.list = list;
		this.activity = activity;
		this.to=to;
		this.b=b;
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
		// Reuses the section-item layout and inflates a new row each time, ignoring convertView.
		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_bankuai_item, null);
		RelativeLayout rel_item=(RelativeLayout) view.findViewById(R.id.rel_bankuai_item);
		final TextView tv_typeid=(TextView) view.findViewById(R.id.tv_typeid);
		tv_typeid.setText(list.get(position).get("typeid").toString());
		TextView tv_name=(TextView) view.findViewById(R.id.tv_bankuai_name);
		tv_name.setText(list.get(position).get("name").toString());
		// Captured as final so the click listener, created now but run later, gets this row's
		// values.
		final String typeid=list.get(position).get("typeid").toString();
		final String name=list.get(position).get("name").toString();
		rel_item.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap overwrites typeid and name in the shared Bundle; any other extras
				// already in it are passed along unchanged.
				b.putString("typeid", typeid);
				b.putString("name", name);
				Utils.startActivity(activity, to, b);
			}
		});
		
		return view;
	}

}
