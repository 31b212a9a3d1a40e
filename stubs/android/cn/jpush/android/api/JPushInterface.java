/*
 * Stand-in for the JPush push-notification SDK. No push service is rebuilt here: the app only
 * switches the SDK's debug logging on and starts it when the application starts, and both calls
 * do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private JPushInterface() {
	}

	/** Does nothing: there is no push SDK to log. */
	public static void setDebugMode(boolean debug) {
	}

	/** Does nothing: no push service is registered. */
	public static void init(Context context) {
	}
}
