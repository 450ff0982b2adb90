/*
 * Serves files from the update cache directory for reading, under its own authority. getUri builds
 * the address from only a file's name, and openFile maps that name back into
 * UPDATE_APK_CACHE_PATH. Every address is reported as an APK type. The table operations do nothing
 * and return null or 0.
 */
package com.cmcc.mvpad.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.cmcc.mvpad.control.GlobalSetting;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the downloaded update package to the system installer as content://com.cmcc.mvpad.apk/NAME,
 * read from UPDATE_APK_CACHE_PATH, since Android 7 and later let no file:// address leave the app.
 */
public class ApkProvider extends ContentProvider {

    public static final String AUTHORITY = "com.cmcc.mvpad.apk";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static Uri getUri(String path) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(new File(path).getName()).build();
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here. openFile reads GlobalSetting.UPDATE_APK_CACHE_PATH on each
        // request, so it relies on Utils.initStore having set that path.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getName drops every directory part of the requested path and keeps only the file name.
        File file = new File(GlobalSetting.UPDATE_APK_CACHE_PATH, new File(uri.getPath()).getName());
        // Opened read-only whatever mode is asked for. A missing file throws FileNotFoundException
        // back to the caller.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
