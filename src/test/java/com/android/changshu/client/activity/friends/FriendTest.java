/*
 * Checks the friends tab against test1's XMPP roster and the person info screen's follow and
 * blacklist buttons, with Jy supplying navigation and side clients. The roster and blacklist live
 * on the server and outlast a test, so each test sets up or undoes that state itself. The first
 * test adds test2 through a side client; the second removes test2 first, and in the end it always
 * clears the blacklist entry.
 */
package com.android.changshu.client.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.service.PersonService;

import org.jivesoftware.smack.Roster;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class FriendTest {
	@Before
	public void setUp() {
		Jy.reset();
	}

	@After
	public void tearDown() {
		Jy.disconnect();
	}

	/**
	 * Tapping the address book tab loads JyFriendActivity into the home's body, and its list is
	 * returned; each call taps again, so the list reflects the latest roster.
	 */
	static ListView friends(JyIndexActivity jy) {
		jy.findViewById(R.id.rl_address_book).performClick();
		return (ListView) Jy.tab(jy, JyFriendActivity.class).findViewById(R.id.lv_friend);
	}

	/** The friends tab lists the roster, with each friend's data from the stand-in. */
	@Test
	public void friendListShowsRoster() throws Exception {
		// The entry is added through a side client before the app logs in, so the roster loaded on
		// entry already holds test2.
		Jy.side("test1").getRoster().createEntry("test2@chat.example", "test2", null);
		JyIndexActivity jy = Jy.enter("test1").get();
		ListView lv = friends(jy);
		int i = Jy.names(lv).indexOf("test2");
		// indexOf gives -1 when test2 is absent, so this checks that test2 is listed before its
		// row is read.
		assertTrue(i >= 0);
		assertEquals("1990", TestUtil.text(lv, i, R.id.friend_age));
	}

	/** A person's info; follow puts them in the friends list; blacklist add and remove flip the state. */
	@Test
	public void followAddsFriendAndBlacklistFlips() throws Exception {
		Roster roster = Jy.side("test1").getRoster();
		// test2 is removed first so the follow starts from a roster without it; the absence check
		// before the follow depends on this.
		if (roster.getEntry("test2@chat.example") != null) roster.removeEntry(roster.getEntry("test2@chat.example"));
		final JyIndexActivity jy = Jy.enter("test1").get();
		final JyFriendsInfoActivity info = Jy.info(jy, "test2");
		TestUtil.waitFor(() -> "test2".equals(TestUtil.text(info, R.id.username)));
		assertEquals("女", TestUtil.text(info, R.id.gender));
		assertEquals("1990", TestUtil.text(info, R.id.birthyear));
		assertFalse(Jy.names(friends(jy)).contains("test2"));

		info.findViewById(R.id.friend_add_focus).performClick();
		// Following must toast success and put test2 into the reloaded friends list.
		TestUtil.toast("关注成功");
		assertTrue(Jy.names(friends(jy)).contains("test2"));

		final Button black = (Button) info.findViewById(R.id.friend_hidden);
		// The starting label is read rather than assumed, so the test works whether or not test2
		// is already blacklisted; the expected toast is chosen from it.
		final String before = black.getText().toString();
		try {
			black.performClick();
			TestUtil.waitFor(() -> !before.equals(black.getText().toString()));
			assertEquals(before.equals("加入黑名单") ? "已加入黑名单" : "已移出黑名单", ShadowToast.getTextOfLatestToast());
			black.performClick();
			// The second click must restore the starting label.
			TestUtil.waitFor(() -> before.equals(black.getText().toString()));
		} finally { // test2 off test1's blacklist, whatever happened: the chat tests need their messages
			new PersonService().delete_blackList("1", "2");
		}
	}
}
