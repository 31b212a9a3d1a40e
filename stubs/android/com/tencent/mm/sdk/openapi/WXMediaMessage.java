/*
 * Stand-in for the WeChat SDK's message: the shared object (text only here) and its description.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String description;
}
