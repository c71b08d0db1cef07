package com.ixtador.customerapp.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content authority "com.ixtador.customerapp.provider" that the menu item sync runs under. The
 * data itself lives in the Sugar database, so this provider serves nothing.
 */
public class MenuItemProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; it has no state to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every operation does nothing: queries return null and writes report 0 rows changed.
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
