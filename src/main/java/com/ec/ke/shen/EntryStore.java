package com.ec.ke.shen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ec.union.ad.sdk.pri.core.AdEventRecord;

/**
 * The ad-event database over DbManager: one row of AdEventRecord per request id and ad platform.
 */
public class EntryStore {
    private static final String DB_NAME = "ec_ad_event.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ad_event";
    /**
     * The columns are the names AdEventRecord writes and reads; a row is keyed by its request id
     * (adPopupId) and ad platform (adSdkTp).
     */
    private static final String WHERE_REQUEST = "adPopupId = ? AND adSdkTp = ?";

    /**
     * Opens ec_ad_event.db at version 1; the table is created only when the database file is first
     * made.
     */
    public static void createDatabase(Context context) {
        DbManager.getInstance(context).open(DB_NAME, DB_VERSION, new DbCallback() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table has no unique key on adPopupId and adSdkTp. One row per request and
                // platform holds only if callers query before inserting.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT,"
                        + " adSdkTp TEXT, adSdkVer TEXT, adSdkPosId TEXT, adSdkConfig TEXT, adPosId TEXT,"
                        + " adShowTp TEXT, adPopupId TEXT, adPopupCount INTEGER)");
            }

            // Version 1 is the only schema. Any change to the columns needs DB_VERSION raised and
            // a step here.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        });
    }

    /**
     * The stored row of that request and platform, null when there is none.
     */
    public static AdEventRecord queryEntry(Context context, String requestId, String platformId) {
        return DbManager.getInstance(context).queryOne(TABLE, WHERE_REQUEST, new String[]{requestId, platformId},
                new CursorMapper<AdEventRecord>() {
                    @Override
                    public AdEventRecord map(Cursor cursor) {
                        return new AdEventRecord().fromCursor(cursor);
                    }
                });
    }

    public static void insertEntry(Context context, AdEventRecord record) {
        // Inserts without checking for an existing row of the same request and platform.
        DbManager.getInstance(context).insert(TABLE, record.toContentValues());
    }

    public static void updateEntry(Context context, AdEventRecord record) {
        // Matches on the record's own requestId and platformId; when no row matches, nothing is
        // written.
        DbManager.getInstance(context).update(TABLE, record.toContentValues(), WHERE_REQUEST,
                new String[]{record.requestId, record.platformId});
    }
}
