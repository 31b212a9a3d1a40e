package com.android.changshu.client.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.manager.ImManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImManagerTest {
	/** M8: a new account is registered on the chat server and logs in; the same name again is refused. */
	@Test
	public void registersAndLogsIn() throws Exception {
		final List<Integer> codes = new ArrayList<Integer>();
		final List<String> errors = new ArrayList<String>();
		ImManager im = new ImManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				codes.add(msg.what);
				if (msg.what == 104) errors.add(msg.getData().getString("REGIST_ERROR"));
			}
		});
		String name = "m8" + System.nanoTime();
		try {
			im.registAsmackCount(name, "secret");
			TestUtil.waitFor(() -> codes.contains(102));
			im.registAsmackCount(name, "secret");
			TestUtil.waitFor(() -> codes.contains(104));
			assertEquals("[conflict]", errors.toString());

			im.loginAsmackCount(name, "secret");
			TestUtil.waitFor(() -> codes.contains(103));
			assertTrue(im.getConnection().getUser().startsWith(name + "@"));
		} finally {
			if (!codes.isEmpty()) im.getConnection().disconnect(); // no codes: the manager never connected
		}
	}
}
