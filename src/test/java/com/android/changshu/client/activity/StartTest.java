/*
 * Drives the app's start under Robolectric and covers three paths. First, the loading screen's
 * version check leads to the home screen whether the check succeeds or fails. Second, when the
 * installed version is older, the update dialog appears and the apk is downloaded. Third, the home
 * screen shows the weather and its section buttons work, including the login and GPS gates.
 */
package com.android.changshu.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.bbs.IndexBBSActivity;
import com.android.changshu.client.activity.food.IndexFoodStreetActivity;
import com.android.changshu.client.activity.friends.LoginActivity;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** The version check passes and the home screen opens; it opens too when the check fails. */
	@Test
	public void startReachesHome() throws Exception {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		TestUtil.started(load, IndexActivity.class);
		System.setProperty("http.nonProxyHosts", "update-server.example"); // not in stubs/hosts: the check fails
		try {
			TestUtil.started(Robolectric.buildActivity(LoadActivity.class).setup().get(), IndexActivity.class);
		} finally {
			// Cleared in finally so that a failure cannot leave the proxy setting behind for other
			// tests in the same JVM.
			System.clearProperty("http.nonProxyHosts");
		}
	}

	/** With a newer version on the server the update is offered, and accepting downloads the apk. */
	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// Version code 0 makes any server version newer, so the update dialog is offered.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		TestUtil.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// Each poll takes one intent off the queue, so the first activity started after accepting
		// must be the install intent.
		TestUtil.waitFor(() -> (install[0] = shadowOf(load).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent's data is a file path, and a non-empty file shows that the download was
		// written.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	/** The home screen shows the weather and opens each section, or the login where one is needed. */
	@Test
	public void homeShowsWeatherAndOpensSections() throws Exception {
		Set<Thread> before = TestUtil.threads();
		final IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TestUtil.waitFor(() -> TestUtil.text(home, R.id.weather).length() > 0);
		assertTrue(TestUtil.text(home, R.id.temp1).length() > 0);
		// Once the weather text shows, the worker threads of the weather fetch must have left
		// their message loops.
		TestUtil.noLoopSince(before);

		home.findViewById(R.id.btn_foodstreet).performClick();
		TestUtil.started(home, IndexFoodStreetActivity.class);
		home.findViewById(R.id.btn_bbs).performClick();
		TestUtil.started(home, IndexBBSActivity.class);
		home.findViewById(R.id.btn_personcenter).performClick();
		// While logged out, the person-center button goes to login and carries its target's name
		// in the activity extra.
		assertEquals("IndexPersonCenterActivity", TestUtil.started(home, LoginActivity.class).getStringExtra("activity"));

		// With GPS off, the make-friends button only shows a toast and starts no screen.
		TestUtil.gps(home, false);
		home.findViewById(R.id.btn_makefriends).performClick();
		assertEquals("GPS未开启", ShadowToast.getTextOfLatestToast());
		TestUtil.gps(home, true);
		home.findViewById(R.id.btn_makefriends).performClick();
		assertEquals("JyIndexActivity", TestUtil.started(home, LoginActivity.class).getStringExtra("activity"));
	}
}
