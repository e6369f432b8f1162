package com.ec.ke.shen;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and migrates the schema of a database opened through DbManager.
 */
public interface DbCallback {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
