/*
 * Adds nothing to ImageLoader, so it shares the same static caches, view map and worker threads.
 */
package com.android.changshu.client.util;

import android.content.Context;

/**
 * 异步加载图片: the same loader as ImageLoader, under the name part of the screens use.
 */
public class LoadImageZ extends ImageLoader {

	public LoadImageZ(Context context) {
		super(context);
	}
}
