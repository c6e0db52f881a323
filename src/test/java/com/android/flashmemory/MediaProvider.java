/*
 * A ContentProvider for tests that keeps MediaStore-shaped tables in an in-memory SQLite database
 * and maps each URI to a table by its path. add inserts rows through the app's ContentResolver, so
 * they arrive here through insert.
 */
package com.android.flashmemory;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The test device's media provider (Robolectric has none): MediaStore's image, audio and video
 * tables (content://media/external/TABLE/media), held in memory and answering the app's queries.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider for the "media" authority. */
    public static void install() {
        // Robolectric builds the provider and calls onCreate, so install must come before any add
        // or query.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Adds the MediaStore row of a file, as the media scanner would. */
    public static void add(Uri table, File file, long size, String bucket, long modified) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", file.getName());
        row.put("title", file.getName());
        row.put("_size", size);
        row.put("date_modified", modified);
        // Every row gets a duration of 65000, which MediaStore reads as milliseconds.
        row.put("duration", 65000);
        row.put("bucket_display_name", bucket);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory and is lost with the provider.
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "audio", "video"}) {
            // The three tables share one column set, so any of them accepts the same row.
            db.execSQL("create table " + table + " (_id integer primary key, _data text,"
                    + " _display_name text, _size integer, date_modified integer, mime_type text,"
                    + " title text, duration integer, artist text, bucket_id integer,"
                    + " bucket_display_name text)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // Takes index 1 of the path, e.g. "external/images/media" gives "images"; a shorter path
        // throws.
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the table URI with the new row id appended, e.g. .../images/media/3; a failed
        // insert gives id -1.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
