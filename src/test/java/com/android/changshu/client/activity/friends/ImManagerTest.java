/*
 * Drives ImManager's register and login against the chat server, recording every code the manager
 * posts to its handler on the main looper. The static connConfig is first pointed at port 1 by
 * reflection so both calls fail, then set back to 5222 for the rest. The same fresh name is then
 * registered twice, so the second attempt meets a conflict while a login sent straight after it
 * still succeeds. Finally a wrong password is reported and the right one logs in again.
 */
package com.android.changshu.client.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.manager.ImManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImManagerTest {
	/**
	 * A new account is registered on the chat server and logs in; the same name again is refused, and
	 * that refusal does not decide a login sent at once; a wrong password and an unreachable server are reported.
	 */
	@Test
	public void registersAndLogsIn() throws Exception {
		// codes keeps every what in arrival order; for 104 the REGIST_ERROR text is kept as well,
		// so the reason for a refused registration can be checked.
		final List<Integer> codes = new ArrayList<Integer>();
		final List<String> errors = new ArrayList<String>();
		ImManager im = new ImManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				codes.add(msg.what);
				if (msg.what == 104) errors.add(msg.getData().getString("REGIST_ERROR"));
			}
		});
		// The nanoTime suffix gives a name that has not been registered before.
		String name = "m8" + System.nanoTime();
		// port is a private field of ConnectionConfiguration and connConfig a static field of
		// ImManager, read with get(null); changing the port on that shared object redirects every
		// later connect.
		Field port = ConnectionConfiguration.class.getDeclaredField("port"), config = ImManager.class.getDeclaredField("connConfig");
		port.setAccessible(true);
		config.setAccessible(true);
		port.set(config.get(null), 1); // nothing listens there
		try {
			im.registAsmackCount(name, "secret");
			im.loginAsmackCount(name, "secret");
			// With the port unreachable, both the register (104) and the login (105) must report
			// failure.
			TestUtil.waitFor(() -> codes.contains(104) && codes.contains(105));
		} finally {
			// Restored in finally, so a failed wait cannot leave the static configuration on port
			// 1.
			port.set(config.get(null), 5222);
		}
		codes.clear();
		errors.clear();
		try {
			im.registAsmackCount(name, "secret");
			// The first registration of the fresh name must succeed (102) before the duplicate is
			// sent.
			TestUtil.waitFor(() -> codes.contains(102));
			im.registAsmackCount(name, "secret");
			im.loginAsmackCount(name, "secret");
			TestUtil.waitFor(() -> codes.contains(104) && codes.contains(103));
			// Exactly one refusal, with the reason conflict.
			assertEquals("[conflict]", errors.toString());
			// The login sent right after the refused registration must succeed (103) and report no
			// failure.
			assertFalse(codes.contains(105));
			assertTrue(im.getConnection().getUser().startsWith(name + "@"));

			// Disconnecting makes the next login start from a new connection.
			im.getConnection().disconnect();
			im.loginAsmackCount(name, "wrong");
			TestUtil.waitFor(() -> codes.contains(105));
			codes.clear();
			im.loginAsmackCount(name, "secret");
			TestUtil.waitFor(() -> codes.contains(103));
			assertFalse(codes.contains(105));
		} finally {
			if (!codes.isEmpty()) im.getConnection().disconnect(); // no codes: the manager never connected
		}
	}
}
