/*
 * Drives the food shop detail screen and the screens it leads to: map, call, coupon, reviews and
 * favourites. The shop helper turns GPS on, opens the nearby list, waits for its rows and taps a
 * shop by name. The loaded helper waits until the detail's lin section is visible, and every test
 * calls it before reading fields. The login helper expects the "please log in" toast, logs in as
 * test1 on the login screen and returns the screen shown afterwards. The tests share server state
 * such as favourites, so they check flag before assuming it.
 */
package com.android.changshu.client.activity.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.mapapi.map.MapView;
import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/** Taps the row of this shop in the nearby list, and waits for its detail to load. */
	static FoodDetailActivity shop(String name) throws Exception {
		IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		// The nearby list only opens with GPS on; with it off the tap just toasts.
		TestUtil.gps(food, true);
		food.findViewById(R.id.imgBtn_newrbyfood).performClick();
		final NearFoodListActivity near = TestUtil.open(food, NearFoodListActivity.class);
		TestUtil.fix(near);
		NearFoodTest.rows(near.mlistView, () -> near.nearList);
		shadowOf(near.mlistView).populateItems();
		shadowOf(near.mlistView).performItemClick(NearFoodTest.index(near.mlistView, name));
		return loaded(TestUtil.open(near, FoodDetailActivity.class));
	}

	static FoodDetailActivity loaded(final FoodDetailActivity d) throws Exception {
		// The lin section becoming visible marks a finished load; fields read before that may
		// still be empty.
		TestUtil.waitFor(() -> d.findViewById(R.id.lin).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Logs in as test1 on the login screen from sent to, and returns the screen it goes back to. */
	static <T extends Activity> T login(Activity from, Class<T> back) throws Exception {
		// Must follow directly after an action the logged-out user tried, because it reads that
		// action's toast.
		assertEquals("您还没有登录，不能进行此操作，请先登录！", ShadowToast.getTextOfLatestToast());
		// Opens the login screen from from, logs in there, then opens the screen that login
		// returns to.
		return TestUtil.open(TestUtil.login(TestUtil.open(from, LoginActivity.class), "test1", "123456"), back);
	}

	/** The detail shows the shop with its coupon and latest review, the map, the call; the favourite flips. */
	@Test
	public void detailShowsShopAndFlipsFavourite() throws Exception {
		FoodDetailActivity d = shop("山景园酒家");
		assertEquals("虞山北路18号", TestUtil.text(d, R.id.detail_address));
		assertEquals("0512-52000001", TestUtil.text(d, R.id.detail_phone));
		assertEquals("满200减30", TestUtil.text(d, R.id.detail_ticket_title));
		assertTrue(TestUtil.text(d, R.id.detail_discuss_content).length() > 0);
		assertEquals("￥85", TestUtil.text(d, R.id.detail_average));
		LinearLayout stars = d.findViewById(R.id.lin_detail_star1);
		assertEquals(5, stars.getChildCount());
		for (int i = 0; i < 5; i++) { // reviews of 5 and 4: 4.5, rounded to 5 lit
			assertEquals(R.drawable.nearby_lightstar, shadowOf(stars.getChildAt(i).getBackground()).getCreatedFromResId());
		}

		d.findViewById(R.id.rel_detail_gps).performClick();
		// The address text turns white once the map row has been tapped.
		assertEquals(Color.WHITE, ((TextView) d.findViewById(R.id.detail_address)).getCurrentTextColor());
		MapView map = TestUtil.open(d, OverlayDemo.class).findViewById(R.id.main_mapView);
		// A tolerance of 1e-9 asks for the exact coordinates 31.651 and 120.753.
		assertEquals(31.651, map.getLatitude(), 1e-9);
		assertEquals(120.753, map.getLongitude(), 1e-9);

		d.findViewById(R.id.rel_detail_phone).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work so that the call intent started after the dialog's button
		// is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0512-52000001", call.getDataString());

		d.findViewById(R.id.rel_detail_ticket).performClick();
		// The coupon row passes the coupon id "201" to the coupon screen.
		assertEquals("201", TestUtil.started(d, TicketDetailActivity.class).getStringExtra("couponid"));

		d.findViewById(R.id.btn_foodcollection).performClick();
		// Tapping favourite while logged out leads through login to a new detail screen, which is
		// waited on before use.
		d = loaded(login(d, FoodDetailActivity.class));
		Set<Thread> threads = TestUtil.threads();
		// Two rounds flip the favourite and flip it back from whatever the server holds: before 0
		// expects "收藏成功" and a reloaded flag of 1, before 1 expects "成功取消收藏" and 0.
		for (int i = 0; i < 2; i++) {
			int before = d.flag;
			d.findViewById(R.id.btn_foodcollection).performClick();
			TestUtil.toast(before == 0 ? "收藏成功" : "成功取消收藏");
			// Rebuilt from the same intent so that flag comes from the server, not from the tapped
			// screen's memory.
			d = loaded(Robolectric.buildActivity(FoodDetailActivity.class, d.getIntent()).setup().get());
			assertEquals(1 - before, d.flag);
		}
		TestUtil.noLoopSince(threads);
	}

	/** A review needs a login, a score and a text; a good one heads the review list with its score and price. */
	@Test
	public void reviewIsCheckedAndHeadsTheList() throws Exception {
		FoodDetailActivity d = shop("老街蕈油面馆");
		d.findViewById(R.id.rel_detail_discuss).performClick();
		FoodDiscussListActivity list = TestUtil.open(d, FoodDiscussListActivity.class);
		list.findViewById(R.id.btn_sendfooddiscuss).performClick();
		list = login(list, FoodDiscussListActivity.class);
		list.findViewById(R.id.btn_sendfooddiscuss).performClick();
		SendFoodDiscussActivity send = TestUtil.open(list, SendFoodDiscussActivity.class);
		// With no score the send is refused first; a score of 4 then moves the refusal on to the
		// empty text.
		send.findViewById(R.id.btn_fooddiscuss_send).performClick();
		assertEquals("请选择总体评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) send.findViewById(R.id.RatingBar_sort)).setRating(4);
		send.findViewById(R.id.btn_fooddiscuss_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix makes the text unique, so a match at row 0 proves this review is the
		// newest.
		String mine = "汤头浓，面条筋道 " + System.nanoTime();
		((EditText) send.findViewById(R.id.fooddiscuss_content)).setText(mine);
		((EditText) send.findViewById(R.id.senddiscuss_price)).setText("33");
		send.findViewById(R.id.btn_fooddiscuss_send).performClick();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		final FoodDiscussListActivity after = TestUtil.open(send, FoodDiscussListActivity.class);
		List<HashMap<String, Object>> rows = NearFoodTest.rows(after.lv_discusslist, () -> after.lvhItemHelper);
		assertTrue(rows.size() > 1);
		assertEquals(mine, rows.get(0).get("content"));
		// The review's score of 4 comes back under the key "sort4".
		assertEquals("4", rows.get(0).get("sort4"));
		View first = TestUtil.row(after.lv_discusslist, 0);
		assertEquals("￥33", ((TextView) first.findViewById(R.id.discuss_average)).getText().toString());
		// Row 0's view is reused for row 1, so the stars must be rebuilt for row 1's review, which
		// shows 5, and not kept from row 0.
		after.lv_discusslist.getAdapter().getView(1, first, after.lv_discusslist);
		assertEquals(5, ((LinearLayout) first.findViewById(R.id.lin_discuss_star)).getChildCount());
	}

	/** The favourites screen asks for a login, then lists the shop held from the detail. */
	@Test
	public void favouritesListTheHeldShop() throws Exception {
		IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		food.findViewById(R.id.imgBtn_myfoodcollection).performClick();
		MyFoodCollectionActivity none = TestUtil.open(food, MyFoodCollectionActivity.class);
		// Logged out, the favourites screen sends the user to login and then back to the food
		// home.
		login(none, IndexFoodStreetActivity.class);

		FoodDetailActivity d = shop("湖畔西餐厅");
		// Only taps when the shop is not held, since tapping a shop held from an earlier run would
		// unhold it.
		if (d.flag == 0) {
			d.findViewById(R.id.btn_foodcollection).performClick();
			TestUtil.toast("收藏成功");
		}
		food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		food.findViewById(R.id.imgBtn_myfoodcollection).performClick();
		final MyFoodCollectionActivity mine = TestUtil.open(food, MyFoodCollectionActivity.class);
		NearFoodTest.rows(mine.lv_foodcollection, () -> mine.lvhItemHelper);
		ListView lv = mine.lv_foodcollection;
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(NearFoodTest.index(lv, "湖畔西餐厅"));
		assertEquals("湖畔西餐厅", TestUtil.text(loaded(TestUtil.open(mine, FoodDetailActivity.class)), R.id.detail_foodname));
		// sid "0" names no shop.
		Robolectric.buildActivity(FoodDetailActivity.class, new Intent().putExtra("sid", "0").putExtra("activity", "")).setup();
		TestUtil.toast("没有相关数据"); // a shop no longer there
	}
}
