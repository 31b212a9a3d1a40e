/*
 * Stand-in for the WeChat SDK's text object: the text to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
