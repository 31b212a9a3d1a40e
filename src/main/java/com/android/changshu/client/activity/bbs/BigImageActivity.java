/*
 * Viewer for an image whose URL arrives in the intent extras under "url". initView loads the
 * bitmap through BigImageLoader, shows it scaled by 2.25 and finishes the activity if no bitmap
 * comes back. initZoom then wires zoom buttons that rescale the original bmp by running factors.
 * onCreate calls initView before initZoom because the zoom listeners use the bmp, img and factors
 * that initView sets up. Back finishes the activity, and the index button opens IndexActivity.
 */
package com.android.changshu.client.activity.bbs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.android.changshu.client.activity.BaseActivity;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.util.BigImageLoader;
import com.android.changshu.client.util.Utils;

public class BigImageActivity extends BaseActivity implements View.OnClickListener {

	Bundle b;

	String url;

	private Bitmap bmp;

	private  ImageView img;

	private ZoomControls zoom;

	private  int displayWidth;

	private  int displayHeight;

	/**
	 * These are running scale factors: each zoom multiplies them and rescales the original bmp, so
	 * the shown size is the product of every step. They start at 1 and become 2.25 after initView;
	 * one zoom-in then gives 2.8125.
	 */
	float scaleWidth = 1;

	float scaleHeight = 1;

	int id = 0;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bigpicture);
		initView();
		initZoom();
	}

	BigImageLoader loader = new BigImageLoader(BigImageActivity.this);

	private Button back,index;

	RelativeLayout linbig;

	public void initZoom() {
		zoom = (ZoomControls) this.findViewById(R.id.zoomcontrol);
		zoom.setIsZoomInEnabled(true);
		zoom.setIsZoomOutEnabled(true);
		zoom.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int bmpWidth = bmp.getWidth();
				int bmpHeight = bmp.getHeight();
				// Zooming in multiplies by 1.25, but zooming out multiplies by 0.75, so an
				// in-then-out pair leaves 1.25 × 0.75 = 0.9375 of the earlier size rather than the
				// same size.
				scaleWidth = (float) (scaleWidth * 1.25);
				scaleHeight = (float) (scaleHeight * 1.25);
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// 得到新的图片
				Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
				img.setImageBitmap(resizeBmp);
				Log.e("bmp", String.valueOf(bmp.getWidth()));
				// Zoom-in is disabled once the view is at least as wide as the screen width read
				// in initView; otherwise both buttons stay enabled.
				if (img.getWidth() >= displayWidth) {
					zoom.setIsZoomInEnabled(false);
					zoom.setIsZoomOutEnabled(true);
				} else {
					zoom.setIsZoomInEnabled(true);
					zoom.setIsZoomOutEnabled(true);
				}
			}
		});
		zoom.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int bmpWidth = bmp.getWidth();
				int bmpHeight = bmp.getHeight();
				// Zooming out from 2.25 gives 1.6875; the factors shrink by a quarter on each
				// step.
				scaleWidth = (float) (scaleWidth * 0.75);
				scaleHeight = (float) (scaleHeight * 0.75);
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// 得到新的图片
				Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
				img.setImageBitmap(resizeBmp);
				// A view width of 150 pixels or less disables zoom-out, which gives a lower bound
				// on shrinking.
				if (img.getWidth() <= 150) {
					zoom.setIsZoomInEnabled(true);
					zoom.setIsZoomOutEnabled(false);
				} else {
					zoom.setIsZoomInEnabled(true);
					zoom.setIsZoomOutEnabled(true);
				}
			}

		});

	}

	@Override
	protected void initView() {
		activityMap.put("BigImageActivity",this);
		b = getIntent().getExtras();
		url = b.getString("url");
		back = (Button) this.findViewById(R.id.btn_back);
		back.setOnClickListener(this);
		index = (Button) this.findViewById(R.id.index);
		index.setOnClickListener(this);
		linbig = (RelativeLayout) this.findViewById(R.id.lin_big);
		img = (ImageView) this.findViewById(R.id.big_image);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		bmp = loader.getBitmap(url);
		if (bmp != null) {
			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();
			// The first display is already 2.25 times the loaded bitmap, so the zoom buttons start
			// from that factor rather than from 1.
			scaleWidth = (float) (scaleWidth * 2.25);
			scaleHeight = (float) (scaleHeight * 2.25);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
			img.setImageBitmap(resizeBmp);
		} else {
			// If no bitmap is loaded, the activity closes immediately instead of showing an empty
			// view.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.index:
			Utils.startActivity(BigImageActivity.this,IndexActivity.class);
			break;
			
			default:
				break;
		}

	}

}
