/*
 * Seeds the forum through the service before any screen opens: one post in each of five boards and
 * 21 posts in board 39. It then walks from the forum home into each board's list. checkFirst waits
 * for a list's first row and compares its title with the subject posted last in that board.
 */
package com.android.changshu.client.activity.bbs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.food.AdvertDetailActivity;
import com.android.changshu.client.activity.friends.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardListTest {

	private void checkFirst(Activity list, String subject) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.lv_post);
		assertEquals(subject, TestUtil.text(lv, 0, R.id.tv_re_title));
	}

	/** The forum home shows the forum's adverts; each of the six boards lists its newest post first; a
	 * long board pages past 20. */
	@Test
	public void boardsListTheirPostsAndPage() throws Exception {
		// Each pair is a board id and a type id. Board 38 is split by type: type 1 is checked on
		// the job list and type 2 on the recruitment list.
		String[][] boards = { { "2", "" }, { "37", "" }, { "38", "1" }, { "38", "2" }, { "40", "" } };
		String[] subjects = new String[boards.length];
		for (int i = 0; i < boards.length; i++) {
			subjects[i] = Forum.post(boards[i][0], boards[i][1]);
		}
		String first = null;
		// 21 posts, one more than a page, so first holds the newest subject and paging has
		// something left to fetch.
		for (int i = 0; i < 21; i++) {
			first = Forum.post("39", "");
		}
		IndexBBSActivity home = TestUtil.section(R.id.btn_bbs, IndexBBSActivity.class);
		ListView ads = (ListView) home.findViewById(R.id.lv_bbs_action);
		TestUtil.waitRows(ads, 2);
		assertEquals("论坛发帖有奖", TestUtil.text(ads, 0, R.id.item_actionname));
		// performItemClick calls the list's item listener as a tap would, with a row view built by
		// TestUtil.row.
		ads.performItemClick(TestUtil.row(ads, 0), 0, 0);
		assertEquals("403", TestUtil.started(home, AdvertDetailActivity.class).getStringExtra("aid"));
		home.findViewById(R.id.imgBtn_interaction).performClick();
		checkFirst(TestUtil.open(home, InteractionActivity.class), subjects[0]);
		home.findViewById(R.id.imgBtn_help).performClick();
		checkFirst(TestUtil.open(home, HelpActivity.class), subjects[1]);
		home.findViewById(R.id.imgBtn_jobrecruitment).performClick();
		JobRecruitmentActivity jobs = TestUtil.open(home, JobRecruitmentActivity.class);
		// The job and recruitment lists both open from the intermediate JobRecruitmentActivity.
		jobs.findViewById(R.id.rel_job).performClick();
		checkFirst(TestUtil.open(jobs, JobActivity.class), subjects[2]);
		jobs.findViewById(R.id.rel_recruitment).performClick();
		checkFirst(TestUtil.open(jobs, RecruitmentActivity.class), subjects[3]);
		home.findViewById(R.id.imgBtn_livehouse).performClick();
		checkFirst(TestUtil.open(home, LiveHouseActivity.class), subjects[4]);

		home.findViewById(R.id.imgBtn_classifysupply).performClick();
		ClassifySupplyActivity supply = TestUtil.open(home, ClassifySupplyActivity.class);
		checkFirst(supply, first);
		ListView lv = (ListView) supply.findViewById(R.id.lv_post);
		// Before any scrolling, only the first page of 20 rows is shown, although 21 posts exist.
		assertEquals(20, TestUtil.rows(lv));
		// Reporting the end as visible and the scroll as idle must bring in the next page, so row
		// 21 appears.
		Forum.scrollToEnd(lv);
		TestUtil.waitRows(lv, 21);
	}

	/** A row's forward and comment icons send a logged-out user to log in, and serve the user once logged in. */
	@Test
	public void rowIconsFollowTheLogin() throws Exception {
		IndexBBSActivity home = TestUtil.section(R.id.btn_bbs, IndexBBSActivity.class);
		home.findViewById(R.id.imgBtn_jobrecruitment).performClick();
		JobRecruitmentActivity jobs = TestUtil.open(home, JobRecruitmentActivity.class);
		jobs.findViewById(R.id.rel_job).performClick();
		Activity job = TestUtil.open(jobs, JobActivity.class);
		jobs.findViewById(R.id.rel_recruitment).performClick();
		Activity recruitment = TestUtil.open(jobs, RecruitmentActivity.class);
		home.findViewById(R.id.imgBtn_interaction).performClick();
		Activity interaction = TestUtil.open(home, InteractionActivity.class);
		home.findViewById(R.id.imgBtn_help).performClick();
		Activity help = TestUtil.open(home, HelpActivity.class);
		home.findViewById(R.id.imgBtn_livehouse).performClick();
		Activity live = TestUtil.open(home, LiveHouseActivity.class);
		Activity[] lists = { interaction, help, live, job, recruitment };
		View[] rows = new View[lists.length];
		for (int i = 0; i < lists.length; i++) {
			ListView lv = (ListView) lists[i].findViewById(R.id.lv_post);
			TestUtil.waitRows(lv, 1);
			rows[i] = TestUtil.row(lv, 0);
			// While logged out, each forward icon sends the user to login and shows the
			// not-logged-in toast.
			rows[i].findViewById(R.id.img_re_forward).performClick();
			TestUtil.started(lists[i], LoginActivity.class);
			assertEquals("您还没有登录，不能进行此操作，请先登录！", ShadowToast.getTextOfLatestToast());
		}
		// The rows captured before login are tapped again, so the same views opened while logged
		// out must follow the new login.
		TestUtil.login("test1", "123456");
		for (int i = 0; i < lists.length; i++) {
			rows[i].findViewById(R.id.img_re_forward).performClick();
			TestUtil.started(lists[i], ForwardActivity.class);
			rows[i].findViewById(R.id.img_re_discuss).performClick();
			TestUtil.started(lists[i], DiscussListActivity.class);
		}
	}
}
