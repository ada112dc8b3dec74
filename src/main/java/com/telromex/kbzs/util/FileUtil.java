/*
 * Local file helpers for the upload flow. createNewFile decodes a sampled image, saves it through
 * saveBmpToSd into uploadDir, and delete clears that folder. The uri, EXIF and rotation helpers
 * turn a picked image into a path and an upright bitmap. uploadDir is shared static state, so init
 * must run before any copy is made.
 */
package com.telromex.kbzs.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

	/** Longest side of a compressed upload copy. */
	private static final int UPLOAD_MAX_SIDE = 1280;

	/**
	 * Temporary folder of the compressed upload copies; deleted before and after each upload.
	 * init moves it into the app's files dir, which is writable on every version.
	 */
	public static String uploadDir = Environment.getExternalStorageDirectory().getPath() + "/kbzs/upload";

	/** Called by the Application before any upload. */
	public static void init(Context context) {
		uploadDir = new File(context.getFilesDir(), "upload").getPath();
	}

	/** Deletes a file, or a folder with everything in it; a missing path is ignored. */
	public static void delete(String path) {
		if (path != null) {
			deleteFile(new File(path));
		}
	}

	private static void deleteFile(File file) {
		// listFiles returns null for a plain file or a missing path, so recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The result of delete is ignored, so a file that cannot be removed is skipped silently.
		file.delete();
	}

	/**
	 * Writes a scaled-down JPEG copy of the image at srcPath into uploadDir (made if missing) and
	 * returns the copy's path. The path is returned even when writing failed, so callers check
	 * that the file exists.
	 */
	public static String createNewFile(String srcPath) {
		File dir = new File(uploadDir);
		dir.mkdirs();
		// nanoTime names keep copies made in quick succession from overwriting each other.
		String newPath = new File(dir, System.nanoTime() + ".jpg").getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// When the source cannot be read, outWidth and outHeight stay -1, the loop below is
		// skipped and decoding returns null.
		BitmapFactory.decodeFile(srcPath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Powers of two until the longest side fits; 4000 gives 2000 at 2, then 1000 at 4, so the
		// sample size is 4.
		while (side / options.inSampleSize > UPLOAD_MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap != null) {
			saveBmpToSd(newPath, bitmap, 80, true);
		}
		return newPath;
	}

	/** File path behind a file:// or content:// (MediaStore) uri; null when none is known. */
	public static String urlPathTolocalPath(Context context, Uri uri) {
		// A file uri already holds the path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Only MediaStore-backed uris have a DATA column; other providers give null or no row.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Clockwise rotation recorded in the image's EXIF: 0, 90, 180 or 270. */
	public static int getExifOrientation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal, so untagged images report 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			// An unreadable file or EXIF block is treated as unrotated.
			return 0;
		}
	}

	/** A copy of bitmap rotated clockwise by angle degrees; null stays null. */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// true turns on bilinear filtering for the rotated pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes bitmap as a JPEG over path; recycle frees the bitmap afterwards. */
	public static void saveBmpToSd(String path, Bitmap bitmap, int quality, boolean recycle) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The bitmap is recycled even when writing failed, so the caller must not use it
		// afterwards.
		if (recycle) {
			bitmap.recycle();
		}
	}
}
