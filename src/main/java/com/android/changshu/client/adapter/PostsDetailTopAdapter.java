/*
 * Adapter for the header of a post's detail view. For each map it shows the poster's avatar,
 * username, date with a from-mobile-client suffix, the message text, and the first attached image
 * if there is one. The avatar comes from Utils.getImage inside getView, while the attachment goes
 * through the shared LoadImageZ instance.
 */
package com.android.changshu.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.util.LoadImageZ;
import com.android.changshu.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostsDetailTopAdapter extends BaseAdapter {

	protected Activity activity;
	List<HashMap<String, Object>> list;
	LoadImageZ loadImageZ;
	protected Bundle b;
	public PostsDetailTopAdapter(List<HashMap<String, Object>> list, Activity activity,Bundle b) {
		this.list = list;
		this.activity = activity;
		this.loadImageZ=new LoadImageZ(activity);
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
		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.posts_detail_top, null);
		// Utils.getImage is called directly while the row is built, using the "avatar" string.
		Bitmap bitmap=Utils.getImage(list.get(position).get("avatar").toString());
		ImageView img_avatar=(ImageView) view.findViewById(R.id.img_detail_avatar);
		TextView tv_username=(TextView) view.findViewById(R.id.tv_detail_username);
		TextView tv_from=(TextView) view.findViewById(R.id.tv_detail_dateline2);
		TextView tv_message=(TextView) view.findViewById(R.id.tv_detail_message);
		img_avatar.setImageBitmap(bitmap);
		tv_username.setText(list.get(position).get("username").toString());
		// The dateline value is followed by three spaces and the fixed 来自手机客户端 label.
		tv_from.setText(list.get(position).get("dateline").toString()+"   "+"来自手机客户端");
		tv_message.setText(list.get(position).get("message").toString());
		ImageView img=(ImageView) view.findViewById(R.id.img_detail_attach);
		// attach must be null, an empty string or an ArrayList<String>, and any other type fails
		// the cast. Only element 0 is displayed. With no attachment the view is set GONE, so it
		// takes no space.
		if(list.get(position).get("attach")!=null&&!"".equals(list.get(position).get("attach"))){
		@SuppressWarnings("unchecked")
		ArrayList<String> attachList=(ArrayList<String>) list.get(position).get("attach");
		loadImageZ.DisplayImage(attachList.get(0), img);
		}else{
			img.setVisibility(View.GONE);
		}
		return view;
	}

}
