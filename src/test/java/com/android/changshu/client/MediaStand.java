/*
 * Stands in for the media store during tests. install registers the provider under the authority
 * "media" and maps image URIs 1 to 10 to cache files, so writes and reads through the content
 * resolver land in file(n). insert hands out ids counting up from 1 for each provider instance.
 * query answers any id with a one-row cursor whose _data column is that id's file path, so the app
 * can locate the image it wrote.
 */
package com.android.changshu.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The device's media store, as far as the picture steps use it: image n is a file in the cache. */
public class MediaStand extends ContentProvider {
	/**
	 * The last id that insert handed out; it is zero before the first insert, so the first id is
	 * 1.
	 */
	private int count;

	private static File file(long n) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + n + ".jpg");
	}

	/** Serves the media store to the app's screens. */
	public static void install() {
		Robolectric.setupContentProvider(MediaStand.class, "media");
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		// Only ids 1 to 10 get stream suppliers; an id past the tenth insert still gets a path
		// from query.
		for (int n = 1; n <= 10; n++) {
			final File f = file(n);
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n);
			// Each supplier opens a fresh stream on every call. The checked IOException is
			// rethrown unchecked because the supplier lambda cannot throw it.
			resolver.registerOutputStreamSupplier(uri, () -> {
				try { return new FileOutputStream(f); } catch (IOException e) { throw new UncheckedIOException(e); }
			});
			resolver.registerInputStreamSupplier(uri, () -> {
				try { return new FileInputStream(f); } catch (IOException e) { throw new UncheckedIOException(e); }
			});
		}
	}

	public boolean onCreate() {
		return true;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, ++count);
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { "_data" });
		// parseId takes the last path segment, so an image URI ending in 3 yields media3.jpg in
		// the cache dir.
		c.addRow(new Object[] { file(ContentUris.parseId(uri)).getPath() });
		return c;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Reports one row changed but stores nothing; delete reports that no rows were removed.
		return 1;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
