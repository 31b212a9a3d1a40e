/*
 * Opens a post's detail from the help board list and checks its content, comment paging, favourite
 * button and login-gated actions. The open helper posts to board "37", checks that the post heads
 * the list, stores tid and subject in fields, adds the asked number of comments through BBSService
 * and taps the row. The held and background helpers read those fields and the button's drawable,
 * so they only make sense after open. The count passed to open fixes the rows each test expects:
 * one row for the post plus one for each comment.
 */
package com.android.changshu.client.activity.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.model.PageData;
import com.android.changshu.client.service.BBSService;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
	/**
	 * One service instance, used both to add comments in open and to query favourites in held.
	 */
	BBSService service = new BBSService();
	/**
	 * Filled in by open, so held and the subject checks must come after it.
	 */
	String tid, subject;

	/** Posts in the help board, adds the comments through the service and opens the post from its list. */
	private PostDetailActivity open(int comments) throws Exception {
		subject = Forum.post("37", "");
		IndexBBSActivity home = TestUtil.section(R.id.btn_bbs, IndexBBSActivity.class);
		home.findViewById(R.id.imgBtn_help).performClick();
		HelpActivity help = TestUtil.open(home, HelpActivity.class);
		ListView lv = (ListView) help.findViewById(R.id.lv_post);
		// Guards the tid read below: if another post headed the list, the comments and favourite
		// checks would hit the wrong post.
		assertEquals(subject, TestUtil.text(lv, 0, R.id.tv_re_title));
		tid = ((HashMap<?, ?>) lv.getItemAtPosition(0)).get("tid").toString();
		// Comments are numbered from 1, so the newest is "comment N"; each DiscussPost call must
		// report success or the test stops here.
		for (int i = 1; i <= comments; i++) {
			assertTrue(service.DiscussPost("2", tid, "comment " + i, "0", "1007"));
		}
		lv.performItemClick(TestUtil.row(lv, 0), 0, 0);
		PostDetailActivity detail = TestUtil.open(help, PostDetailActivity.class);
		// At least the post's own row must be bound before the detail is handed back.
		TestUtil.waitRows((ListView) detail.findViewById(R.id.lv_discuss), 1);
		return detail;
	}

	/**
	 * Returns the resource id the favourite button's background was made from; the asserts expect
	 * collection when the post is not held and uncollection when it is.
	 */
	private int background(Activity a) {
		return shadowOf(a.findViewById(R.id.btn_collection).getBackground()).getCreatedFromResId();
	}

	/**
	 * Scans page "1" with a size of "100" for the stored tid, so a favourite beyond that first
	 * page counts as not held.
	 */
	private boolean held() {
		PageData held = service.queryCollection("1", "1034", "100", "1");
		for (Object p : held.getList()) {
			if (((HashMap<?, ?>) p).get("tid").equals(tid)) {
				return true;
			}
		}
		return false;
	}

	/** The detail shows the post and its comments, newest first; the favourite button adds and removes it,
	 * without holding up the screen; a post that is gone closes the waiting dialog. */
	@Test
	public void detailShowsPostAndCommentsAndFavourite() throws Exception {
		TestUtil.login("test1", "123456");
		PostDetailActivity detail = open(2);
		ListView lv = (ListView) detail.findViewById(R.id.lv_discuss);
		// Three rows: the post at row 0, then the two comments newest first.
		TestUtil.waitRows(lv, 3);
		assertEquals(subject, TestUtil.text(lv, 0, R.id.tv_detail_subject));
		assertEquals("评论：2", TestUtil.text(lv, 0, R.id.tv_detail_replies));
		assertEquals("comment 2", TestUtil.text(lv, 1, R.id.tv_discuss_item_message));
		assertEquals("comment 1", TestUtil.text(lv, 2, R.id.tv_discuss_item_message));
		assertEquals(R.drawable.collection, background(detail));

		detail.findViewById(R.id.btn_collection).performClick();
		// No success toast directly after the click shows the favourite request does not block the
		// main thread; TestUtil.toast then waits for the toast.
		assertNotEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		TestUtil.toast("收藏成功");
		assertEquals(R.drawable.uncollection, background(detail));
		assertTrue(held());
		detail.findViewById(R.id.btn_collection).performClick();
		TestUtil.toast("成功取消收藏");
		assertEquals(R.drawable.collection, background(detail));
		assertFalse(held());
		// tid "0" names no post, so this screen must toast that there is no data and also close
		// its waiting dialog.
		Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("tid", "0").putExtra("activity", "HelpActivity")).setup();
		TestUtil.toast("没有相关数据");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The post heads the comment list without hiding the last comment: 11 comments page to the 11th. */
	@Test
	public void detailPagesToTheLastComment() throws Exception {
		// No login is needed just to read the comments.
		PostDetailActivity detail = open(11);
		ListView lv = (ListView) detail.findViewById(R.id.lv_discuss);
		// The first page must be in before the scroll to the end asks for the next one.
		TestUtil.waitRows(lv, 11);
		Forum.scrollToEnd(lv);
		// Polls for up to 400 × 50 ms, 20 seconds, until pageNum reaches 3; on timeout the loop
		// just ends and the asserts below fail.
		for (int i = 0; i < 400 && detail.lvhItemHelper.pageNum < 3; i++) {
			Thread.sleep(50); // until the next page has come in, before the main thread shows it
		}
		// Equal counts show the list view has taken in the page the adapter now holds.
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		// Row 0 is the post and rows 1 to 11 are comments 11 down to 1, so row 11 holds the
		// oldest, "comment 1".
		assertEquals("comment 1", TestUtil.text(lv, 11, R.id.tv_discuss_item_message));
	}

	/** Forward, favourite and review ask a logged-out user to log in, and work once logged in; Back from the
	 * detail that a review opens closes it, the review screen closed too. */
	@Test
	public void detailActionsAfterLogin() throws Exception {
		// Still logged out here, so the first forward and review taps must go to the login screen.
		final PostDetailActivity detail = open(0);
		detail.findViewById(R.id.btn_forward).performClick();
		TestUtil.started(detail, LoginActivity.class);
		assertEquals("您还没有登录，不能进行此操作，请先登录！", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btn_review).performClick();
		TestUtil.started(detail, LoginActivity.class);
		// Logs in without leaving this detail, so the same screen is reused for the logged-in
		// taps.
		TestUtil.login("test1", "123456");

		detail.findViewById(R.id.btn_collection).performClick();
		TestUtil.toast("收藏成功");
		detail.findViewById(R.id.btn_review).performClick();
		DiscussActivity discuss = TestUtil.open(detail, DiscussActivity.class);
		((EditText) discuss.findViewById(R.id.et_discus_content)).setText("after login");
		discuss.findViewById(R.id.btn_discuss_confirm).performClick();
		// Confirming a review opens a new detail screen; pressing Back on it must finish both it
		// and the review screen.
		PostDetailActivity again = TestUtil.open(discuss, PostDetailActivity.class);
		again.findViewById(R.id.btn_back).performClick();
		assertTrue(again.isFinishing() && discuss.isFinishing());
		detail.findViewById(R.id.btn_forward).performClick();
		TestUtil.started(detail, ForwardActivity.class);
	}
}
