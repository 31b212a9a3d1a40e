/*
 * Stand-in for the Sina Weibo SDK's entry point. The sign-in service is not rebuilt: authorize()
 * answers the listener at once, as the SDK does once the user has signed in, with a Bundle holding
 * a fresh "access_token" and its "expires_in" (seconds, as a string).
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {

	/** How long, in seconds, a token handed out here stays valid: one day. */
	private static final String EXPIRES_IN = "86400";

	private static Weibo instance;

	private final String appKey;

	private Weibo(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * Ignores redirectUrl, which the real SDK passes on in its OAuth sign-in request.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo(appKey);
		}
		return instance;
	}

	/** Signs in at once and calls listener.onComplete on the calling thread. */
	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "token-" + appKey + "-" + System.currentTimeMillis());
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}
}
