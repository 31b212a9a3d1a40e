/*
 * Logs in test1, posts in the live board and opens that post's comment list, optionally seeding
 * comments through the service first. One test checks the order of the list. The other writes
 * comments on DiscussActivity, first plain and then with a picture supplied through a faked
 * chooser and result. It checks that each comment lands as row 1 of the detail, under the reply
 * count in the header row.
 */
package com.android.changshu.client.activity.bbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.changshu.client.MediaStand;
import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/** Logs in, posts in the live board and opens its comment list through the row's comment icon. */
	private DiscussListActivity comments(String... existing) throws Exception {
		TestUtil.login("test1", "123456");
		Forum.post("40", "");
		IndexBBSActivity home = TestUtil.section(R.id.btn_bbs, IndexBBSActivity.class);
		home.findViewById(R.id.imgBtn_livehouse).performClick();
		LiveHouseActivity live = TestUtil.open(home, LiveHouseActivity.class);
		ListView lv = (ListView) live.findViewById(R.id.lv_post);
		TestUtil.waitRows(lv, 1);
		// The list item is the row's map, and its tid identifies the post that the comments go to.
		String tid = ((HashMap<?, ?>) lv.getItemAtPosition(0)).get("tid").toString();
		for (String c : existing) {
			// Comments are added after the list loaded but before the comment screen opens, so the
			// comment screen fetches them.
			new BBSService().DiscussPost("2", tid, c, "0", "1007");
		}
		TestUtil.row(lv, 0).findViewById(R.id.img_re_discuss).performClick();
		return TestUtil.open(live, DiscussListActivity.class);
	}

	/** Writes text in the comment screen and sends it; the detail screen it opens. */
	private PostDetailActivity send(DiscussActivity discuss, String text) throws Exception {
		((EditText) discuss.findViewById(R.id.et_discus_content)).setText(text);
		discuss.findViewById(R.id.btn_discuss_confirm).performClick();
		PostDetailActivity detail = TestUtil.open(discuss, PostDetailActivity.class);
		assertEquals("发表评论成功！", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) detail.findViewById(R.id.lv_discuss);
		// Row 0 is the post itself, so the newest comment is row 1.
		assertEquals(text, TestUtil.text(lv, 1, R.id.tv_discuss_item_message));
		return detail;
	}

	/** The comment list shows the post's comments, newest first. */
	@Test
	public void commentListShowsComments() throws Exception {
		DiscussListActivity list = comments("first", "second");
		ListView lv = (ListView) list.findViewById(R.id.lv_discuss);
		assertEquals("second", TestUtil.text(lv, 0, R.id.tv_discuss_item_message));
		assertEquals("first", TestUtil.text(lv, 1, R.id.tv_discuss_item_message));
	}

	/** An empty comment is refused; a comment, then one with a picture, heads the detail and raises replies;
	 * the workers of the comment and detail screens end. */
	@Test
	public void writeCommentsWithAndWithoutPicture() throws Exception {
		// Installed before the screens run, so the picture step's media-store calls reach the
		// cache files.
		MediaStand.install();
		DiscussListActivity list = comments();
		list.findViewById(R.id.imgbtn_discusslist_discuss).performClick();
		DiscussActivity discuss = TestUtil.open(list, DiscussActivity.class);
		// The snapshot is taken after the comment screen opened, so only workers started by the
		// sends are checked at the end.
		Set<Thread> before = TestUtil.threads();
		// Sending with nothing written only shows a toast.
		discuss.findViewById(R.id.btn_discuss_confirm).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		PostDetailActivity detail = send(discuss, "plain words");
		ListView lv = (ListView) detail.findViewById(R.id.lv_discuss);
		assertEquals("评论：1", TestUtil.text(lv, 0, R.id.tv_detail_replies));
		// A comment without a picture hides the picture view in its row.
		assertEquals(View.GONE, TestUtil.row(lv, 1).findViewById(R.id.img_discuss_item_pic).getVisibility());

		detail.findViewById(R.id.btn_review).performClick();
		discuss = TestUtil.open(detail, DiscussActivity.class);
		discuss.findViewById(R.id.btn_senddisscuss_camera).performClick();
		// Item 0 of the picture dialog must start an activity for result, which is answered below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(discuss).getNextStartedActivityForResult().intent;
		File photo = new File(discuss.getCacheDir(), "photo.jpg");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(photo);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Answers that request with a 40x30 JPEG written to the cache, returned as a file URI.
		shadowOf(discuss).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		detail = send(discuss, "with a picture");
		lv = (ListView) detail.findViewById(R.id.lv_discuss);
		// The reply count went from 1 to 2.
		assertEquals("评论：2", TestUtil.text(lv, 0, R.id.tv_detail_replies));
		assertEquals(View.VISIBLE, TestUtil.row(lv, 1).findViewById(R.id.img_discuss_item_pic).getVisibility());
		// The stored image value is a URL under the upload path, not the local file.
		assertEquals(true, ((HashMap<?, ?>) lv.getItemAtPosition(1)).get("img").toString().startsWith("http://img.example/upload/"));
		// Checks that the comment and detail screens left none of their worker loops running.
		TestUtil.noLoopSince(before);
	}
}
