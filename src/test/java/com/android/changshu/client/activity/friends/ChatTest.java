/*
 * Exercises the one-to-one chat, the conversation list and the background message service against
 * an XMPP server through Smack, with Jy playing the friend's own client. Each test starts from
 * Jy.reset so unread counts and tab state left by earlier tests cannot leak in, and tearDown
 * closes both the app's shared connection and every side client. The static helpers read the app's
 * MSG table through IMApplication.mDbHelper, the listener list of Constants.conn and the chat
 * screen's msgList. Assertions can therefore check what is stored, what is shown and what is still
 * listening.
 */
package com.android.changshu.client.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.Msg;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The custom shadow is needed because the make-friends home launches its tabs as embedded
 * activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ChatTest {
	@Before
	public void setUp() {
		Jy.reset();
	}

	@After
	public void tearDown() {
		Jy.disconnect();
	}

	/**
	 * Sends from the given side client to test1; no listener is passed because replies are never
	 * read through this chat.
	 */
	static void say(XMPPConnection from, String text) throws Exception {
		from.getChatManager().createChat("test1@chat.example", null).sendMessage(text);
	}

	/** Messages stored between test1 and friend. */
	static int stored(String friend) {
		// AND binds tighter than OR, so this matches both directions: test1 to friend and friend
		// to test1.
		return count("FROMUSER=? and TOUSER=? or FROMUSER=? and TOUSER=?", "test1", friend, friend, "test1");
	}

	static int count(String where, String... args) {
		// Counts the MSG rows matching where and args; the cursor is closed before returning, so
		// repeated counts leave no open cursors.
		Cursor c = IMApplication.mDbHelper.select("MSG", null, where, args, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static int listeners() {
		// Comparing this count before and after a screen closes shows whether that screen removed
		// its listener.
		return Constants.conn.getChatManager().getChatListeners().size();
	}

	static boolean shows(JyTakeMsgActivity chat, String text, boolean mine) {
		// mine is compared with isFrom, so true finds messages test1 sent and false finds received
		// ones; the text is on the left, so an entry with null text gives false instead of
		// throwing.
		for (Msg m : chat.msgList) if (text.equals(m.text) && m.isFrom == mine) return true;
		return false;
	}

	/**
	 * A message with a face reaches the friend's client and is shown and stored as sent, a draft typed meanwhile
	 * stays; the friend's answer shows, a typing notice does not, an empty one is refused; the options open the
	 * friend's info, and clearing empties the history; a closed chat screen stops listening.
	 */
	@Test
	public void chatWithFriend() throws Exception {
		XMPPConnection friend = Jy.side("test2");
		// The collector exists before anything is sent, so the app's message is kept even if it
		// arrives before nextResult is called.
		PacketCollector got = friend.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		JyFriendsInfoActivity info = Jy.info(Jy.enter("test1").get(), "test2");
		info.findViewById(R.id.friends_send_msg).performClick();
		final JyTakeMsgActivity chat = TestUtil.open(info, JyTakeMsgActivity.class);
		assertEquals("test2", TestUtil.text(chat, R.id.msg_title));

		// Sending with an empty field must only toast, sending nothing.
		chat.findViewById(R.id.btn_msg_send).performClick();
		assertEquals("亲,可不能发送空消息喔", ShadowToast.getTextOfLatestToast());

		chat.findViewById(R.id.add_msg).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.gv);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Choosing the first face inserts an ImageSpan, and exactly one is looked for over the
		// first seven characters.
		faces.performItemClick(null, 0, 0);
		EditText text = (EditText) chat.findViewById(R.id.msg_text_content);
		assertEquals(1, text.getText().getSpans(0, 7, ImageSpan.class).length);
		text.append(" hello test2");
		chat.findViewById(R.id.btn_msg_send).performClick();
		// The new text is typed right after sending; it must still be there once the sent message
		// shows, which checks that the send does not wipe the field later.
		text.setText("next");
		// The friend receives the face as its text code followed by the typed words, with a wait
		// of up to ten seconds.
		assertEquals("<#f001> hello test2", ((Message) got.nextResult(10000)).getBody());
		TestUtil.waitFor(() -> shows(chat, "<#f001> hello test2", true));
		assertEquals("next", text.getText().toString());
		assertEquals(1, count("MSGTEXT=?", "<#f001> hello test2"));

		// A message with no body; the loop after the answer shows checks that it added no entry
		// with null text.
		friend.sendPacket(new Message("test1@chat.example", Message.Type.chat)); // typing: no body
		say(friend, "hello test1");
		TestUtil.waitFor(() -> shows(chat, "hello test1", false));
		for (Msg m : chat.msgList) assertNotNull(m.text);

		chat.findViewById(R.id.msg_more).performClick();
		TakeOperaActivity more = TestUtil.open(chat, TakeOperaActivity.class);
		more.findViewById(R.id.more_friends_info).performClick();
		JyFriendsInfoActivity friendInfo = TestUtil.open(more, JyFriendsInfoActivity.class);
		TestUtil.waitFor(() -> "test2".equals(TestUtil.text(friendInfo, R.id.username)));
		// Opening the friend's info must also finish the options screen.
		assertTrue(more.isFinishing());

		chat.findViewById(R.id.msg_more).performClick();
		more = TestUtil.open(chat, TakeOperaActivity.class);
		more.findViewById(R.id.more_clear_info).performClick();
		// Clearing opens a new chat screen; its progress dialog must close before the emptied list
		// is read.
		final JyTakeMsgActivity again = TestUtil.open(more, JyTakeMsgActivity.class);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, again.msgList.size());
		assertEquals(0, stored("test2"));

		// A separately built chat screen is destroyed: exactly one listener must go, so the count
		// drops from n to n - 1.
		ActivityController<JyTakeMsgActivity> c = Robolectric.buildActivity(JyTakeMsgActivity.class).setup();
		int n = listeners();
		c.destroy();
		assertEquals(n - 1, listeners());
	}

	/** Two senders give two conversations with their unread counts; deleting one leaves the other; reading one uncounts it. */
	@Test
	public void conversationsWithUnreadCounts() throws Exception {
		JyIndexActivity jy = Jy.enter("test1").get();
		// The home asks for MessageService but Robolectric does not run it, so the service is
		// created from the recorded intent to handle incoming messages.
		Robolectric.buildService(MessageService.class, shadowOf(jy).getNextStartedService()).create();
		jy.findViewById(R.id.rl_calendar).performClick();
		JyMsgActivity list = Jy.tab(jy, JyMsgActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.msg_lv);
		// Clearing all conversations first keeps ones from earlier tests out of the counts below.
		list.findViewById(R.id.clear_all_msg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 0);

		// Index 1 of a new user is the name that logs in, so it is also the XMPP user name for the
		// side client.
		String other = TestUtil.newUser()[1];
		XMPPConnection test2 = Jy.side("test2"), second = Jy.side(other);
		say(test2, "one");
		say(test2, "two");
		say(second, "three");
		// Three messages from two senders: a total of 3 unread and two rows.
		TestUtil.waitFor(() -> Constants.msg_Count == 3 && lv.getAdapter().getCount() == 2);
		// Row order is not fixed, so the second sender's row is found by name: if row 0 shows
		// other, three is 0, otherwise 1, and 1 - three is test2's row.
		int three = TestUtil.text(lv, 0, R.id.friend_username).equals(other) ? 0 : 1;
		assertEquals(other, TestUtil.text(lv, three, R.id.friend_username));
		assertEquals("1", TestUtil.text(lv, three, R.id.msg_count));
		assertEquals("test2", TestUtil.text(lv, 1 - three, R.id.friend_username));
		assertEquals("2", TestUtil.text(lv, 1 - three, R.id.msg_count));

		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, three, three)); // consumed: no chat opens behind
		// Confirming the delete must drop other's row and all its stored messages, leaving test2's
		// conversation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("test2", TestUtil.text(lv, 0, R.id.friend_username));
		assertEquals(0, stored(other));

		// Opening test2's conversation sets it as the current friend and reads its 2 messages, so
		// the total falls from 3 to 1.
		lv.performItemClick(null, 0, 0);
		TestUtil.started(list, JyTakeMsgActivity.class);
		assertEquals("test2", Constants.currentfriend);
		assertEquals(Integer.valueOf(1), Constants.msg_Count);
	}

	/**
	 * A message arriving with no chat open is stored, counted on the home's badge and notified, a typing notice
	 * is not; a service stopped and started again listens once; one started with no connection stops.
	 */
	@Test
	public void backgroundMessageStoredCountedNotified() throws Exception {
		Constants.conn = null; // as when the system restarts it: the next start, after login, creates it again
		// With no connection the service must stop itself at once.
		assertTrue(shadowOf(Robolectric.buildService(MessageService.class).create().get()).isStoppedBySelf());
		JyIndexActivity jy = Jy.enter("test1").get();
		Intent start = shadowOf(jy).getNextStartedService();
		int l = listeners();
		// A service created and destroyed must leave the listener count as it was, so the next
		// create is the only listener added.
		Robolectric.buildService(MessageService.class, start).create().destroy();
		assertEquals(l, listeners());
		Robolectric.buildService(MessageService.class, start).create();
		final TextView badge = (TextView) jy.findViewById(R.id.msg_count);
		assertEquals(View.GONE, badge.getVisibility());
		int before = stored("test2");
		XMPPConnection test2 = Jy.side("test2");
		test2.sendPacket(new Message("test1@chat.example", Message.Type.chat)); // typing: no body
		say(test2, "while you were away");
		// All three effects are awaited together: the row stored, the badge shown and the badge
		// reading 1.
		TestUtil.waitFor(() -> count("MSGTEXT=?", "while you were away") > 0 && badge.getVisibility() == View.VISIBLE
				&& "1".equals(badge.getText().toString()));
		assertEquals(before + 1, stored("test2"));
		// The per-friend unread map counts the one message from test2; the bodyless notice adds
		// nothing.
		assertEquals(Integer.valueOf(1), Constants.UpdateMsg.get("test2"));
		// The notification is looked up by id 1000.
		Notification n = shadowOf((NotificationManager) jy.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
		assertEquals("你有新消息", n.tickerText.toString());
		assertEquals("消息通知", shadowOf(n).getContentTitle().toString());
		// The home's state is expected to be "2" after the message; reset puts it back to "0".
		assertEquals("2", JyIndexActivity.state);
	}
}
