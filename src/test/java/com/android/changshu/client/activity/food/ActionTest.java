/*
 * Checks the food section's two list-to-detail paths, discount activities and adverts. Both tests
 * use NearFoodTest.rows to wait for a bound page and NearFoodTest.index to find a row by its name.
 * Each test taps a row, waits for the detail's description and checks that the tap left no
 * lingering work. It then builds the detail with aid "0", which has no record, and expects the
 * no-data toast.
 */
package com.android.changshu.client.activity.food;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	/** The discount activities list opens an activity's detail. */
	@Test
	public void actionsOpenTheirDetail() throws Exception {
		IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		food.findViewById(R.id.imgBtn_hot).performClick();
		final ActionActivity actions = TestUtil.open(food, ActionActivity.class);
		// Waits for the helper's page to be bound; populateItems then creates the row views that
		// performItemClick needs.
		NearFoodTest.rows(actions.lv_actionlist, () -> actions.lvhItemHelper);
		shadowOf(actions.lv_actionlist).populateItems();
		// Taken after the list has loaded, so noLoopSince covers only the tap and the detail load.
		Set<Thread> before = TestUtil.threads();
		// index returns -1 if no row has this name.
		shadowOf(actions.lv_actionlist).performItemClick(NearFoodTest.index(actions.lv_actionlist, "周三面馆日"));
		final ActionDetailActivity d = TestUtil.open(actions, ActionDetailActivity.class);
		TestUtil.waitFor(() -> TestUtil.text(d, R.id.actiondetail_description).equals("每周三老街蕈油面馆第二碗半价。"));
		TestUtil.noLoopSince(before);
		Robolectric.buildActivity(ActionDetailActivity.class, new Intent().putExtra("aid", "0")).setup(); // one no longer there
		TestUtil.toast("没有相关数据");
	}

	/** The food home lists the food adverts (not the forum's), and a tap opens the advert's detail. */
	@Test
	public void advertsOpenTheirDetail() throws Exception {
		final IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		List<HashMap<String, Object>> rows = NearFoodTest.rows(food.lv, () -> food.lvhItemHelper);
		// Exactly two rows, which shows that the forum's adverts are not mixed into the food home.
		assertEquals(2, rows.size());
		shadowOf(food.lv).populateItems();
		Set<Thread> before = TestUtil.threads();
		shadowOf(food.lv).performItemClick(NearFoodTest.index(food.lv, "新店开业"));
		final AdvertDetailActivity d = TestUtil.open(food, AdvertDetailActivity.class);
		TestUtil.waitFor(() -> TestUtil.text(d, R.id.advertdetail_description).equals("城南小馆开业酬宾，点评送积分。"));
		TestUtil.noLoopSince(before);
		Robolectric.buildActivity(AdvertDetailActivity.class, new Intent().putExtra("aid", "0")).setup(); // one no longer there
		TestUtil.toast("没有相关数据");
	}
}
