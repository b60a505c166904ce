/*
 * Keeps one row per source URL with its length and MIME in SQLite; put replaces any row with the
 * same URL, and get gives null when none exists.
 */
package com.danikula.videocache.sourcestorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.danikula.videocache.SourceInfo;

/**
 * Stand-in (stubs/) for AndroidVideoCache's source info storage, which no registry serves: keeps
 * the url, length and mime of each cached source in a SQLite table.
 */
public class DatabaseSourceInfoStorage extends SQLiteOpenHelper implements SourceInfoStorage {

    private static final String TABLE = "SourceInfo";

    public DatabaseSourceInfoStorage(Context context) {
        super(context, "AndroidVideoCache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL UNIQUE, length INTEGER, mime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SourceInfo get(String url) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"url", "length", "mime"},
                "url = ?", new String[]{url}, null, null, null)) {
            return cursor.moveToFirst() ? new SourceInfo(cursor.getString(0), cursor.getLong(1), cursor.getString(2)) : null;
        }
    }

    @Override
    public void put(String url, SourceInfo source) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("length", source.length);
        values.put("mime", source.mime);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
