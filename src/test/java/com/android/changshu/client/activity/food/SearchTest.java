/*
 * Checks the city search and the ranking tabs. The first test starts the category screen on its
 * own to see that it lists and leaves no lingering work. It then picks a category and a sort on
 * the search form and checks that the results keep to both. The second test clicks through the
 * four tabs of the charts screen and checks the first two names each one loads.
 */
package com.android.changshu.client.activity.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/** The city search takes a category and a sort, and its result keeps to both. */
	@Test
	public void searchHonoursCategoryAndSort() throws Exception {
		Set<Thread> before = TestUtil.threads(); // the category screen lists, and its worker ends
		ListView types = Robolectric.buildActivity(SelectTypeActivity.class).setup().get().findViewById(R.id.lv_type);
		TestUtil.waitFor(() -> types.getAdapter() != null && types.getCount() > 0);
		// The category screen must load its rows and leave no thread running once it has.
		TestUtil.noLoopSince(before);

		IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		TestUtil.gps(food, true);
		food.findViewById(R.id.imgBtn_searchthecity).performClick();
		SearchActivity search = TestUtil.open(food, SearchActivity.class);
		assertEquals("全部分类", TestUtil.text(search, R.id.type_name));
		search.findViewById(R.id.rel_type).performClick();
		// A null parent keeps the picker's first parent and picks only the child.
		NearFoodTest.pickType(search, null, "面馆小吃");
		assertEquals("面馆小吃", TestUtil.text(search, R.id.type_name));
		search.findViewById(R.id.rel_rank).performClick();
		SelectRankActivity rank = TestUtil.open(search, SelectRankActivity.class);
		// RelRank4 picks the sort by average price, which reopens the search form with a new
		// label.
		rank.findViewById(R.id.RelRank4).performClick();
		search = TestUtil.open(rank, SearchActivity.class);
		assertEquals("按人均排序", TestUtil.text(search, R.id.rank_name));
		search.findViewById(R.id.city_search).performClick();
		final SearchResultListActivity result = TestUtil.open(search, SearchResultListActivity.class);
		TestUtil.fix(result);
		List<HashMap<String, Object>> rows = NearFoodTest.rows(result.lv_searchResult, () -> result.lvhItemHelper);
		for (HashMap<String, Object> r : rows) {
			assertEquals("面馆小吃", r.get("catname"));
		}
		// Sorting by average price puts the cheapest shop first.
		assertEquals("枫泾豆花", rows.get(0).get("name")); // the cheapest
		Dialog shown = ShadowDialog.getLatestDialog();
		result.findViewById(R.id.search_type_btn).performClick();
		// The same latest dialog shows that the category button opened no new, empty dialog.
		assertSame(shown, ShadowDialog.getLatestDialog()); // the picker opens, no empty dialog
	}

	/** Each of the four ranking tabs loads its own order. */
	@Test
	public void eachRankingTabLoads() throws Exception {
		IndexFoodStreetActivity food = TestUtil.section(R.id.btn_foodstreet, IndexFoodStreetActivity.class);
		TestUtil.gps(food, true);
		food.findViewById(R.id.imgBtn_charts).performClick();
		final ChartsActivity charts = TestUtil.open(food, ChartsActivity.class);
		TestUtil.fix(charts);
		// best rated, nearest, cheapest, coupon shops first (the second row tells rating from coupons)
		String[] firstTwo = { "山景园酒家 老街蕈油面馆", "阿婆馄饨 老街蕈油面馆", "枫泾豆花 琴川生煎", "山景园酒家 星光KTV" };
		// 0 marks the first tab, which is shown on opening and needs no click.
		int[] tabs = { 0, R.id.btn2, R.id.btn3, R.id.btn4 };
		for (int t = 0; t < 4; t++) {
			if (tabs[t] != 0) {
				charts.findViewById(tabs[t]).performClick();
			}
			List<HashMap<String, Object>> rows = NearFoodTest.rows(charts.lv_charetsList, () -> charts.lvhItemHelper);
			// Each tab loads a full first page of 20 rows; its first two names are joined with a
			// space to match firstTwo.
			assertEquals(20, rows.size());
			assertEquals(firstTwo[t], rows.get(0).get("name") + " " + rows.get(1).get("name"));
		}
	}
}
