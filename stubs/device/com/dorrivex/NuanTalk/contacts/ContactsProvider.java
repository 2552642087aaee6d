/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric,
 * the app's host, lacks. It keeps the phone book's phone rows in an in-memory SQLite table with the
 * ContactsContract.CommonDataKinds.Phone columns the app queries (DISPLAY_NAME and NUMBER) and
 * answers queries with their projection, selection and order; every URI of the authority reads and
 * writes that table. install() registers it for the running test; add() puts in a row.
 */
package com.dorrivex.NuanTalk.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

public class ContactsProvider extends ContentProvider {

    private static final String TABLE = "phones";
    private SQLiteDatabase db;

    /** Registers a new, empty provider under the contacts authority. */
    public static ContactsProvider install() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Adds a phone book entry with one number. */
    public ContactsProvider add(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        insert(Phone.CONTENT_URI, values);
        return this;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Phone._ID + " INTEGER PRIMARY KEY, "
                + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }
}
