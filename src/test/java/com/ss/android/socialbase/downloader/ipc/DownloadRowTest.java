package com.ss.android.socialbase.downloader.ipc;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.constants.DbConstants;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadRowTest {

    private static DownloadInfo read(SQLiteDatabase db, int id) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM downloads WHERE _id = ?", new String[]{String.valueOf(id)})) {
            cursor.moveToNext();
            return new DownloadInfo(cursor);
        }
    }

    /** A download stored through the cached statements (insert, then update by its key) or its ContentValues reads back equal. */
    @Test
    public void aDownloadWrittenToItsTableReadsBackEqual() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The id column is INTEGER, as the database's queries bind ids as text.
        String[] columns = DbConstants.TASK_COLUMNS.clone();
        columns[0] += " INTEGER PRIMARY KEY";
        db.execSQL("CREATE TABLE downloads (" + TextUtils.join(",", columns) + ")");
        StatementCache statements = new StatementCache(db, "downloads", DbConstants.TASK_COLUMNS, DbConstants.TASK_KEY_COLUMNS);
        DownloadInfo info = new DownloadInfo.Builder("https://cdn.example/game.apk").name("game.apk").savePath("/sdcard/dl")
                .backUpUrls(Arrays.asList("https://b1/game.apk")).extraHeaders(Collections.singletonList(new HttpHeader("Referer", "r")))
                .extraMonitorStatus(new int[]{-3, 2}).onlyWifi(true).retryCount(3).build();
        info.setId(7);
        info.setStatus(-2);
        info.setTotalBytes(1000);
        info.setCurBytes(400);
        info.safePutToDBJsonData("uri", "content://x");

        SQLiteStatement insert = statements.getInsertStatement();
        info.bindValue(insert);
        insert.executeInsert();
        assertEquals(info.toContentValues(), read(db, 7).toContentValues());

        info.setCurBytes(900);
        info.trySwitchToNextBackupUrl();
        SQLiteStatement update = statements.getDeleteStatement();
        info.bindValue(update);
        update.bindLong(info.getBindValueCount() + 1, info.getId());
        update.execute();
        DownloadInfo updated = read(db, 7);
        assertEquals(info.toContentValues(), updated.toContentValues());
        assertEquals(900, updated.getCurBytes());
        assertEquals("https://b1/game.apk", updated.getConnectionUrl());
        assertEquals("r", updated.getExtraHeaders().get(0).getValue());

        info.setId(8);
        db.insert("downloads", null, info.toContentValues());
        assertEquals(info.toContentValues(), read(db, 8).toContentValues());

        SQLiteStatement delete = statements.getSelectStatement();
        delete.bindLong(1, 7);
        delete.execute();
        try (Cursor cursor = db.rawQuery("SELECT _id FROM downloads", null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
