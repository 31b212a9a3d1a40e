/*
 * Two byte helpers used by the network and picture code: readStream drains any InputStream into
 * memory, and getPicFromBytes decodes bytes into a bitmap.
 */
package com.android.changshu.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册图片的字节处理.
 */
public class CameraUtils {

	/** Reads the stream to its end into a byte array and closes it. */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Loops until read returns -1. The buffer only sets the chunk size; the whole content ends
		// up in memory.
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
		in.close();
		return out.toByteArray();
	}

	/** Decodes the bytes into a bitmap; opts may be null. */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// decodeByteArray returns null when the bytes are not a picture it can decode.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
}
