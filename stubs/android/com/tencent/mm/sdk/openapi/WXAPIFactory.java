/*
 * Stand-in for the WeChat SDK's factory. The API it makes answers as the SDK does when WeChat is
 * not installed: openWXApp() and sendReq() return false. Each request sent is kept in lastSentReq,
 * where tests read what was shared.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** The last request handed to sendReq, or null; tests may reset it. */
	public static SendMessageToWX.Req lastSentReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * Ignores appId and checkSignature, both of which the real SDK uses.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean openWXApp() {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastSentReq = req;
				return false;
			}
		};
	}
}
