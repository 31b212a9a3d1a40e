/*
 * Centres the map on the shop coordinates passed as the map_lat and map_lng strings.
 */
package com.android.changshu.client.activity.food;

import android.os.Bundle;

import com.amap.mapapi.map.MapView;
import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.R;

/**
 * 查看位置: the shop at the extras map_lat / map_lng (strings, from FoodDetailActivity) on the map.
 */
public class OverlayDemo extends BaseActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		initView();
	}

	@Override
	protected void initView() {
		Bundle b = getIntent().getExtras();
		mapView = (MapView) findViewById(R.id.main_mapView);
		// Both extras must be present and must parse as decimal numbers. A missing bundle or value
		// throws, and the screen does not open.
		mapView.setCenter(Double.parseDouble(b.getString("map_lat")), Double.parseDouble(b.getString("map_lng")));
	}
}
