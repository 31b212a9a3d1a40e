/*
 * Tests the nearby food list and the category picker, and holds helpers the other food tests
 * share. rows waits until a list helper's page is the one bound to the list view and returns that
 * page's rows. index finds a row's position by its "name" value. pickType drives a category picker
 * opened for a result and hands the result back to the caller. The first test checks the GPS gate,
 * paging, and the distance and sort filters. The second checks that a picked category narrows the
 * list.
 */
package com.android.changshu.client.activity.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.util.ui.ListViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearFoodTest {
	/** Waits until the helper's page is bound to the list view, and returns its rows. */
	@SuppressWarnings("unchecked")
	static List<HashMap<String, Object>> rows(final ListView lv, final Callable<ListViewHelper> helper) throws Exception {
		// The adapter's first item must be the very same object as the page's first row; a count
		// alone would let an adapter still showing an earlier page or filter pass.
		TestUtil.waitFor(() -> {
			ListViewHelper h = helper.call();
			return h != null && h.getPageData() != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0
					&& lv.getAdapter().getItem(0) == h.getPageData().getList().get(0);
		});
		// The helper is asked again, so the page returned is the one that passed the wait.
		return helper.call().getPageData().getList();
	}

	static int num(HashMap<String, Object> row, String key) {
		// Parses the value's string form; a missing key or a non-numeric value throws and fails
		// the test.
		return Integer.parseInt(row.get(key).toString());
	}

	/** GPS is required; the list pages; the distance and sort filters change what comes back. */
	@Test
	public void nearbyListPagesAndFilters() throws Exception {
		IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		TestUtil.gps(food, false);
		food.findViewById(R.id.imgBtn_newrbyfood).performClick();
		assertEquals("GPS未开启", ShadowToast.getTextOfLatestToast());
		TestUtil.gps(food, true);
		food.findViewById(R.id.imgBtn_newrbyfood).performClick();
		final NearFoodListActivity near = TestUtil.open(food, NearFoodListActivity.class);
		TestUtil.fix(near);
		final List<HashMap<String, Object>> all = rows(near.mlistView, () -> near.nearList);
		final int total = near.nearList.getPageData().getRecordCount();
		// The first page holds 20 rows and total says more exist, so paging is needed to reach
		// them all.
		assertEquals(20, all.size());
		assertTrue(total > 20);
		View row = TestUtil.row(near.mlistView, 0);
		// Reuses row 0's view for row 1, so the star row must be rebuilt for row 1's data.
		near.mlistView.getAdapter().getView(1, row, near.mlistView);
		// A row whose sort3 equals that placeholder must show no stars; any other row must show
		// five.
		int stars = "\u3000".equals(all.get(1).get("sort3")) ? 0 : 5;
		assertEquals(stars, ((LinearLayout) row.findViewById(R.id.lin_star)).getChildCount());
		AbsListView.OnScrollListener scroll = shadowOf(near.mlistView).getOnScrollListener();
		// Reports rows 1 to 20 visible out of 21, so the last row is on screen, and the idle state
		// then asks for the next page.
		scroll.onScroll(near.mlistView, 1, 20, 21);
		scroll.onScrollStateChanged(near.mlistView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Polls for up to 400 × 50 ms, 20 seconds, until pageNum reaches 3; on timeout the assert
		// below fails.
		for (int i = 0; i < 400 && near.nearList.pageNum < 3; i++) {
			Thread.sleep(50); // until the next page has come in, before the main thread shows it
		}
		assertEquals(near.mlistView.getCount(), near.mlistView.getAdapter().getCount());
		// Later pages keep coming in until the list holds all total records.
		TestUtil.waitFor(() -> near.nearList.getPageData().getList().size() == total);

		near.findViewById(R.id.near_btn).performClick();
		// Item 1 of the distance dialog is the 500 m filter, as the button label checked below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final NearBaseListActivity within = TestUtil.open(near, NearBaseListActivity.class);
		TestUtil.fix(within);
		List<HashMap<String, Object>> close = rows(within.mlistView, () -> within.nearList);
		assertEquals("500米", TestUtil.text(within, R.id.near_btn));
		// The filter must keep more than one shop and drop some; every distance kept must be 500
		// or less.
		assertTrue(close.size() > 1 && close.size() < total);
		for (HashMap<String, Object> r : close) {
			assertTrue(num(r, "distance") <= 500);
		}

		within.findViewById(R.id.sort_btn).performClick();
		// Item 2 of the sort dialog orders by distance on top of the 500 m filter, so the row
		// count must stay the same.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		final NearBaseListActivity sorted = TestUtil.open(within, NearBaseListActivity.class);
		TestUtil.fix(sorted);
		List<HashMap<String, Object>> byDistance = rows(sorted.mlistView, () -> sorted.nearList);
		assertEquals(close.size(), byDistance.size());
		assertEquals("阿婆馄饨", byDistance.get(0).get("name"));
		assertEquals("山景园酒家", byDistance.get(2).get("name")); // by price it is 咖啡简餐
		// Each filter opens a new list screen and finishes the one it came from.
		assertTrue(within.isFinishing());
	}

	/** Picks parent (or keeps the first one) and child in the picker caller opened, and hands the choice back. */
	static Intent pickType(Activity caller, String parent, final String child) throws Exception {
		// Takes the picker intent the caller started and builds the FoodTypeActivity from it,
		// because the caller does not start it itself.
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		FoodTypeActivity type = Robolectric.buildActivity(FoodTypeActivity.class, asked.intent).setup().get();
		final ListView parents = type.findViewById(R.id.pull_list);
		final ListView children = type.findViewById(R.id.pull_list_child);
		// Waits for the first load: the parent, or "美食" when none is given, and the child "本帮菜"
		// shown under the first parent.
		TestUtil.waitFor(() -> index(parents, parent == null ? "美食" : parent) >= 0 && index(children, "本帮菜") >= 0);
		if (parent != null) {
			shadowOf(parents).populateItems();
			shadowOf(parents).performItemClick(index(parents, parent));
		}
		// After a parent tap the child list reloads, so the wanted child is awaited again.
		TestUtil.waitFor(() -> index(children, child) >= 0);
		shadowOf(children).populateItems();
		shadowOf(children).performItemClick(index(children, child));
		assertTrue(type.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
		// Hands the picker's result back to the caller the way the system would, so the caller
		// updates its button and list.
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(type).getResultIntent());
		return shadowOf(type).getResultIntent();
	}

	static int index(ListView lv, String name) {
		// A missing adapter or no matching row gives -1; with several matches the first one wins.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((HashMap<?, ?>) lv.getAdapter().getItem(i)).get("name"))) {
				return i;
			}
		}
		return -1;
	}

	/** A parent category shows its children; a child goes back as catid and name, and the list keeps to it. */
	@Test
	public void categoryPickerNarrowsTheList() throws Exception {
		IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		TestUtil.gps(food, true);
		food.findViewById(R.id.imgBtn_newrbyfood).performClick();
		final NearFoodListActivity near = TestUtil.open(food, NearFoodListActivity.class);
		TestUtil.fix(near);
		rows(near.mlistView, () -> near.nearList);
		near.findViewById(R.id.type_btn).performClick();
		Intent picked = pickType(near, "休闲娱乐", "茶馆");
		// The picked child comes back with catid "22" and its name.
		assertEquals("22", picked.getStringExtra("catid"));
		assertEquals("茶馆", picked.getStringExtra("name"));

		assertEquals("茶馆", TestUtil.text(near, R.id.type_btn));
		// rows waits until the new filtered page is bound, so these are not the rows from before
		// the pick.
		List<HashMap<String, Object>> tea = rows(near.mlistView, () -> near.nearList);
		assertEquals(2, tea.size());
		for (HashMap<String, Object> r : tea) {
			assertEquals("茶馆", r.get("catname"));
		}
	}
}
