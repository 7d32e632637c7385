/*
 * Keeps one raw JSON text per (url, params) pair in a SQLite table that the nested helper creates.
 * The single instance is built lazily from the application context, and its reads and writes are
 * synchronized on it. Database errors are logged, not thrown, so a caller sees null from a read or
 * a save that silently did nothing.
 */
package com.solverex.ai.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solverex.ai.app.AngApplication;
import com.solverex.ai.util.AppLogger;

/**
 * Local cache of raw reply JSON, keyed by the API action and its params joined by ",".
 */
public class JsonDataDao {
    private static final String DB_NAME = "ang_json_data.db";
    private static final String TABLE = "json_data";

    private static JsonDataDao instance;

    private final DbHelper helper;

    private JsonDataDao(Context context) {
        helper = new DbHelper(context);
    }

    public static synchronized JsonDataDao getInstance() {
        if (instance == null) {
            instance = new JsonDataDao(AngApplication.getContext());
        }
        return instance;
    }

    /**
     * Returns the cached JSON, or null when nothing is stored for this url and params.
     */
    public synchronized String getJson(String url, String params) {
        Cursor cursor = null;
        try {
            // The composite primary key allows at most one matching row, so the first row is the
            // whole answer.
            cursor = helper.getReadableDatabase().query(TABLE, new String[]{"json"},
                    "url = ? AND params = ?", new String[]{url, params}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppLogger.logException("JsonDataDao", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached both when no row matches and after a logged error, so callers cannot tell the
        // two apart.
        return null;
    }

    /**
     * Stores the JSON, replacing what was kept for the same url and params.
     */
    public synchronized void saveJson(String url, String params, String json) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("params", params);
        values.put("json", json);
        // The save time in milliseconds is stored with each row, and it is updated on every
        // replace.
        values.put("time", System.currentTimeMillis());
        try {
            // With CONFLICT_REPLACE, saving the same (url, params) a second time deletes the old
            // row and inserts the new JSON and time.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            AppLogger.logException("JsonDataDao", e);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The key (url, params) gives one cached reply per action and parameter string.
            db.execSQL("CREATE TABLE " + TABLE + " (url TEXT NOT NULL, params TEXT NOT NULL, json TEXT, time INTEGER,"
                    + " PRIMARY KEY (url, params))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The version is fixed at 1, so this runs only once the version number is raised;
            // every cached reply is then discarded and the table is rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
