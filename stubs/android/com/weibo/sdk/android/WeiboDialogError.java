/*
 * Stand-in for the Sina Weibo SDK's sign-in dialog error, passed to WeiboAuthListener.onError.
 * The stand-in sign-in never fails, so nothing raises it here.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
