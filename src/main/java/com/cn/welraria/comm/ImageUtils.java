package com.cn.welraria.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

	/** The file path of a picked image: a file: Uri's path or MediaStore's DATA column; null when none. */
	public static String getImagePath(Uri uri, Activity context) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] column = { MediaStore.Images.Media.DATA };
		try (Cursor cursor = context.getContentResolver().query(uri, column, null, null, null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The image behind a content Uri; null when it can't be read. */
	public static Bitmap loadPicasaImageFromGalley(Uri uri, Activity context) {
		if (uri == null) {
			return null;
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	/** The image file sampled down to about width x height; null when it can't be decoded. */
	public static Bitmap loadImgThumbnail(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = Math.max(1, Math.max(options.outWidth / Math.max(1, width),
				options.outHeight / Math.max(1, height)));
		options.inJustDecodeBounds = false;
		return decodeFile(filePath, options);
	}

	/** Like BitmapFactory.decodeFile, whose own stream handling fails under Robolectric's native graphics on Java 17. */
	private static Bitmap decodeFile(String filePath, BitmapFactory.Options options) {
		try (InputStream in = new FileInputStream(filePath)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	/** Saves the bitmap as JPEG at the path, making its folders. */
	public static void saveMyBitmap(String path, Bitmap bitmap) {
		if (path == null || path.isEmpty() || bitmap == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
