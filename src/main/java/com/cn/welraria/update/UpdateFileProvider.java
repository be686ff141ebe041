/*
 * Serves one file, the downloaded update from UpdateService.apkFile, read-only through a content
 * Uri, whatever Uri or mode the caller asks for. query, insert, delete and update do nothing and
 * report nothing changed.
 */
package com.cn.welraria.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/** Lends the downloaded update to the installer: a file:// Uri may not leave the app. */
public class UpdateFileProvider extends ContentProvider {

	/**
	 * The Uri handed out; it resolves here only while its authority matches the one this provider
	 * is registered under.
	 */
	static final Uri APK = Uri.parse("content://com.beltedex.welraria.update/update.apk");

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// When no update file exists, ParcelFileDescriptor.open throws FileNotFoundException and
		// the caller gets that instead of a descriptor.
		return ParcelFileDescriptor.open(UpdateService.apkFile(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
