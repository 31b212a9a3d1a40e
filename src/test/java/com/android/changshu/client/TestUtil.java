package com.android.changshu.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.friends.LoginActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Waits for the app's background work, and walks from one screen to the next as a user would. */
public class TestUtil {

	/** Runs the main looper until cond holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", false);
	}

	/** Waits until from starts a screen of class cls, and returns its intent. */
	public static Intent started(final Activity from, final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Waits until from starts a screen of class cls, and opens it. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** Logs in through the login screen, as the screens that need a user ask for. */
	public static void login(String username, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(username);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login_login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}
}
