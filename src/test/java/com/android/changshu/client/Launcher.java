/*
 * Builds the loading screen under Robolectric, waits for it to start the home screen and opens
 * that screen, then waits until the weather text has arrived before printing. Each printed screen
 * is headed by its class's simple name, followed by the non-empty texts of its visible views in
 * tree order.
 */
package com.android.changshu.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.LoadActivity;
import com.android.changshu.client.activity.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the start command: launches the app from LoadActivity under Robolectric and
 * prints what each screen it reaches shows. Run by README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		show(load);
		// open blocks until the loading screen has started IndexActivity, then builds the home
		// screen from that intent.
		final IndexActivity home = TestUtil.open(load, IndexActivity.class);
		TestUtil.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) home.findViewById(R.id.weather)).getText().length() > 0;
			}
		});
		show(home);
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible or gone group is skipped together with all its children, even children
		// marked visible.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
