package com.android.changshu.client.activity.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardListTest {

	private void checkFirst(Activity list, String subject) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.lv_post);
		Forum.waitRows(lv, 1);
		assertEquals(subject, Forum.text(Forum.row(lv, 0), R.id.tv_re_title));
	}

	/** B1: each of the six boards lists its newest post first; a long board pages past 20. */
	@Test
	public void boardsListTheirPostsAndPage() throws Exception {
		String[][] boards = { { "2", "" }, { "37", "" }, { "38", "1" }, { "38", "2" }, { "40", "" } };
		System.out.println("T " + System.currentTimeMillis() + " 31");
		String[] subjects = new String[boards.length];
		System.out.println("T " + System.currentTimeMillis() + " 33");
		for (int i = 0; i < boards.length; i++) {
			subjects[i] = Forum.post(boards[i][0], boards[i][1]);
		System.out.println("T " + System.currentTimeMillis() + " 36");
		}
		String first = null;
		System.out.println("T " + System.currentTimeMillis() + " 39");
		for (int i = 0; i < 21; i++) {
			first = Forum.post("39", "");
		System.out.println("T " + System.currentTimeMillis() + " 42");
		}
		IndexBBSActivity home = Forum.home();
		System.out.println("T " + System.currentTimeMillis() + " 45");
		home.findViewById(R.id.imgBtn_interaction).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 47");
		checkFirst(TestUtil.open(home, InteractionActivity.class), subjects[0]);
		System.out.println("T " + System.currentTimeMillis() + " 49");
		home.findViewById(R.id.imgBtn_help).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 51");
		checkFirst(TestUtil.open(home, HelpActivity.class), subjects[1]);
		System.out.println("T " + System.currentTimeMillis() + " 53");
		home.findViewById(R.id.imgBtn_jobrecruitment).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 55");
		JobRecruitmentActivity jobs = TestUtil.open(home, JobRecruitmentActivity.class);
		System.out.println("T " + System.currentTimeMillis() + " 57");
		jobs.findViewById(R.id.rel_job).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 59");
		checkFirst(TestUtil.open(jobs, JobActivity.class), subjects[2]);
		System.out.println("T " + System.currentTimeMillis() + " 61");
		jobs.findViewById(R.id.rel_recruitment).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 63");
		checkFirst(TestUtil.open(jobs, RecruitmentActivity.class), subjects[3]);
		System.out.println("T " + System.currentTimeMillis() + " 65");
		home.findViewById(R.id.imgBtn_livehouse).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 67");
		checkFirst(TestUtil.open(home, LiveHouseActivity.class), subjects[4]);
		System.out.println("T " + System.currentTimeMillis() + " 69");

		home.findViewById(R.id.imgBtn_classifysupply).performClick();
		System.out.println("T " + System.currentTimeMillis() + " 72");
		ClassifySupplyActivity supply = TestUtil.open(home, ClassifySupplyActivity.class);
		System.out.println("T " + System.currentTimeMillis() + " 74");
		checkFirst(supply, first);
		System.out.println("T " + System.currentTimeMillis() + " 76");
		ListView lv = (ListView) supply.findViewById(R.id.lv_post);
		System.out.println("T " + System.currentTimeMillis() + " 78");
		assertEquals(20, Forum.rows(lv));
		System.out.println("T " + System.currentTimeMillis() + " 80");
		Forum.scrollToEnd(lv);
		System.out.println("T " + System.currentTimeMillis() + " 82");
		Forum.waitRows(lv, 21);
		System.out.println("T " + System.currentTimeMillis() + " 84");
		assertTrue(Forum.rows(lv) > 20);
		System.out.println("T " + System.currentTimeMillis() + " 86");
	}

	/** A row's forward and comment icons send a logged-out user to log in, and serve the user once logged in. */
	@Test
	public void rowIconsFollowTheLogin() throws Exception {
		Forum.post("38", "1");
		Forum.post("38", "2");
		IndexBBSActivity home = Forum.home();
		home.findViewById(R.id.imgBtn_jobrecruitment).performClick();
		JobRecruitmentActivity jobs = TestUtil.open(home, JobRecruitmentActivity.class);
		jobs.findViewById(R.id.rel_recruitment).performClick();
		Activity[] lists = { null, null, null, null, TestUtil.open(jobs, RecruitmentActivity.class) };
		jobs.findViewById(R.id.rel_job).performClick();
		lists[3] = TestUtil.open(jobs, JobActivity.class);
		int[] tiles = { R.id.imgBtn_interaction, R.id.imgBtn_help, R.id.imgBtn_livehouse };
		Class<?>[] screens = { InteractionActivity.class, HelpActivity.class, LiveHouseActivity.class };
		for (int i = 0; i < 3; i++) {
			home.findViewById(tiles[i]).performClick();
			lists[i] = TestUtil.open(home, screens[i].asSubclass(Activity.class));
		}
		View[] rows = new View[lists.length];
		for (int i = 0; i < lists.length; i++) {
			ListView lv = (ListView) lists[i].findViewById(R.id.lv_post);
			Forum.waitRows(lv, 1);
			rows[i] = Forum.row(lv, 0);
			rows[i].findViewById(R.id.img_re_forward).performClick();
			TestUtil.started(lists[i], LoginActivity.class);
			assertEquals("您还没有登录，不能进行此操作，请先登录！", ShadowToast.getTextOfLatestToast());
		}
		TestUtil.login("test1", "123456");
		for (int i = 0; i < lists.length; i++) {
			rows[i].findViewById(R.id.img_re_forward).performClick();
			TestUtil.started(lists[i], ForwardActivity.class);
			rows[i].findViewById(R.id.img_re_discuss).performClick();
			TestUtil.started(lists[i], DiscussListActivity.class);
		}
	}
}
