/*
 * Posts a 100x80 JPEG through the forum service, then follows the first row of the interaction
 * board to the large-picture screen. It checks the width of the bitmap shown when the screen
 * opens, after zooming in, and after zooming out again.
 */
package com.android.changshu.client.activity.bbs;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;
import com.android.changshu.client.util.BASE64Encoder;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigImageTest {

	/**
	 * Reads the bitmap's own width, not the view's, so the value reflects the scale the screen
	 * applied.
	 */
	private int shown(BigImageActivity big) {
		return ((BitmapDrawable) ((ImageView) big.findViewById(R.id.big_image)).getDrawable()).getBitmap().getWidth();
	}

	/** A post's attachment opens as a large picture, which zooms in and out. */
	@Test
	public void attachmentOpensLargeAndZooms() throws Exception {
		Bitmap bm = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xffcc3333);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The JPEG is sent Base64-encoded as the post's attachment.
		new BBSService().SendPost("1", "2", "", "picture", "with a picture",
				new BASE64Encoder().encode(jpeg.toByteArray()), "1005");
		IndexBBSActivity home = TestUtil.section(R.id.btn_bbs, IndexBBSActivity.class);
		home.findViewById(R.id.imgBtn_interaction).performClick();
		InteractionActivity list = TestUtil.open(home, InteractionActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_post);
		TestUtil.waitRows(lv, 1);
		View attach = TestUtil.row(lv, 0).findViewById(R.id.img_re_attach);
		assertEquals(View.VISIBLE, attach.getVisibility());
		attach.performClick();
		BigImageActivity big = TestUtil.open(list, BigImageActivity.class);
		// The 100-pixel picture opens at a width of 225.
		assertEquals(225, shown(big));
		ViewGroup zoom = (ViewGroup) big.findViewById(R.id.zoomcontrol);
		// The controls hold zoom out, then zoom in.
		zoom.getChildAt(1).performClick();
		// Each zoom step scales the last width: 225 becomes 281 when zooming in, then 211 when
		// zooming out from there.
		assertEquals(281, shown(big));
		zoom.getChildAt(0).performClick();
		assertEquals(211, shown(big));
	}
}
