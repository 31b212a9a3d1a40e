/*
 * Walks the new-post form opened from the recruitment list. First it checks that a missing title
 * is refused. It then picks a board without types, which goes straight back to the form, and a
 * board with types, which goes through its type picker. Finally it sends the post and finds it
 * heading the recruitment list. The pick helper does the shared step: it finds a picker row by its
 * name text, taps it and returns the screen that opens.
 */
package com.android.changshu.client.activity.bbs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendPostTest {

	/** Taps the row of the picker named name; the screen it leads to. */
	private <T extends Activity> T pick(Activity picker, String name, Class<T> next) throws Exception {
		ListView lv = (ListView) picker.findViewById(R.id.lv_bankuai);
		// At least one row must be bound before the scan, or an empty list would fall straight
		// through to the error.
		TestUtil.waitRows(lv, 1);
		// The first row whose name matches wins; rows after it are not looked at.
		for (int i = 0; i < TestUtil.rows(lv); i++) {
			if (name.equals(TestUtil.text(lv, i, R.id.tv_bankuai_name))) {
				TestUtil.row(lv, i).findViewById(R.id.rel_bankuai_item).performClick();
				return TestUtil.open(picker, next);
			}
		}
		// No match fails the test with the name that was sought.
		throw new AssertionError("no row " + name);
	}

	/** A title is required; a board without types goes straight back, one with types through its type
	 * picker; the new post heads the list that was asked for. */
	@Test
	public void sendPostThroughBoardAndType() throws Exception {
		TestUtil.login("test1", "123456");
		IndexBBSActivity home = TestUtil.section(R.id.btn_bbs, IndexBBSActivity.class);
		home.findViewById(R.id.imgBtn_jobrecruitment).performClick();
		JobRecruitmentActivity jobs = TestUtil.open(home, JobRecruitmentActivity.class);
		jobs.findViewById(R.id.rel_recruitment).performClick();
		RecruitmentActivity list = TestUtil.open(jobs, RecruitmentActivity.class);
		list.findViewById(R.id.img_re_sendPosts).performClick();
		SendPostActivity send = TestUtil.open(list, SendPostActivity.class);
		// Taken before the first send attempt and checked only at the very end, so it covers both
		// the refused send and the real one.
		Set<Thread> before = TestUtil.threads();
		((EditText) send.findViewById(R.id.et_sendpost_content)).setText("no title");
		send.findViewById(R.id.btn_sendpost_confirm).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.rel_bankuai).performClick();
		// Picking a board returns to a new SendPostActivity, so send is reassigned each time.
		send = pick(TestUtil.open(send, SelectBankuaiActivity.class), "互动交流", SendPostActivity.class);
		assertEquals("互动交流", TestUtil.text(send, R.id.tv_sendpost_bankuai));
		send.findViewById(R.id.rel_bankuai).performClick();
		// A board with types leads to the type picker instead of back to the form.
		SelectBankuaiTypeActivity types = pick(TestUtil.open(send, SelectBankuaiActivity.class), "求职招聘",
				SelectBankuaiTypeActivity.class);
		send = pick(types, "招聘", SendPostActivity.class);
		assertEquals("招聘", TestUtil.text(send, R.id.tv_sendpost_bankuai));

		// The nanoTime suffix makes the title unique on every run, so finding it at row 0 proves
		// that this send produced the post.
		String subject = "hiring " + System.nanoTime();
		((EditText) send.findViewById(R.id.et_sendpost_title)).setText(subject);
		((EditText) send.findViewById(R.id.et_sendpost_content)).setText("two cooks wanted");
		send.findViewById(R.id.btn_sendpost_confirm).performClick();
		// A successful send opens the recruitment list again.
		list = TestUtil.open(send, RecruitmentActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_post);
		assertEquals(subject, TestUtil.text(lv, 0, R.id.tv_re_title));
		TestUtil.noLoopSince(before);
	}
}
