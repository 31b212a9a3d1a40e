/*
 * Shared steps for the make-friends tests: reset clears the static app state that outlives a test,
 * and home and enter log in and reach the make-friends home. tab, info and names read the embedded
 * tab screens and their lists of people. side opens extra Smack connections that act as other
 * users; all of them go into sides, so disconnect can close them together with the app's own
 * connection.
 */
package com.android.changshu.client.activity.friends;

import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.config.Constants;
import com.android.changshu.client.model.User;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Walks into the make-friends section, and plays the other side of a chat with its own Smack client. */
class Jy {
	/**
	 * Every connection opened by side; cleared by disconnect once they are closed.
	 */
	static final List<XMPPConnection> sides = new ArrayList<XMPPConnection>();

	/** A fresh app: no unread messages, no filter, the nearby tab. */
	static void reset() {
		// These are static fields, so values from an earlier test in the same run would otherwise
		// carry over.
		Constants.msg_Count = 0;
		Constants.UpdateMsg.clear();
		JyNearActivity.selectorType = "0";
		JyIndexActivity.state = "0";
	}

	static void disconnect() {
		// Constants.conn is null when nothing has logged in yet, hence the check.
		if (Constants.conn != null) Constants.conn.disconnect();
		for (XMPPConnection c : sides) c.disconnect();
		sides.clear();
	}

	/** Logs in as user and taps make friends on the home screen, with GPS on. */
	static IndexActivity home(String user) throws Exception {
		TestUtil.login(user, "123456");
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TestUtil.gps(home, true);
		home.findViewById(R.id.btn_makefriends).performClick();
		return home;
	}

	static ActivityController<JyIndexActivity> enter(String user) throws Exception {
		IndexActivity home = home(user);
		// started gives the intent the home sent for JyIndexActivity; building and setting it up
		// here stands in for the launch Robolectric does not perform.
		return Robolectric.buildActivity(JyIndexActivity.class, TestUtil.started(home, JyIndexActivity.class)).setup();
	}

	/** The screen the home shows in its body for that tab. */
	@SuppressWarnings("unchecked")
	static <T> T tab(JyIndexActivity jy, Class<T> cls) {
		// Embedded screens are registered under their class's simple name, so the class both names
		// the tab and types the result; a tab never opened gives null.
		return (T) jy.getLocalActivityManager().getActivity(cls.getSimpleName());
	}

	/** Taps that person in the nearby list and opens the info screen. */
	static JyFriendsInfoActivity info(JyIndexActivity jy, String name) throws Exception {
		JyNearActivity near = tab(jy, JyNearActivity.class);
		ListView lv = (ListView) near.findViewById(R.id.lv_friend);
		int i = names(lv).indexOf(name);
		lv.performItemClick(null, i, i);
		return TestUtil.open(near, JyFriendsInfoActivity.class);
	}

	/** The names in a list of people once it is bound. */
	static List<String> names(final ListView lv) throws Exception {
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		// Every item is cast to User, so only lists of people can be read this way.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(((User) lv.getAdapter().getItem(i)).name);
		return names;
	}

	/** Another client logged in as user (password 123456), as that person's own chat program. */
	static XMPPConnection side(String user) throws Exception {
		// Connects to the chat server on port 5222 and logs in under the resource "side"; the
		// connection is recorded so disconnect will close it.
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("chat.example", 5222));
		c.connect();
		c.login(user, "123456", "side");
		sides.add(c);
		return c;
	}
}
