/*
 * Inrotate decodes the file at path and reads its EXIF orientation. For the three rotation values
 * it returns a new bitmap turned clockwise by 90, 180 or 270 degrees. Any other orientation,
 * mirrored ones included, or an EXIF read error returns the decoded bitmap unchanged, and a file
 * that does not decode gives null.
 */
package com.android.changshu.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片旋转: turns a photo upright by the orientation its EXIF data gives.
 */
public class ImageRotate {

	public static Bitmap Inrotate(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int degrees = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null || degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
