/*
 * Shared base for the app's screens: a static name-to-screen map lets any screen finish another
 * screen, and each subclass must provide initView.
 */
package com.android.changshu.client.activity;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens. activityMap holds the open screens by name, so one screen can finish
 * another; each subclass calls initView itself, after setContentView.
 */
public abstract class BaseActivity extends Activity {
	protected static Map<String, Activity> activityMap = new HashMap<String, Activity>();

	protected abstract void initView();
}
