/*
 * Checks the favourites flow. While logged out, the favourites screen hands off to login and names
 * itself as the target. After logging in, a post collected through the service heads the list and
 * opens a detail screen whose collection button has the uncollection background.
 */
package com.android.changshu.client.activity.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.BBSService;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	/** The forum home's favourites button asks for a login, then lists the posts held, newest first. */
	@Test
	public void favouritesListThePostsHeld() throws Exception {
		IndexBBSActivity home = TestUtil.section(R.id.btn_bbs, IndexBBSActivity.class);
		home.findViewById(R.id.imgBtn_mycollection).performClick();
		MyBBScollectionActivity mine = TestUtil.open(home, MyBBScollectionActivity.class);
		// The activity extra carries the name of the favourites screen.
		assertEquals("MyBBScollectionActivity", TestUtil.started(mine, LoginActivity.class).getStringExtra("activity"));

		TestUtil.login("test1", "123456");
		String subject = Forum.post("39", "");
		// Asks for one post of board 39 on page 1, which is taken as the newest; its tid is the
		// one collected next.
		PageData page = new BBSService().queryPostsList("", "39", "", "", "1061", "1", "1");
		String tid = ((HashMap<?, ?>) page.getList().get(0)).get("tid").toString();
		assertTrue(new BBSService().CollectionPost("1", tid, "1021"));
		home.findViewById(R.id.imgBtn_mycollection).performClick();
		// A new favourites screen is opened so that its list loads after the collection was made.
		mine = TestUtil.open(home, MyBBScollectionActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.lv_post);
		assertEquals(subject, TestUtil.text(lv, 0, R.id.tv_re_title));

		lv.performItemClick(TestUtil.row(lv, 0), 0, 0);
		PostDetailActivity detail = TestUtil.open(mine, PostDetailActivity.class);
		// Waiting for a discussion row lets the detail's data load before the button's background
		// is read.
		TestUtil.waitRows((ListView) detail.findViewById(R.id.lv_discuss), 1);
		assertEquals(R.drawable.uncollection,
				shadowOf(detail.findViewById(R.id.btn_collection).getBackground()).getCreatedFromResId());
	}
}
