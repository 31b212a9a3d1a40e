/*
 * Maps each url to one file, named by the url's String hash, inside the images folder of the app
 * cache and creates that folder on construction. ImageLoader and the other loaders read and write
 * those files, and clear empties the folder.
 */
package com.android.changshu.client.util;

import android.content.Context;

import java.io.File;

/**
 * 图片的磁盘缓存: one file per url in a folder of the app's cache directory.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/** The file that holds (or will hold) the picture of url; named by the url's hash. */
	public File getFile(String url) {
		// Two urls with the same hashCode share one file; a negative hash gives a name such as
		// "-12345".
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/** 清除缓存: deletes every cached picture. */
	public void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles gives null when the folder is missing or unreadable, and then nothing is
		// deleted.
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
