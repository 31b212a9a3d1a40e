/*
 * Stand-in for the AMap map view. No map renderer is rebuilt: the view keeps a centre point and
 * draws a plain placeholder (a grid, a marker at the centre and its coordinates). Usable from XML
 * like any View.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private double latitude;
	private double longitude;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Centres the placeholder on the point and puts the marker there. */
	public void setCenter(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		invalidate();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(236, 232, 220));
		paint.setColor(Color.rgb(200, 196, 186));
		for (int x = 0; x < w; x += 40) {
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (int y = 0; y < h; y += 40) {
			canvas.drawLine(0, y, w, y, paint);
		}
		float cx = w / 2f;
		float cy = h / 2f;
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, 10, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		canvas.drawText(latitude + ", " + longitude, cx + 16, cy, paint);
	}
}
