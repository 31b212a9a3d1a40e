/*
 * Stand-in for the WeChat SDK's send-message request: a transaction id and the message to send.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
	}
}
