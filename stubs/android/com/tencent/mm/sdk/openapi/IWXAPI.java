/*
 * Stand-in for the WeChat SDK's API: WeChat is never installed here, so it cannot be opened and a
 * request sent to it is only recorded (see WXAPIFactory.lastSentReq).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Opens WeChat; false when it is not installed. */
	boolean openWXApp();

	/** Hands the request to WeChat; false when it is not installed. */
	boolean sendReq(SendMessageToWX.Req req);
}
