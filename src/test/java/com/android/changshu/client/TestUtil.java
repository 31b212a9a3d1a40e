/*
 * Gives the tests blocking helpers over Robolectric. waitFor polls a condition while draining the
 * main looper, and started, open, section, toast and the list helpers are built on it, so each one
 * waits for the app's asynchronous work instead of sleeping a fixed time. The login, newUser, gps
 * and fix helpers set up a user or a location before a screen is driven. threads and noLoopSince
 * together check that screens leave no message-loop threads behind.
 */
package com.android.changshu.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;
import com.android.changshu.client.service.PersonService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Waits for the app's background work, and walks from one screen to the next as a user would. */
public class TestUtil {

	/** Runs the main looper until cond holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// 400 rounds of 50 ms give the 20 seconds. The looper is idled before each check so that
		// results posted from background threads are applied first.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Waits until from starts a screen of class cls, and returns its intent. */
	public static Intent started(final Activity from, final Class<?> cls) throws Exception {
		// A one-slot array lets the lambda hand back the intent, because the lambda can only
		// capture effectively final locals.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Drains every queued start, not just the first, so a screen started after others is
			// still found. Every intent read is consumed, so a later call on the same activity
			// only sees starts made after this one.
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until from starts a screen of class cls, and opens it. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		// Building the screen from the started intent gives it the extras its starter put there.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** Taps a section's button on a new home screen, and opens the screen it leads to. */
	public static <T extends Activity> T section(int button, Class<T> cls) throws Exception {
		// A fresh home screen on each call, so starts left over from earlier calls are not in its
		// queue.
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(button).performClick();
		return open(home, cls);
	}

	/** Fills in the login screen and taps log in. */
	public static LoginActivity login(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(username);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login_login).performClick();
		return login;
	}

	/** Logs in through a login screen of its own, as the screens that need a user ask for. */
	public static void login(String username, String password) throws Exception {
		// Waits until the login screen is finishing; if it never finishes, waitFor fails after its
		// 20 seconds.
		waitFor(login(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password)::isFinishing);
	}

	/** Registers a new user, password 123456, without gender or birth year (so also on the chat server); {uid, name}. */
	public static String[] newUser() {
		// Takes the last nine digits of the nano clock, zero-padded, and floorMod keeps them
		// non-negative. For example, 1234567890123 gives 567890123, so the phone number becomes
		// 13567890123 and the name u567890123.
		String n = String.format("%09d", Math.floorMod(System.nanoTime(), 1000000000L));
		HashMap<String, Object> m = new PersonService().Register("", "13" + n, "u" + n, "123456", "1003");
		// Any status other than 1 fails the test here, before the uid is read.
		assertEquals("1", m.get("status").toString());
		return new String[] { m.get("uid").toString(), "u" + n };
	}

	/** Switches the GPS as c sees it. */
	public static void gps(Context c, boolean on) {
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** Feeds c a GPS fix near the shops (lng 120.75, lat 31.65). */
	public static void fix(Context c) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.65);
		l.setLongitude(120.75);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling delivers the fix to anything waiting on the main looper before the method
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast says text. */
	public static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Rows of the list, its footer left out. */
	public static int rows(ListView lv) {
		// No adapter yet counts as zero rows instead of failing. Footer views are subtracted, so
		// 21 items plus one footer count as 21.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount();
	}

	public static View row(ListView lv, int i) {
		// Builds a new view from the adapter on each call, so two calls for the same row return
		// different views.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Waits until the list shows at least n rows. */
	public static void waitRows(ListView lv, int n) throws Exception {
		waitFor(() -> rows(lv) >= n);
	}

	/** Waits until the list shows row i, and returns the text of view id in it. */
	public static String text(ListView lv, int i, int id) throws Exception {
		// Row i exists once the list holds i + 1 rows.
		waitRows(lv, i + 1);
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/** The threads alive now, for noLoopSince. */
	public static Set<Thread> threads() {
		// Copied so that threads started later do not change the snapshot.
		return new HashSet<>(Thread.getAllStackTraces().keySet());
	}

	/** Waits until no thread of the app's started after before is left waiting in a message loop. */
	public static void noLoopSince(Set<Thread> before) throws Exception {
		// A thread counts only if it is new since the snapshot, has Looper.loop on its stack, and
		// also has a frame from the app's package. Loopers run by other code are therefore
		// ignored.
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> !before.contains(e.getKey())
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"))
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.android.changshu.client."))));
	}
}
