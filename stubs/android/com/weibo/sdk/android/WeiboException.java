/*
 * Stand-in for the Sina Weibo SDK's error: the stand-in StatusesAPI raises it when asked to post
 * without a valid token.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
