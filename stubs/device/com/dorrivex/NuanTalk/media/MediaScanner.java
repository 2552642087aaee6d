/*
 * Stand-in for the device's media provider (authority media), which Robolectric, the app's host,
 * lacks. When the app starts the camera with a file:// output, the platform creates that file and
 * asks the media provider to scan it (MediaStore.scanFile: call "scan_file" with the file's path);
 * this one hands the file back as the scanned item, as Intent.EXTRA_STREAM. It keeps no media and
 * answers no queries. install() registers it for the running test.
 */
package com.dorrivex.NuanTalk.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

public class MediaScanner extends ContentProvider {

    /** Registers a new provider under the media authority. */
    public static MediaScanner install() {
        return Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
