package com.ss.android.socialbase.downloader.ipc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.socialbase.downloader.constants.DbConstants;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;

/**
 * Opens the engine's database, with the three tables DownloadDatabase reads and writes under the
 * names it asks for: the downloads, their chunks and the segmented mode's saved segments. The key
 * and the columns the database matches on have integer affinity, as the queries bind them as text.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * There is one helper per process. Volatile makes the double-checked creation below publish it
     * fully built.
     */
    private static volatile DownloadDbHelper instance;

    private DownloadDbHelper(Context context) {
        super(context, "downloader.db", null, 1);
    }

    public static DownloadDbHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadDbHelper.class) {
                if (instance == null) {
                    // The context is read only on the first call; later changes in DownloadConfig
                    // do not reach this helper.
                    instance = new DownloadDbHelper(DownloadConfig.getAppContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable("downloader", DbConstants.TASK_COLUMNS, "_id INTEGER PRIMARY KEY"));
        // The chunk table has no primary key, so one download can have several chunk rows under
        // the same _id.
        db.execSQL(createTable("downloadChunk", DbConstants.CHUNK_COLUMNS, "_id INTEGER"));
        db.execSQL(createTable("segments", DbConstants.SEGMENT_COLUMNS, "_id INTEGER PRIMARY KEY"));
    }

    private static String createTable(String table, String[] columns, String key) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append(key);
        // The loop starts at 1 because columns[0] is replaced by the key definition passed in.
        // Each column array must therefore list its key column first.
        for (int i = 1; i < columns.length; i++) {
            sql.append(", ").append(columns[i]);
            // Only columns ending in "Index" get INTEGER affinity. Other columns get no declared
            // type and store values as they are bound.
            if (columns[i].endsWith("Index")) {
                sql.append(" INTEGER");
            }
        }
        return sql.append(")").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
