/*
 * Drives the forum's forward screen end to end. The test logs in, posts to board "2" through
 * Forum.post, opens the interaction list and taps the forward icon of its top row. It then tries
 * SMS, Weibo and WeChat in turn on the same ForwardActivity. Between steps it reads the post's
 * share counter back from BBSService, so SMS must run before Weibo for the expected counts of 1
 * and then 2 to hold. The tid field links the list row to the counter reads.
 */
package com.android.changshu.client.activity.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.BBSService;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.api.StatusesAPI;

import java.util.HashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
	/**
	 * Set from the top row of the interaction list before any share, and read by sharetimes, so
	 * sharetimes must not be called before that point.
	 */
	String tid;

	/**
	 * Asks BBSService for the post's detail with the fixed arguments "1" and "1062" on every call,
	 * so the count comes from the service and not from the screen.
	 */
	private String sharetimes() {
		return new BBSService().queryPostDetail("1", tid, "1062").get("sharetimes").toString();
	}

	/** A post goes out by SMS (counting a share), to Weibo with its text (counting one) and to WeChat. */
	@Test
	public void forwardBySmsWeiboAndWeChat() throws Exception {
		TestUtil.login("test1", "123456");
		String subject = Forum.post("2", "");
		IndexBBSActivity home = TestUtil.section(R.id.btn_bbs, IndexBBSActivity.class);
		home.findViewById(R.id.imgBtn_interaction).performClick();
		InteractionActivity list = TestUtil.open(home, InteractionActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_post);
		TestUtil.waitRows(lv, 1);
		// The new post is taken to be row 0; its tid is what every counter check below reads.
		tid = ((HashMap<?, ?>) lv.getItemAtPosition(0)).get("tid").toString();
		TestUtil.row(lv, 0).findViewById(R.id.img_re_forward).performClick();
		ForwardActivity forward = TestUtil.open(list, ForwardActivity.class);

		// Threads alive before the SMS tap, handed to noLoopSince once the first share has been
		// counted.
		Set<Thread> before = TestUtil.threads();
		forward.findViewById(R.id.linear_msg).performClick();
		Intent sms = shadowOf(forward).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("ID是：1,"));
		// Awaited rather than read once: the SMS share takes the counter from 0 to 1, and the
		// click does not wait for that update.
		TestUtil.waitFor(() -> "1".equals(sharetimes()));
		TestUtil.noLoopSince(before);

		forward.findViewById(R.id.linear_sina).performClick();
		ShareToSinaActivity sina = TestUtil.open(forward, ShareToSinaActivity.class);
		assertEquals("message of " + subject, ((EditText) sina.findViewById(R.id.weibosdk_etEdit)).getText().toString());
		sina.findViewById(R.id.weibosdk_btnSend).performClick();
		// The Weibo screen finishing marks the send as done; only then are the sent status, the
		// toast and the count of 2 checked.
		TestUtil.waitFor(() -> sina.isFinishing());
		assertEquals("message of " + subject, StatusesAPI.lastStatus);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", sharetimes());

		// Cleared first so that the wait below passes only on a request sent by this tap, not on
		// one left over from another test.
		WXAPIFactory.lastSentReq = null;
		forward.findViewById(R.id.linear_weixin).performClick();
		// The WeChat tap first shows a confirmation dialog, and only its positive button sends.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> WXAPIFactory.lastSentReq != null);
		assertTrue(WXAPIFactory.lastSentReq.message.mediaObject.text.contains("ID是：1,"));
		// After WeChat the forward screen closes itself.
		assertTrue(forward.isFinishing());
	}
}
