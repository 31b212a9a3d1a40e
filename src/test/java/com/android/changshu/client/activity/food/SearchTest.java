package com.android.changshu.client.activity.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	static int price(HashMap<String, Object> row) {
		int p = NearFoodTest.num(row, "avgprice");
		return p == 0 ? Integer.MAX_VALUE : p;
	}

	/** F3: the city search takes a category and a sort, and its result keeps to both. */
	@Test
	public void searchHonoursCategoryAndSort() throws Exception {
		IndexFoodStreetActivity food = NearFoodTest.foodHome();
		Gps.on(food);
		food.findViewById(R.id.imgBtn_searchthecity).performClick();
		SearchActivity search = TestUtil.open(food, SearchActivity.class);
		assertEquals("全部分类", ((TextView) search.findViewById(R.id.type_name)).getText().toString());
		search.findViewById(R.id.rel_type).performClick();
		NearFoodTest.pickType(search, null, "面馆小吃");
		assertEquals("面馆小吃", ((TextView) search.findViewById(R.id.type_name)).getText().toString());
		search.findViewById(R.id.rel_rank).performClick();
		SelectRankActivity rank = TestUtil.open(search, SelectRankActivity.class);
		rank.findViewById(R.id.RelRank4).performClick();
		search = TestUtil.open(rank, SearchActivity.class);
		assertEquals("按人均排序", ((TextView) search.findViewById(R.id.rank_name)).getText().toString());
		search.findViewById(R.id.city_search).performClick();
		final SearchResultListActivity result = TestUtil.open(search, SearchResultListActivity.class);
		Gps.fix(result);
		List<HashMap<String, Object>> rows = NearFoodTest.rows(result.lv_searchResult, () -> result.lvhItemHelper);
		assertTrue(rows.size() > 2);
		for (int i = 0; i < rows.size(); i++) {
			assertEquals("面馆小吃", rows.get(i).get("catname"));
			assertTrue(i == 0 || price(rows.get(i - 1)) <= price(rows.get(i)));
		}
	}

	/** F4: each of the four ranking tabs loads its own order. */
	@Test
	public void eachRankingTabLoads() throws Exception {
		IndexFoodStreetActivity food = NearFoodTest.foodHome();
		Gps.on(food);
		food.findViewById(R.id.imgBtn_charts).performClick();
		final ChartsActivity charts = TestUtil.open(food, ChartsActivity.class);
		Gps.fix(charts);
		String[] keys = { "sort3", "distance", "avgprice", "hascoupon" };
		int[] tabs = { 0, R.id.btn2, R.id.btn3, R.id.btn4 };
		for (int t = 0; t < 4; t++) {
			if (tabs[t] != 0) {
				charts.findViewById(tabs[t]).performClick();
			}
			List<HashMap<String, Object>> rows = NearFoodTest.rows(charts.lv_charetsList, () -> charts.lvhItemHelper);
			assertEquals(20, rows.size());
			for (int i = 1; i < rows.size(); i++) {
				String k = keys[t];
				if (k.equals("avgprice")) {
					assertTrue(price(rows.get(i - 1)) <= price(rows.get(i)));
				} else if (k.equals("distance")) {
					assertTrue(NearFoodTest.num(rows.get(i - 1), k) <= NearFoodTest.num(rows.get(i), k));
				} else {
					int a = rows.get(i - 1).get(k).toString().equals("\u3000") ? 0 : NearFoodTest.num(rows.get(i - 1), k);
					int b = rows.get(i).get(k).toString().equals("\u3000") ? 0 : NearFoodTest.num(rows.get(i), k);
					assertTrue(k + " " + i, a >= b);
				}
			}
		}
	}
}
