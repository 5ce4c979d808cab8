// Stand-in for the device's media store: rows in memory, files in the cache folder.
package com.android.providers.media;

import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.*;
import java.util.*;

public class MediaProvider extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();

    public File file(ContentValues row) {
        return new File(getContext().getCacheDir(), row.getAsString("_display_name"));
    }

    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(rows.get((int) ContentUris.parseId(uri) - 1)), ParcelFileDescriptor.parseMode(mode));
    }

    public int update(Uri uri, ContentValues values, String s, String[] a) {
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    public boolean onCreate() { return true; }
    /**
     * Always returns null here, whereas the platform media store returns a cursor of matching
     * rows.
     */
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    public String getType(Uri u) { return null; }
    public int delete(Uri u, String s, String[] a) { return 0; }
}
