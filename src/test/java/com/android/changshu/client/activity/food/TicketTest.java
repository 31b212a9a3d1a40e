/*
 * Drives the food street coupon screens against the server: the coupon list is reached from the
 * food street section with GPS on, a named coupon is opened, and its detail is checked against a
 * location fix. The SMS download dialog is then tried with an empty, a malformed and a valid phone
 * number, and a coupon id that yields no data is opened. The static helper download repeats the
 * dialog steps so that each phone case runs the same path.
 */
package com.android.changshu.client.activity.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketTest {
	/**
	 * Taps download, types phone into the dialog's only view and confirms; each tap shows a new
	 * dialog, so getLatestAlertDialog picks the one just opened, and idling the main looper
	 * afterwards runs posted work so the caller reads the toast this attempt caused.
	 */
	static void download(TicketDetailActivity t, String phone) {
		t.findViewById(R.id.btn_download).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(phone);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The coupon list; a coupon's detail with its distance from the fix; the SMS download checks the phone. */
	@Test
	public void couponDetailAndSmsDownload() throws Exception {
		IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		TestUtil.gps(food, true);
		// The thread snapshot is taken before the tap, so noLoopSince judges only the threads
		// started by the list's load.
		Set<Thread> before = TestUtil.threads();
		food.findViewById(R.id.imgBtn_tickets).performClick();
		TicketListActivity list = TestUtil.open(food, TicketListActivity.class);
		final ListView lv = list.lv_ticketlist;
		// The adapter is set once the list data has arrived, so its presence marks the end of the
		// load.
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		TestUtil.noLoopSince(before);
		assertTrue(lv.getAdapter().getCount() >= 3);
		// Builds the row views so the name search and the item click work on real children.
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(NearFoodTest.index(lv, "山景园酒家"));
		final TicketDetailActivity t = TestUtil.open(list, TicketDetailActivity.class);
		TestUtil.fix(t);
		// The download bar is waited for before any detail field is read, so the text checks never
		// see an unfilled screen.
		TestUtil.waitFor(() -> t.findViewById(R.id.lin_ticketdown).getVisibility() == View.VISIBLE);
		assertEquals("满200减30", TestUtil.text(t, R.id.ticket_detail_subject));
		assertEquals("山景园酒家", TestUtil.text(t, R.id.ticket_detail_foodname));
		String distance = TestUtil.text(t, R.id.ticket_detail_distance);
		// The distance must be digits followed by M; for "312M", stripping the M gives 312, which
		// lies inside the open range from 250 to 400.
		assertTrue(distance, distance.matches("\\d+M"));
		int metres = Integer.parseInt(distance.replace("M", ""));
		assertTrue(distance, metres > 250 && metres < 400);

		download(t, "");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		download(t, "12345");
		assertEquals("你输入的手机号格式有误！", ShadowToast.getTextOfLatestToast());
		download(t, "13812345678");
		TestUtil.toast("下载成功");
		// Coupon id "0" gets its own detail screen, for which the no-data toast is expected.
		Robolectric.buildActivity(TicketDetailActivity.class, new Intent().putExtra("couponid", "0")).setup(); // one no longer there
		TestUtil.toast("没有相关数据");
	}
}
