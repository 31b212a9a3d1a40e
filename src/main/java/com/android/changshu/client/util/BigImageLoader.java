/*
 * Delegates to ImageLoader.getBitmap with a new FileCache on the stored activity. A url already
 * cached on disk is decoded from there; any other is downloaded into the cache. It bypasses
 * ImageLoader's memory cache and thread pool, so the caller's thread waits for the network.
 */
package com.android.changshu.client.util;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * 加载大图: loads one picture synchronously, through the same disk cache as ImageLoader.
 */
public class BigImageLoader {

	/** Stored only: the screen builds the loader while its fields are initialised. */
	private Activity activity;

	public BigImageLoader(Activity activity) {
		this.activity = activity;
	}

	/** The picture at url, or null on failure. Blocks while it downloads. */
	public Bitmap getBitmap(String url) {
		return ImageLoader.getBitmap(url, new FileCache(activity));
	}
}
