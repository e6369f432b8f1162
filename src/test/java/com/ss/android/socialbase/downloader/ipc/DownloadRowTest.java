package com.ss.android.socialbase.downloader.ipc;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.constants.DbConstants;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DownloadRowTest {

    /**
     * Reads the row with that id back through DownloadInfo's cursor constructor.
     */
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
        // INTEGER PRIMARY KEY makes _id the rowid, so each id holds one row.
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
        // The database JSON data is stored in the row too and must survive the round trip.
        info.safePutToDBJsonData("uri", "content://x");

        SQLiteStatement insert = statements.getInsertStatement();
        info.bindValue(insert);
        insert.executeInsert();
        // Comparing ContentValues compares every column, not only the fields checked below.
        assertEquals(info.toContentValues(), read(db, 7).toContentValues());

        info.setCurBytes(900);
        // Changes the connection url, so the update must write the backup index.
        info.trySwitchToNextBackupUrl();
        // This statement rewrites the row: it binds every column, then the id at the next index,
        // e.g. N values put the id at N + 1.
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
        // Id 8 gives a second row written through ContentValues, without the cached statement.
        db.insert("downloads", null, info.toContentValues());
        assertEquals(info.toContentValues(), read(db, 8).toContentValues());

        // This statement removes the row whose key is bound; only row 8 is left.
        SQLiteStatement delete = statements.getSelectStatement();
        delete.bindLong(1, 7);
        delete.execute();
        try (Cursor cursor = db.rawQuery("SELECT _id FROM downloads", null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    /** A split chunk and its children stored as the database stores them read back into the same tree. */
    @Test
    public void aDownloadsChunksWrittenToTheirTableReadBackAsTheSameTree() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        String[] columns = DbConstants.CHUNK_COLUMNS.clone();
        // No primary key: every chunk of a download shares its _id, here 7.
        columns[0] += " INTEGER";
        db.execSQL("CREATE TABLE chunks (" + TextUtils.join(",", columns) + ")");
        StatementCache statements = new StatementCache(db, "chunks", DbConstants.CHUNK_COLUMNS, DbConstants.CHUNK_KEY_COLUMNS);
        // The host covers 500 bytes from offset 500 and has reached 600; an end offset of 0 leaves
        // the end to the length.
        DownloadSegment host = new DownloadSegment.Builder(7).index(1).startOffset(500).snapshot(500).currentOffset(600)
                .endOffset(0).length(500).build();
        List<DownloadSegment> written = new ArrayList<>();
        written.add(host);
        // The split gives two children, so three chunks are written.
        written.addAll(host.splitChunk(2, 1000));
        // A child's progress differs from its snapshot, so the read-back tree has to carry it.
        written.get(2).setCurrentOffset(850);

        // The first two go through the cached insert statement and the last through ContentValues,
        // so both ways of writing are read back.
        for (int i = 0; i < written.size() - 1; i++) {
            SQLiteStatement insert = statements.getInsertStatement();
            written.get(i).bindValue(insert);
            insert.executeInsert();
        }
        db.insert("chunks", null, written.get(2).toContentValues());
        List<DownloadSegment> read = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM chunks WHERE _id = ?", new String[]{"7"})) {
            while (cursor.moveToNext()) {
                read.add(new DownloadSegment(cursor));
            }
        }

        assertEquals(3, read.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(written.get(i).toContentValues(), read.get(i).toContentValues());
        }
        // The tree puts the children back under the host: one root with 2 children.
        List<DownloadSegment> tree = DownloadUtils.buildChunkTree(read);
        assertEquals(1, tree.size());
        DownloadSegment readHost = tree.get(0);
        assertEquals(2, readHost.getSubSegments().size());
        assertFalse(readHost.getSubSegments().get(0).isParent());
        // The host's position and downloaded length are worked out from its children.
        assertEquals(host.getCurrentPosition(), readHost.getCurrentPosition());
        assertEquals(host.getDownloadedLength(), readHost.getDownloadedLength());
    }
}
