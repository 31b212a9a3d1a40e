/*
 * Encodes through android.util.Base64 as an instance method, so callers construct an encoder
 * before use.
 */
package com.android.changshu.client.util;

import android.util.Base64;

/**
 * Base64 编码, as pictures are posted to the server.
 */
public class BASE64Encoder {

	/** Standard Base64 on one line. */
	public String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
