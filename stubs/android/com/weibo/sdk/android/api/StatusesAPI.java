/*
 * Stand-in for the Sina Weibo SDK's status API. No Weibo service is rebuilt: update() keeps the
 * posted text in lastStatus, where tests read what was shared, and answers the listener at once on
 * the calling thread.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

	/** The text of the last status posted with a valid token, or null; tests may reset it. */
	public static String lastStatus;

	private static int posted;

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Posts the text as a new status. Without a valid token the listener gets onError and nothing
	 * is kept; otherwise onComplete gets {"id":n} with the status's number.
	 */
	public void update(String content, RequestListener listener) {
		if (accessToken == null || !accessToken.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
			return;
		}
		int id;
		synchronized (StatusesAPI.class) {
			lastStatus = content;
			id = ++posted;
		}
		// The real SDK answers from its own network thread; here onComplete runs before update
		// returns.
		listener.onComplete("{\"id\":" + id + "}");
	}
}
