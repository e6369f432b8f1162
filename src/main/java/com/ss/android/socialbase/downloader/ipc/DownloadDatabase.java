/*
 * Persists download records, their segment rows and per-download chunk-info JSON in one shared
 * SQLite database, and serves them through the IDownloadService methods. ensureDatabase lazily
 * opens the database and builds three StatementCache objects. After that, reads run on the
 * caller's thread, while most writes are queued on the DownloadConfig db executor and return
 * before the row changes. init loads the stored records on that executor and decides for each
 * whether to remove, reset or re-id it. It commits those changes in one persistRecovered
 * transaction, prunes the results, and reports them through the CompleteCallback and the
 * registered IMapCallback. Every table name, column name, SQL text and log string comes at run
 * time from decodeString and a short table.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.DbConstants;
import com.ss.android.socialbase.downloader.downloader.IDownloadIdGenerator;
import com.ss.android.socialbase.downloader.downloader.DownloadBinder;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadFlags;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.worker.ChunkInfo;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadDatabase extends IDownloadService.Stub implements DownloadBinder {

    /**
     * Shared by every instance and opened at most once by ensureDatabase. It is volatile so that
     * the unlocked first null check of the double-checked pattern sees a fully published
     * reference.
     */
    private static volatile SQLiteDatabase database = null;

    /**
     * Cached statements over the table named by decodeString(388, 398, 5802). saveInfo, insertInfo
     * and removeDownloadInfo take their statements from it. It is built only in the same block
     * that opens database.
     */
    private StatementCache taskStatements;

    /**
     * Statement cache for the segment rows. Its insert and select statements serve
     * addDownloadChunk and removeAllDownloadChunks. The offset and index updates take its delete
     * statement only as a lock object.
     */
    private StatementCache chunkStatements;

    /**
     * Statement cache for the chunk-info rows used by saveChunkInfos and removeChunkInfos. Neither
     * caller checks it for null: removeChunkInfos catches the resulting exception, while
     * saveChunkInfos lets it propagate.
     */
    private StatementCache infoStatements;

    /**
     * Receives the loaded maps from notifyLoaded at the end of every init run. It is set through
     * registerCallback; while it is null, those results are dropped.
     */
    IMapCallback listener = null;

    /**
     * Written on the db executor at the end of init and read by isCacheReady from other threads,
     * hence volatile.
     */
    private volatile boolean recoveryDone;

    /**
     * With recovery true, construction starts clearAll, which runs init on the db-init executor
     * with throwaway arrays and no callback. recoveryDone is only set to true when a callback is
     * supplied, so this path leaves it false.
     */
    public DownloadDatabase(boolean recovery) {
        if (recovery) {
            this.recoveryDone = false;
            clearAll();
        }
    }

    /**
     * Delegates with false, so no load is scheduled. recoveryDone keeps its default false until
     * some later init runs with a callback.
     */
    public DownloadDatabase() {
        this(false);
    }

    @Override
    public void registerCallback(IMapCallback callback) {
        this.listener = callback;
    }

    @Override
    public boolean isCacheReady() {
        // Returns recoveryDone, which becomes true only after init finishes with a non-null
        // callback.
        return this.recoveryDone;
    }

    @Override
    public boolean ensureInit() {
        // Returns false without opening anything; the data methods open the database lazily
        // through ensureDatabase.
        return false;
    }

    /**
     * Opens the shared database and builds the three statement caches the first time any data
     * method runs; later calls cost one volatile read. Callers must still test database for null
     * afterwards, because a failure here is only printed.
     */
    private void ensureDatabase() {
        if (database == null) {
            synchronized (DownloadDatabase.class) {
                if (database == null) {
                    try {
                        // If this throws, database stays null and the next call retries. If a
                        // cache constructor throws afterwards, database is already set, the later
                        // caches stay null, and this block is never entered again.
                        database = DownloadDbHelper.getInstance().getWritableDatabase();
                        taskStatements = new StatementCache(database, decodeString(388, 398, 5802),
                                DbConstants.TASK_COLUMNS,
                                DbConstants.TASK_KEY_COLUMNS);
                        chunkStatements = new StatementCache(database, decodeString(398, 411, 7535),
                                DbConstants.CHUNK_COLUMNS,
                                DbConstants.CHUNK_KEY_COLUMNS);
                        infoStatements = new StatementCache(database, decodeString(411, 419, 3124),
                                DbConstants.SEGMENT_COLUMNS,
                                DbConstants.SEGMENT_KEY_COLUMNS);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Empties the tables named by decodeString(419, 429, 4716) and decodeString(429, 442, 4846) in
     * one transaction, so either both are cleared or neither. It locks this, the same monitor
     * saveInfo holds, and expects database to be non-null, which clearData checks before queueing.
     */
    private void deleteAllRecords() {
        synchronized (this) {
            try {
                beginTransaction();
                database.delete(decodeString(419, 429, 4716), null, null);
                database.delete(decodeString(429, 442, 4846), null, null);
                // Reached only when both deletes succeeded. If either throws, endTransaction in
                // finally ends the transaction without this mark and the first delete is rolled
                // back.
                database.setTransactionSuccessful();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * Tolerates a null database and a transaction that never began, so finally blocks can call it
     * even after beginTransaction itself threw.
     */
    private void endTransaction() {
        try {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * No null check here: callers test database first, and an exception from this call is caught
     * by their try blocks.
     */
    private void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Queues the column changes for the row whose id is downloadId and returns at once; if the
     * database could not be opened, the change is dropped without notice. The ContentValues object
     * is handed to the queued Runnable as is, so the caller should not refill it afterwards.
     */
    private void update(int downloadId, ContentValues values) {
        ensureDatabase();
        if (database != null) {
            com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                    new Runnable() {
                        @Override
                        public void run() {
                            updateById(downloadId, values);
                        }
                    });
        }
    }

    /**
     * Runs on the db executor. Before writing, it sleeps in 5 ms steps while this thread holds the
     * database lock, for at most ten steps. retryTimes goes 9, 8 … 0, and the eleventh test yields
     * -1 and ends the loop, after roughly 50 ms; the update is then attempted anyway.
     */
    private void updateById(int downloadId, ContentValues values) {
        try {
            int retryTimes = 10;
            while (database.isDbLockedByCurrentThread() && --retryTimes >= 0) {
                try {
                    Thread.sleep(5);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            try {
                // Updates the table from decodeString(191, 201, 2612) with one where argument, the
                // id as text. A match of zero rows is not reported.
                database.update(decodeString(191, 201, 2612), values, decodeString(201, 209, 2569),
                        new String[]{String.valueOf(downloadId)});
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void updateSubChunkOffset(int downloadId, int chunkIndex, int chunkId, long bytes) {
        ensureDatabase();
        if (downloadId == 0 || chunkIndex < 0 || chunkId < 0 || bytes < 0 || database == null
                || chunkStatements == null) {
            return;
        }
        final int id = downloadId;
        final int index = chunkIndex;
        final int chunk = chunkId;
        final long progress = bytes;
        com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The statement only serves as the monitor in updateChunkByStatement;
                            // the write itself goes through database.update.
                            final SQLiteStatement updateStmt = chunkStatements.getDeleteStatement();
                            updateChunkByStatement(id, index, chunk, progress, updateStmt);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Writes bytes into one column under a where clause with three arguments, bound in order to
     * downloadId, chunkIndex and chunkId. Locking on stmt serializes this against every other
     * writer that locks the same cached statement.
     */
    private void updateChunkByStatement(int downloadId, int chunkIndex, int chunkId, long bytes, SQLiteStatement stmt) {
        try {
            synchronized (stmt) {
                final ContentValues cv = new ContentValues();
                cv.put(decodeString(72, 81, 1891), bytes);
                database.update(decodeString(81, 94, 2570), cv,
                        decodeString(94, 143, 4946),
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex), Integer
                                .toString(chunkId)});
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Like updateChunkByStatement, but the where clause takes only downloadId and chunkIndex, so
     * every row matching both values gets the same bytes.
     */
    private void updateLong(int downloadId, int chunkIndex, long bytes, SQLiteStatement stmt) {
        try {
            synchronized (stmt) {
                final ContentValues cv = new ContentValues();
                cv.put(decodeString(143, 152, 7644), bytes);
                database.update(decodeString(152, 165, 4284), cv,
                        decodeString(165, 191, 3194),
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex)});
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Stores an int in the column named by decodeString(0, 10, 1491) for rows matching the three
     * where arguments; updateSubChunkIndex is its only caller.
     */
    private void updateChunk(int downloadId, int chunkIndex, int chunkId, int status, SQLiteStatement stmt) {
        try {
            synchronized (stmt) {
                final ContentValues cv = new ContentValues();
                cv.put(decodeString(0, 10, 1491), status);
                database.update(decodeString(10, 23, 29), cv,
                        decodeString(23, 72, 3396),
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex), Integer
                                .toString(chunkId)});
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Queues a separate insert. When saveInfo calls this from the db executor, the row is written
     * by a later executor task, not before saveInfo returns.
     */
    private void insertInfo(final DownloadInfo info) {
        ensureDatabase();
        if (database == null || taskStatements == null) {
            return;
        }
        com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final SQLiteStatement insertStmt = taskStatements.getInsertStatement();
                            insertInfoWith(info, insertStmt);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Binding and executing happen under the statement's monitor because one cached statement is
     * shared across threads. Without the lock, another thread could rebind between bindValue and
     * executeInsert. A null info or statement is ignored.
     */
    private void insertInfoWith(DownloadInfo info, SQLiteStatement stmt) {
        if (info == null || stmt == null) {
            return;
        }
        try {
            synchronized (stmt) {
                info.bindValue(stmt);
                stmt.executeInsert();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Binds the info's columns, then the id at position getBindValueCount() + 1, so the statement
     * needs a parameter right after those columns. With 20 bound values, for instance, the id goes
     * to index 21.
     */
    private void bindAndUpdate(DownloadInfo info, SQLiteStatement stmt) {
        if (info == null || stmt == null) {
            return;
        }
        try {
            synchronized (stmt) {
                info.bindValue(stmt);
                stmt.bindLong(info.getBindValueCount() + 1, info.getId());
                stmt.execute();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same bind-then-insert pattern as insertInfoWith, with the segment binding its own columns.
     */
    private void insertChunkWith(DownloadSegment segment, SQLiteStatement stmt) {
        if (segment == null || stmt == null) {
            return;
        }
        try {
            synchronized (stmt) {
                segment.bindValue(stmt);
                stmt.executeInsert();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Binds downloadId to parameter 1 and executes whatever statement it is given, so that
     * statement's first parameter must be the id. Errors are printed, not thrown, so callers
     * cannot tell whether a row changed.
     */
    private void deleteByStatement(int downloadId, SQLiteStatement stmt) {
        if (stmt == null) {
            return;
        }

        try {
            synchronized (stmt) {
                stmt.bindLong(1, downloadId);
                stmt.execute();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        // Returns null rather than an empty list; callers must handle null.
        return null;
    }

    /**
     * Formats a decodeString template with two decodeString pieces, binds url as the only
     * argument, and keeps just the first row, so the list holds zero or one entry. The list is
     * empty, never null, when nothing matches, the database is missing or the query throws.
     */
    @Override
    public List<DownloadInfo> getDownloadInfosByUrl(String url) {
        Cursor cursor = null;
        ensureDatabase();
        List<DownloadInfo> infos = new ArrayList<>();
        if (database != null) {
            try {
                cursor = database.rawQuery(String.format(decodeString(508, 537, 3347), decodeString(537, 547, 78),
                        decodeString(547, 550, 2881)), new String[]{url});
                if (cursor.moveToNext()) {
                    infos.add(new DownloadInfo(cursor));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including when rawQuery threw before cursor was assigned.
                com.ss.android.socialbase.downloader.utils.DownloadUtils.closeCursors(new Cursor[]{cursor});
            }
        }
        return infos;
    }

    @Override
    public List<DownloadInfo> getSuccessfulDownloadInfos(String tag) {
        // Returns null without querying, as do the two methods below.
        return null;
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String name) {
        return null;
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloadInfos(String fileName) {
        return null;
    }

    /**
     * Looks up a row by the id as text and returns the first match. A null result covers no match,
     * an unopened database and a query error alike. The finally block still closes the cursor when
     * the early return fires.
     */
    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        Cursor cursor = null;
        ensureDatabase();
        if (database != null) {
            try {
                cursor = database.rawQuery(String.format(decodeString(607, 636, 6729), decodeString(636, 646, 5492),
                        decodeString(646, 649, 5388)), new String[]{Integer.toString(downloadId)});
                if (cursor.moveToNext()) {
                    return new DownloadInfo(cursor);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                com.ss.android.socialbase.downloader.utils.DownloadUtils.closeCursors(new Cursor[]{cursor});
            }
        }
        return null;
    }

    @Override
    public DownloadInfo onDownloadStarted(int group) {
        // Returns null and stores nothing.
        return null;
    }

    @Override
    public DownloadInfo onDownloadRetry(int priority) {
        // The status-style methods below share one shape: fixed numbers go into ContentValues
        // under decodeString column names, and the int parameter is passed to update as the row
        // id. Each returns null before the queued write runs; onDownloadRetry(9), for example,
        // queues 5 and 0 for row 9.
        final ContentValues cv = new ContentValues();
        cv.put(decodeString(794, 800, 7099), 5);
        cv.put(decodeString(800, 815, 2518), 0);
        update(priority, cv);
        return null;
    }

    @Override
    public DownloadInfo onDownloadPrepare(int position) {
        final ContentValues cv = new ContentValues();
        cv.put(decodeString(815, 821, 4534), 1);
        update(position, cv);
        return null;
    }

    @Override
    public DownloadInfo onDownloadInterrupted(int minIndex) {
        final ContentValues cv = new ContentValues();
        cv.put(decodeString(821, 827, 2121), -7);
        update(minIndex, cv);
        return null;
    }

    @Override
    public DownloadInfo onDownloadPaused(int taskId, long version) {
        final ContentValues cv = new ContentValues();
        // Stores -2 together with the long version in a second column of row taskId.
        cv.put(decodeString(766, 772, 3558), -2);
        cv.put(decodeString(772, 780, 4999), version);
        update(taskId, cv);
        return null;
    }

    @Override
    public DownloadInfo onDownloadCompleted(int version, long packageName) {
        final ContentValues cv = new ContentValues();
        // Writes -3 and the long packageName, and zeroes two more columns, all on row version.
        cv.put(decodeString(678, 684, 3133), -3);
        cv.put(decodeString(684, 692, 7124), packageName);
        cv.put(decodeString(692, 707, 9872), 0);
        cv.put(decodeString(707, 721, 5804), 0);
        update(version, cv);
        return null;
    }

    @Override
    public DownloadInfo updateTotalInfo(int version, long packageName, String url, String fileName) {
        final ContentValues cv = new ContentValues();
        // Writes 3, the long packageName and url. The fourth column is set only for a non-empty
        // fileName, so passing null or an empty name leaves the stored value as it was.
        cv.put(decodeString(484, 490, 3892), 3);
        cv.put(decodeString(490, 500, 4153), packageName);
        cv.put(decodeString(500, 504, 4014), url);
        if (!TextUtils.isEmpty(fileName)) {
            cv.put(decodeString(504, 508, 1796), fileName);
        }
        update(version, cv);
        return null;
    }

    @Override
    public DownloadInfo onDownloadError(int version, long packageName) {
        final ContentValues cv = new ContentValues();
        cv.put(decodeString(649, 655, 3818), -1);
        cv.put(decodeString(655, 663, 4878), packageName);
        // The third column is zeroed only for a positive packageName: onDownloadError(4, 0) writes
        // two columns, while onDownloadError(4, 512) writes three.
        if (packageName > 0) {
            cv.put(decodeString(663, 678, 8601), 0);
        }
        update(version, cv);
        return null;
    }

    @Override
    public DownloadInfo updateChunkCount(int packageName, int version) {
        // Unlike update, this writes on the caller's thread and returns only after the write. It
        // uses the same wait of at most ten 5 ms sleeps; version is the stored value and
        // packageName selects the row.
        ensureDatabase();
        if (database != null) {
            try {
                int retryTimes = 10;
                while (database.isDbLockedByCurrentThread()) {
                    if (--retryTimes >= 0) {
                        try {
                            Thread.sleep(5);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                final ContentValues cv = new ContentValues();
                cv.put(decodeString(442, 452, 548), version);
                database.update(decodeString(452, 462, 5532), cv,
                        decodeString(462, 470, 1403), new String[]{Integer.toString(packageName)});
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public DownloadInfo updateCurBytes(int minStatus, long sdkVersion) {
        final ContentValues cv = new ContentValues();
        // Queues 4 and sdkVersion for row minStatus.
        cv.put(decodeString(470, 476, 9540), 4);
        cv.put(decodeString(476, 484, 745), sdkVersion);
        update(minStatus, cv);
        return null;
    }

    @Override
    public DownloadInfo getDownloadInfoByStatus(int targetStatus, long osApi) {
        final ContentValues cv = new ContentValues();
        // Queues -4 and osApi for row targetStatus and reads nothing back.
        cv.put(decodeString(780, 786, 4069), -4);
        cv.put(decodeString(786, 794, 4570), osApi);
        update(targetStatus, cv);
        return null;
    }

    @Override
    public boolean isDownloadRunning(int version) {
        // True whenever getDownloadInfo finds a row for the id, whatever state that row records. A
        // query failure yields false, because getDownloadInfo returns null then.
        boolean isRunning = false;
        try {
            isRunning = getDownloadInfo(version) != null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isRunning;
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo info) {
        // Returns true once the save is queued, not once it is written; false only for a null info
        // or an unopened database.
        ensureDatabase();
        if (info != null && database != null) {
            final DownloadInfo finalInfo = info;
            com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                    new Runnable() {
                        @Override
                        public void run() {
                            saveInfo(finalInfo);
                        }
                    });
            return true;
        }
        return false;
    }

    private void saveInfo(DownloadInfo info) {
        // Chooses insert or update by whether a row with info's id already exists, while holding
        // this, the lock deleteAllRecords also takes. If the row exists but taskStatements is
        // null, nothing is written.
        synchronized (this) {
            if (info != null) {
                try {
                    if (!isDownloadRunning(info.getId())) {
                        insertInfo(info);
                        return;
                    }
                    if (taskStatements != null) {
                        try {
                            // An existing row is rewritten by bindAndUpdate with the statement
                            // this cache returns from getDeleteStatement, the id bound after the
                            // column values.
                            final SQLiteStatement updateStmt = taskStatements.getDeleteStatement();
                            bindAndUpdate(info, updateStmt);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        return;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean removeDownloadTaskData(int recoveryStatus) {
        // Returns true before anything runs. The queued task removes the info row and the
        // chunk-info row synchronously, but removeAllDownloadChunks queues yet another task, so
        // the segment rows disappear after this task ends.
        com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                new Runnable() {
                    @Override
                    public void run() {
                        removeDownloadInfo(recoveryStatus);
                        removeAllDownloadChunks(recoveryStatus);
                        removeChunkInfos(recoveryStatus);
                    }
                });
        return true;
    }

    @Override
    public boolean removeDownloadInfo(int version) {
        // Runs on the caller's thread. It returns true whenever the cache yields a statement,
        // since deleteByStatement catches its own errors. It returns false only if the database or
        // cache is missing or getSelectStatement throws.
        ensureDatabase();
        if (database != null && taskStatements != null) {
            try {
                final SQLiteStatement selectStmt = taskStatements.getSelectStatement();
                deleteByStatement(version, selectStmt);
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void removeAllDownloadChunks(int attempt) {
        // Queued, so the rows are removed after this returns; the id is bound to parameter 1 of
        // the cache's select statement.
        ensureDatabase();
        if (database == null || chunkStatements == null) {
            return;
        }
        final int id = attempt;
        com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final SQLiteStatement deleteTaskStmt = chunkStatements.getSelectStatement();
                            deleteByStatement(id, deleteTaskStmt);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void clearData() {
        // Queues deleteAllRecords; nothing happens if the database cannot be opened.
        ensureDatabase();
        if (database != null) {
            com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                    new Runnable() {
                        @Override
                        public void run() {
                            deleteAllRecords();
                        }
                    });
        }
    }

    @Override
    public void clearAll() {
        // Starts a full init pass with fresh arrays that no caller holds and no callback, so
        // recoveryDone is not set. The loaded data still reaches listener through notifyLoaded,
        // and the rows init removes or re-ids are changed in the database.
        init(new SparseArray<DownloadInfo>(), new SparseArray<List<DownloadSegment>>(), null);
    }

    @Override
    public void addDownloadChunk(DownloadSegment segment) {
        // A null segment is queued as well and then ignored by insertChunkWith.
        ensureDatabase();
        if (database == null || chunkStatements == null) {
            return;
        }
        final DownloadSegment finalChunk = segment;
        com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final SQLiteStatement insertStmt = chunkStatements.getInsertStatement();
                            insertChunkWith(finalChunk, insertStmt);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The removal of old chunks and every addDownloadChunk are queued separately. This only stays correct
     * if the db executor runs tasks in the order they were submitted. A null list just clears the
     * chunks.
     */
    @Override
    public void updateChunks(int version, List<DownloadSegment> segments) {
        try {
            removeAllDownloadChunks(version);

            if (segments == null) {
                return;
            }

            for (DownloadSegment segment : segments) {
                if (segment != null) {
                    addDownloadChunk(segment);
                    // Sub-segments follow their parent as separate queued inserts, and
                    // getSubSegments is read only when hasSubSegments reports some.
                    if (segment.hasSubSegments()) {
                        List<DownloadSegment> subChunkList = segment.getSubSegments();
                        for (DownloadSegment subChunk : subChunkList) {
                            addDownloadChunk(subChunk);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public ArrayList<ChunkInfo> getSegmentList(int segmentCountSql) {
        // Returns the map's values in HashMap iteration order, not sorted by start. The result is
        // null, never an empty list, when no chunk info is stored or loading failed.
        Map<Long, ChunkInfo> map = getChunkInfoMap(segmentCountSql);
        if (map == null || map.isEmpty()) {
            return null;
        }
        final ArrayList<ChunkInfo> segments = new ArrayList<>(map.values());
        return segments;
    }

    @Override
    public List getChunkInfos(int id) {
        // Returns a raw List whose elements are the ChunkInfo objects from getSegmentList, or
        // null.
        return getSegmentList(id);
    }

    @Override
    public Map<Long, ChunkInfo> getChunkInfoMap(int size) {
        // Reads the first row whose id argument equals size, takes the JSON text from a
        // decodeString column, and rebuilds a map keyed by each ChunkInfo's start. Two entries
        // with the same start keep only the later one. Malformed JSON or a failing ChunkInfo is
        // caught and the method returns null.
        Cursor cursor = null;
        try {
            ensureDatabase();
            if (database != null) {
                try {
                    cursor = database.rawQuery(String.format(decodeString(827, 856, 6694), decodeString(856, 864, 529),
                            decodeString(864, 867, 2921)), new String[]{Integer.toString(size)});
                    if (cursor.moveToNext()) {
                        final int deleteTaskContentValuesColumnIndex = cursor
                                .getColumnIndex(decodeString(867, 871, 1940));
                        String jsonStr = deleteTaskContentValuesColumnIndex >= 0 ? cursor
                                .getString(deleteTaskContentValuesColumnIndex) : null;
                        final HashMap<Long, ChunkInfo> localMap = new HashMap<>();
                        JSONArray jsonAry = new JSONArray(jsonStr);
                        JSONObject jsonObject;
                        for (int i = 0; i < jsonAry.length(); i++) {
                            jsonObject = jsonAry.getJSONObject(i);
                            ChunkInfo chunkInfo = new ChunkInfo(jsonObject);
                            localMap.put(chunkInfo.getStart(), chunkInfo);
                        }
                        return localMap;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    com.ss.android.socialbase.downloader.utils.DownloadUtils.closeCursors(new Cursor[]{cursor});
                }
            }
        } catch (Throwable throwable) {
            // Rethrows unchanged; query and parse errors are already caught by the inner handler.
            throw throwable;
        }
        return null;
    }

    @Override
    public void saveChunks(int segmentMapSql, List<DownloadSegment> list) {
    }

    @Override
    public boolean saveChunkInfos(int startTime, Map<Long, ChunkInfo> map) {
        // Serializes each ChunkInfo into a JSON array, writes it with startTime through the
        // cache's update statement under that statement's lock, then logs the elapsed time.
        // Returns false on both paths.
        long dbOperStartTimestamp = System.currentTimeMillis();
        ensureDatabase();
        if (database == null) {
            return false;
        } else {
            JSONArray segmentJsonAry = new JSONArray();
            try {
                // A failure on one entry stops the loop, but the entries already added are still
                // written. A null map throws here, is caught, and the empty array text is stored.
                for (Long id : map.keySet()) {
                    ChunkInfo segment = map.get(Long.valueOf(id));
                    segmentJsonAry.put(segment.toJson());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            Log.d(decodeString(550, 566, 6006), decodeString(566, 571, 4567) + segmentJsonAry);
            // Not wrapped in try: a null infoStatements or an SQL error propagates to the caller.
            final SQLiteStatement stmt = infoStatements.getUpdateStatement();
            synchronized (stmt) {
                // Drops values left from an earlier use of the shared statement. Parameter 1 then
                // takes startTime and parameter 2 the JSON text.
                stmt.clearBindings();
                stmt.bindLong(1, startTime);
                stmt.bindString(2, segmentJsonAry.toString());
                stmt.execute();
            }
            DownloadLogger.log(decodeString(571, 587, 5817),
                    decodeString(587, 607, 4251) + com.ss.android.socialbase.downloader.utils.DownloadUtils
                            .elapsedSince(dbOperStartTimestamp));
            return false;
        }
    }

    @Override
    public void removeChunkInfos(int minIndex) {
        // Runs synchronously; a null infoStatements throws inside the try and is only printed.
        ensureDatabase();
        if (database != null) {
            try {
                deleteByStatement(minIndex, infoStatements.getSelectStatement());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void updateDownloadInfo(DownloadInfo downloadInfo) {
    }

    @Override
    public void updateChunkOffset(int version, int position, long index) {
        // Rejects id 0 and a negative position or offset. Otherwise it queues updateLong, which
        // stores index on every row matching version and position. Example: updateChunkOffset(7,
        // 2, 4096) stores 4096 on rows with id 7 and chunk index 2.
        ensureDatabase();
        if (version == 0 || position < 0 || index < 0 || database == null || chunkStatements == null) {
            return;
        }
        final int id = version;
        final int pos = position;
        final long ind = index;
        com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final SQLiteStatement updateStmt = chunkStatements.getDeleteStatement();
                            updateLong(id, pos, ind, updateStmt);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void updateDownloadChunk(DownloadSegment segment) {
        // Inserts rather than updates: the segment goes through addDownloadChunk's queued insert.
        addDownloadChunk(segment);
    }

    @Override
    public void updateSubChunkIndex(int statusColumnIndex, int id, int progress, int phone) {
        // Parameters reach updateChunk in order: statusColumnIndex, id and progress become the
        // three where arguments, and phone is the stored value. updateSubChunkIndex(5, 1, 2, 3)
        // stores 3 on rows matching 5, 1 and 2. Calls with statusColumnIndex 0, a negative
        // progress or phone, or phone equal to id are dropped, for example (5, 3, 2, 3).
        ensureDatabase();
        if (statusColumnIndex == 0
                || progress < 0
                || phone == id
                || phone < 0
                || database == null || chunkStatements == null) {
            return;
        }

        final int pkgName = statusColumnIndex;
        final int chunkCount = id;
        final int status = progress;
        final int version = phone;
        com.ss.android.socialbase.downloader.downloader.DownloadConfig.executeOnDb(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final SQLiteStatement updateStmt = chunkStatements.getDeleteStatement();
                            updateChunk(pkgName, chunkCount, status, version, updateStmt);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public List<DownloadSegment> getDownloadChunks(int version) {
        // Reads every matching row, unlike the single-row lookups above. It returns an empty list,
        // never null, on no match, an unopened database or an error; persistRecovered calls it
        // inside its transaction.
        List<DownloadSegment> list = new ArrayList<>();
        ensureDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(String.format(decodeString(721, 750, 2117), decodeString(750, 763, 6916),
                        decodeString(763, 766, 1270)), new String[]{Integer.toString(version)});
                while (cursor.moveToNext()) {
                    list.add(new DownloadSegment(cursor));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                com.ss.android.socialbase.downloader.utils.DownloadUtils.closeCursors(new Cursor[]{cursor});
            }
        }
        return list;
    }

    @Override
    public void init(final SparseArray<DownloadInfo> downloadInfoList, final SparseArray<List<DownloadSegment>>
            chunkList, final CompleteCallback callback) {
        // Schedules one load pass on the db executor and returns at once; the arrays are filled
        // later on that thread. If there is no executor nothing runs, and neither the callback nor
        // notifyLoaded fires.
        try {
            final Runnable runnable = new Runnable() {
                // This Runnable's own table. decodeString calls written inside run() resolve to
                // the nested decodeString below and index this array. Calls in the enclosing
                // class's methods, even those run() invokes, use the outer table.
                private static short[] encodedStrings = {-18599, -18609, -18618, -18609, -18615, -18594, -18646,
                        -18656, -18646, -18612, -18600, -18619, -18617, -18646, -18578, -18587, -18563, -18588, -18586,
                        -18587, -18581, -18578, -18577, -18568, -22677, -22676, -22663, -22676, -22675, -22677, -22713,
                        -22666, -22665, -22676, -22713, -22675, -22680, -22660, -22663, -22676, -22659, -22713, -22676,
                        -22665, -22713, -22660, -22662};

                @Override
                public void run() {
                    // Called again because the Runnable may run long after init returned, with
                    // database still unopened.
                    ensureDatabase();
                    if (database != null) {
                        // Records to delete are tracked both by id and as objects. idChangedInfo
                        // maps each old id to the info that persistRecovered must rewrite.
                        final List<Integer> failedToRecoveryDownloadIds = new ArrayList<>();
                        final List<DownloadInfo> failedToRecoveryDownloadInfoList = new ArrayList<>();
                        final SparseArray<DownloadInfo> idChangedInfo = new SparseArray<>();
                        // May be null, in which case newId below stays 0.
                        IDownloadIdGenerator infoCache = com.ss.android.socialbase.downloader.downloader
                                .DownloadConfig
                                .getInfoCache();
                        Cursor cursor = null;
                        try {
                            // The query takes no arguments; each returned row becomes a
                            // DownloadInfo checked by the steps below.
                            cursor = database.rawQuery(decodeString(0, 24, -18678), null);
                            while (cursor.moveToNext()) {
                                DownloadInfo downloadInfo = new DownloadInfo(cursor);
                                boolean canRemove = false;
                                // Keeps the status as loaded, before the checks below change it.
                                downloadInfo.setStatusAtDbInit(downloadInfo.getStatus());
                                // A resumable record is set to -5. When the setting read with
                                // default true is on, it is also queued for rewrite under its
                                // current id, so the new status is stored even if its id stays the
                                // same.
                                if (downloadInfo.isCanResumeFromBreakPointStatus()) {
                                    downloadInfo.setStatus(-5);
                                    if (DownloadSettings.getEmpty().getBooleanWithDefault(decodeString(24, 47, -22760), true)) {
                                        idChangedInfo.put(downloadInfo.getId(), downloadInfo);
                                    }
                                }
                                // A record without a save path or name cannot be checked on disk
                                // and is removed.
                                if (TextUtils.isEmpty(downloadInfo.getSavePath()) || TextUtils.isEmpty(downloadInfo
                                        .getName
                                        ())) {
                                    canRemove = true;
                                } else {
                                    // Status 1 with no bytes is removed. Any status other than -3
                                    // and 11 whose file data is invalid is reset in place and
                                    // kept.
                                    if (downloadInfo.getStatus() == 1
                                            && downloadInfo.getCurBytes() <= 0) {
                                        canRemove = true;
                                    } else if (downloadInfo.getStatus() != -3 && downloadInfo.getStatus() != 11
                                            && !downloadInfo
                                            .isFileDataValid()) {
                                        downloadInfo.reset();
                                    }
                                    // Status 11 becomes -5 only after the validity check, which
                                    // skipped status 11.
                                    if (downloadInfo.getStatus() == 11) {
                                        downloadInfo.setStatus(-5);
                                    }
                                    if (DownloadUtils.isDownloadedFileMissing(downloadInfo.getStatus(),
                                            downloadInfo.getSavePath(),
                                            downloadInfo
                                                    .getName())) {
                                        // With flag 33554432 enabled, a record whose downloaded
                                        // file is missing is removed; otherwise it is erased and
                                        // kept.
                                        if (DownloadFlags.isEnabled(33554432)) {
                                            canRemove = true;
                                        } else {
                                            downloadInfo.erase();
                                        }
                                    }
                                }

                                if (canRemove) {
                                    failedToRecoveryDownloadIds.add(downloadInfo.getId());
                                    failedToRecoveryDownloadInfoList.add(downloadInfo);
                                } else {
                                    // A kept record gets the id the generator produces from its
                                    // URL and save path. When that differs, the record takes the
                                    // new id and is registered under the old one for
                                    // persistRecovered: old id 42 and generated 57 give setId(57)
                                    // and idChangedInfo key 42.
                                    int oldId = downloadInfo.getId();
                                    int newId = 0;
                                    if (infoCache != null) {
                                        newId = infoCache.generate(downloadInfo.getUrl(), downloadInfo.getSavePath());
                                    }
                                    if (newId != oldId) {
                                        downloadInfo.setId(newId);
                                        idChangedInfo.put(oldId, downloadInfo);
                                    }
                                    // Keyed by the final id; if two records end up with the same
                                    // id, only the later one stays.
                                    downloadInfoList.put(downloadInfo.getId(), downloadInfo);
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        } finally {
                            // These steps run even if reading rows threw part way, so the records
                            // seen up to that point are still cleaned and persisted.
                            com.ss.android.socialbase.downloader.utils.DownloadUtils.closeCursors(new Cursor[]{cursor});
                            // Save-path cleanup for removed records happens before their rows are
                            // deleted.
                            redirectSavePaths(failedToRecoveryDownloadInfoList);
                            persistRecovered(failedToRecoveryDownloadInfoList,
                                    failedToRecoveryDownloadIds, idChangedInfo, downloadInfoList, chunkList);
                            try {
                                // Drops records without an available chunk breakpoint from both
                                // arrays. With flag 8192 enabled, records with status -3 are kept
                                // regardless.
                                final List<Integer> downloadRemoveIdList = new ArrayList<>();
                                if (downloadInfoList != null) {
                                    for (int i = 0; i < downloadInfoList.size(); i++) {
                                        int downloadId = downloadInfoList.keyAt(i);
                                        // Key 0 is skipped, so a record stored under id 0 is never
                                        // pruned here.
                                        if (downloadId != 0) {
                                            final DownloadInfo downloadInfo = downloadInfoList.get(downloadId);
                                            if (DownloadFlags.isEnabled(8192)) {
                                                if (downloadInfo != null && !downloadInfo
                                                        .isChunkBreakpointAvailable() &&
                                                        downloadInfo.getStatus() != -3) {
                                                    // 如果不支持断点续传且状态不是 -3，则清除数据
                                                    downloadRemoveIdList.add(downloadInfo.getId());
                                                    chunkList.remove(downloadInfo.getId());
                                                }
                                            } else if (downloadInfo != null && !downloadInfo
                                                    .isChunkBreakpointAvailable()) {
                                                // 如果不支持断点续传，则清除数据
                                                downloadRemoveIdList.add(downloadInfo.getId());
                                                chunkList.remove(downloadInfo.getId());
                                            }
                                        }
                                    }
                                    // Removed after the index loop, so no removal shifts the keys it visits.
                                    for (Integer id : downloadRemoveIdList) {
                                        downloadInfoList.remove(id);
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            } finally {
                                // Runs in finally, so the callback fires even if pruning threw.
                                // recoveryDone is set only here, after onComplete returns, and
                                // notifyLoaded runs with or without a callback.
                                if (callback != null) {
                                    callback.onComplete();
                                    recoveryDone = true;
                                }
                                notifyLoaded(downloadInfoList, chunkList);
                            }
                        }
                    }
                }

                // Same XOR scheme as the outer decodeString, but reading this Runnable's table.
                private static String decodeString(int from, int to, int key) {
                    final char[] resultChars = new char[to - from];

                    for (int i = 0; i < to - from; ++i) {
                        resultChars[i] = (char) (key ^ encodedStrings[from + i]);
                    }
                    return new String(resultChars);
                }
            };
            // Anything thrown while scheduling is printed and dropped, and the arrays stay empty.
            Executor executor = com.ss.android.socialbase.downloader.downloader.DownloadConfig.getDbExecutor();
            if (executor != null) {
                executor.execute(runnable);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Applies init's decisions in one transaction under the database object's lock: it deletes
     * removed records, rewrites re-identified records and their segment rows, then fills chunkList
     * for the kept records. Any exception rolls back every step, the deletions included.
     */
    private void persistRecovered(List<DownloadInfo> failedToRecovered,
                                  List<Integer> failedToRecoveredId,
                                  SparseArray<DownloadInfo> idChangedInfo,
                                  SparseArray<DownloadInfo> downloadInfoList,
                                  SparseArray<List<DownloadSegment>> chunkList) {
        int size = idChangedInfo.size();
        if (size < 0) {
            return;
        } else if (database == null) {
            return;
        }
        synchronized (database) {
            try {
                beginTransaction();
                // Skipped when nothing is removed, which also keeps new char[size - 1] below from
                // getting a negative length.
                if (!failedToRecovered.isEmpty()) {
                    // The setting picks between a where clause with one bound argument per removed
                    // record and a single argument holding all ids joined by a decodeString
                    // separator.
                    if (DownloadSettings.getEmpty().getBoolean(decodeString(209, 233, 6475))) {
                        String[] whereArgs = new String[failedToRecovered
                                .size()];
                        final StringBuilder builder = new StringBuilder();
                        for (int index = 0; index < failedToRecovered.size(); index++) {
                            whereArgs[index] = String.valueOf(failedToRecovered.get(index));
                        }
                        // The middle of the clause comes from a string of size - 1 characters
                        // passed through replace, so its length follows the list size. Three
                        // records, for example, give two characters to replace between the
                        // decodeString prefix and suffix.
                        builder.append(decodeString(233, 255, 4318))
                                .append(new String(new char[failedToRecovered.size() - 1]).replace(
                                        decodeString(255, 256, 7190), decodeString(256, 258, 3981)))
                                .append(
                                        decodeString(258, 260, 8080));
                        final String where = builder.toString();
                        database.delete(decodeString(260, 270, 5042), where,
                                whereArgs);
                        database.delete(decodeString(270, 283, 5237), where,
                                whereArgs);
                    } else {
                        // The ids are joined into one string and bound as a single argument to
                        // both deletes.
                        final String sqlId = TextUtils.join(decodeString(310, 312, 5817), failedToRecoveredId);
                        database.delete(decodeString(312, 322, 6325), decodeString(322, 332, 2410), new
                                String[]{sqlId});
                        database.delete(decodeString(332, 345, 502), decodeString(345, 355, 5146), new
                                String[]{sqlId});
                    }
                }
                // For each old id: delete its row, insert the info (whose id may now differ), and,
                // when it has more than one chunk, read its segment rows under the old id. Those
                // rows are then deleted and inserted again under the info's current id.
                for (int i = 0; i < size; i++) {
                    int id = idChangedInfo.keyAt(i);
                    DownloadInfo info = idChangedInfo.get(id);
                    database.delete(decodeString(283, 293, 1094), decodeString(293, 300, 9723),
                            new String[]{String.valueOf(id)});
                    database.insert(decodeString(300, 310, 7096), null, info
                            .toContentValues());
                    if (info.getChunkCount() > 1) {
                        // Read inside the open transaction and before the delete, so the old rows
                        // are still there.
                        List<DownloadSegment> chunks = getDownloadChunks(id);
                        if (chunks.size() > 0) {
                            database.delete(decodeString(355, 368, 4673),
                                    decodeString(368, 375, 7768), new String[]{String.valueOf(id)});
                            for (DownloadSegment chunk : chunks) {
                                chunk.setId(info.getId());
                                database.insert(decodeString(375, 388, 439), null, chunk
                                        .toContentValues());
                            }
                        }
                    }
                }

                // For every kept record, reads its segment rows, now under the final id, and
                // stores the tree DownloadUtils.buildChunkTree makes of them. Every value in
                // downloadInfoList is expected to be non-null.
                if (downloadInfoList != null && chunkList != null) {
                    size = downloadInfoList.size();
                    for (int index = 0; index < size; index++) {
                        final int id = downloadInfoList.valueAt(index).getId();
                        // getDownloadChunks reads within the open transaction, so it sees the rows just
                        // re-inserted under the new ids. Lists that are null or empty are not
                        // stored.
                        final List<DownloadSegment> list = DownloadUtils.buildChunkTree(getDownloadChunks(id));
                        if (list != null && list.size() > 0) {
                            chunkList.put(id, list);
                        }
                    }
                }
                // Marks success only after all steps; endTransaction in finally then commits, or
                // rolls back when this line was not reached.
                database.setTransactionSuccessful();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * For removed records whose save path was redirected, cleans the redirected path. Exceptions
     * are swallowed without printing, and the first one ends the loop.
     */
    private void redirectSavePaths(List<DownloadInfo> failedToRecovered) {
        if (failedToRecovered != null) {
            try {
                for (DownloadInfo info : failedToRecovered) {
                    if (info != null) {
                        if (info.isSavePathRedirected()) {
                            DownloadUtils.cleanRedirectedSavePath(info);
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Converts both SparseArrays with DownloadUtils.toHashMap and hands them to listener; with no
     * listener the conversion still runs and the result is discarded. Any exception, including one
     * thrown by the listener, is swallowed silently.
     */
    public void notifyLoaded(SparseArray<DownloadInfo> map, SparseArray<List<DownloadSegment>> taskMap) {
        try {
            HashMap infoAry = DownloadUtils.toHashMap(map);
            HashMap taskAry = DownloadUtils.toHashMap(taskMap);
            if (listener != null) {
                listener.onResult(infoAry, taskAry);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Backing table for the outer decodeString. Each call names a [from, to) slice and its own
     * key. The early slices sit end to end (0-10, 10-23, 23-72 and so on), so inserting or
     * removing entries shifts every later slice.
     */
    private static short[] encodedStrings = {1456, 1467, 1446, 1469, 1464, 1434, 1469, 1463, 1462, 1451, 121, 114,
            106, 115, 113,
            114, 124, 121, 94, 117, 104, 115, 118, 3355, 3373, 3360, 3428, 3449, 3428, 3451, 3428, 3333, 3338, 3328,
            3428, 3367, 3372, 3377, 3370, 3375, 3341, 3370, 3360, 3361, 3388, 3428, 3449, 3428, 3451, 3428, 3333, 3338,
            3328, 3428, 3372, 3371, 3383, 3376, 3335, 3372, 3377, 3370, 3375, 3341, 3370, 3360, 3361, 3388, 3428, 3449,
            3428, 3451, 1792, 1814, 1809, 1836, 1797, 1797, 1808, 1798, 1815, 2670, 2661, 2685, 2660, 2662, 2661, 2667,
            2670, 2633, 2658, 2687, 2660, 2657, 4877, 4923, 4918, 4978, 4975, 4978, 4973, 4978, 4883, 4892, 4886, 4978,
            4913, 4922, 4903, 4924, 4921, 4891, 4924, 4918, 4919, 4906, 4978, 4975, 4978, 4973, 4978, 4883, 4892, 4886,
            4978, 4922, 4925, 4897, 4902, 4881, 4922, 4903, 4924, 4921, 4891, 4924, 4918, 4919, 4906, 4978, 4975, 4978,
            4973, 7615, 7593, 7598, 7571, 7610, 7610, 7599, 7609, 7592, 4312, 4307, 4299, 4306, 4304, 4307, 4317, 4312,
            4351, 4308, 4297, 4306, 4311, 3109, 3091, 3102, 3162, 3143, 3162, 3141, 3162, 3131, 3124, 3134, 3162, 3097,
            3090, 3087, 3092, 3089, 3123, 3092, 3102, 3103, 3074, 3162, 3143, 3162, 3141, 2640, 2651, 2627, 2650, 2648,
            2651, 2645, 2640, 2641, 2630, 2646, 2656, 2669, 2601, 2612, 2601, 2614, 2601, 6440, 6439, 6446, 6442, 6457,
            6420, 6434, 6437, 6461, 6442, 6439, 6434, 6447, 6420, 6463, 6442, 6456, 6432, 6420, 6446, 6457, 6457, 6436,
            6457, 4253, 4255, 4237, 4234, 4342, 4225, 4279, 4282, 4350, 4255, 4237, 4350, 4234, 4251, 4230, 4234, 4343,
            4350, 4247, 4240, 4350, 4342, 7190, 4018, 4001, 8111, 8121, 5078, 5085, 5061, 5084, 5086, 5085, 5075, 5078,
            5079, 5056, 5137, 5146, 5122, 5147, 5145, 5146, 5140, 5137, 5174, 5149, 5120, 5147, 5150, 1058, 1065, 1073,
            1064, 1066, 1065, 1063, 1058, 1059, 1076, 9636, 9618, 9631, 9691, 9670, 9691, 9668, 7132, 7127, 7119, 7126,
            7124, 7127, 7129, 7132, 7133, 7114, 5781, 5785, 6353, 6362, 6338, 6363, 6361, 6362, 6356, 6353, 6352, 6343,
            2357, 2307, 2318, 2378, 2339, 2340, 2378, 2370, 2389, 2371, 402, 409, 385, 408, 410, 409, 407, 402, 437,
            414, 387, 408, 413, 5189, 5235, 5246, 5178, 5203, 5204, 5178, 5170, 5157, 5171, 4645, 4654, 4662, 4655,
            4653, 4654, 4640, 4645, 4610, 4649, 4660, 4655, 4650, 7687, 7729, 7740, 7800, 7781, 7800, 7783, 467, 472,
            448, 473, 475, 472, 470, 467, 500, 479, 450, 473, 476, 5838, 5829, 5853, 5828, 5830, 5829, 5835, 5838, 5839,
            5848, 7435, 7424, 7448, 7425, 7427, 7424, 7438, 7435, 7468, 7431, 7450, 7425, 7428, 3143, 3153, 3155, 3161,
            3153, 3162, 3136, 3143, 4616, 4611, 4635, 4610, 4608, 4611, 4621, 4616, 4617, 4638, 4746, 4737, 4761, 4736,
            4738, 4737, 4751, 4746, 4781, 4742, 4763, 4736, 4741, 583, 588, 593, 586, 591, 615, 587, 593, 586, 592,
            5624, 5619, 5611, 5618, 5616, 5619, 5629, 5624, 5625, 5614, 1316, 1298, 1311, 1371, 1350, 1371, 1348, 1371,
            9527, 9520, 9509, 9520, 9521, 9527, 650, 668, 667, 683, 656, 669, 652, 666, 3911, 3904, 3925, 3904, 3905,
            3911, 4173, 4182, 4173, 4184, 4181, 4219, 4160, 4173, 4188, 4170, 4043, 4090, 4047, 4041, 1898, 1893, 1897,
            1889, 3392, 3414, 3423, 3414, 3408, 3399, 3379, 3385, 3379, 3413, 3393, 3420, 3422, 3379, 3382, 3424, 3379,
            3396, 3419, 3414, 3393, 3414, 3379, 3382, 3424, 3379, 3374, 3379, 3372, 42, 33, 57, 32, 34, 33, 47, 42, 43,
            60, 2868, 2867, 2861, 5925, 5895, 5914, 5938, 5913, 5889, 5912, 5914, 5913, 5911, 5906, 5941, 5911, 5909,
            5918, 5907, 4541, 4516, 4536, 4537, 4586, 5866, 5832, 5845, 5885, 5846, 5838, 5847, 5845, 5846, 5848, 5853,
            5882, 5848, 5850, 5841, 5852, 4334, 4331, 4351, 4346, 4335, 4350, 4296, 4350, 4348, 4342, 4350, 4341, 4335,
            4328, 4283, 4344, 4340, 4328, 4335, 4262, 6682, 6668, 6661, 6668, 6666, 6685, 6761, 6755, 6761, 6671, 6683,
            6662, 6660, 6761, 6764, 6714, 6761, 6686, 6657, 6668, 6683, 6668, 6761, 6764, 6714, 6761, 6772, 6761, 6774,
            5392, 5403, 5379, 5402, 5400, 5403, 5397, 5392, 5393, 5382, 5459, 5477, 5480, 3737, 3742, 3723, 3742, 3743,
            3737, 4973, 4987, 4988, 4940, 4983, 4986, 4971, 4989, 8688, 8682, 8671, 8688, 8683, 8682, 8685, 8669, 8694,
            8686, 8695, 8693, 8694, 8696, 8701, 3150, 3145, 3164, 3145, 3144, 3150, 7095, 7073, 7078, 7062, 7085, 7072,
            7089, 7079, 9977, 9955, 9942, 9977, 9954, 9955, 9956, 9940, 9983, 9959, 9982, 9980, 9983, 9969, 9972, 5829,
            5855, 5866, 5829, 5854, 5855, 5848, 5887, 5849, 5839, 5839, 5833, 5855, 5855, 2070, 2048, 2057, 2048, 2054,
            2065, 2149, 2159, 2149, 2051, 2071, 2058, 2056, 2149, 2144, 2102, 2149, 2066, 2061, 2048, 2071, 2048, 2149,
            2144, 2102, 2149, 2168, 2149, 2170, 7008, 7019, 7027, 7018, 7016, 7019, 7013, 7008, 6983, 7020, 7025, 7018,
            7023, 1193, 1183, 1170, 3477, 3474, 3463, 3474, 3475, 3477, 5092, 5106, 5109, 5061, 5118, 5107, 5090, 5108,
            3990, 3985, 3972, 3985, 3984, 3990, 4537, 4527, 4520, 4504, 4515, 4526, 4543, 4521, 7112, 7119, 7130, 7119,
            7118, 7112, 2495, 2469, 2448, 2495, 2468, 2469, 2466, 2450, 2489, 2465, 2488, 2490, 2489, 2487, 2482, 4549,
            4546, 4567, 4546, 4547, 4549, 2106, 2109, 2088, 2109, 2108, 2106, 6773, 6755, 6762, 6755, 6757, 6770, 6662,
            6668, 6662, 6752, 6772, 6761, 6763, 6662, 6659, 6741, 6662, 6769, 6766, 6755, 6772, 6755, 6662, 6659, 6741,
            6662, 6683, 6662, 6681, 610, 628, 630, 636, 628, 639, 613, 610, 2870, 2816, 2829, 2045, 2042, 2034, 2043};

    /**
     * Returns to - from chars, each the key XORed with one table entry; the short is sign-extended
     * to int, and the char cast keeps the low 16 bits. to < from throws
     * NegativeArraySizeException, and a slice past the end of the table throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int from, int to, int key) {
        final char[] resultChars = new char[to - from];

        for (int i = 0; i < to - from; ++i) {
            resultChars[i] = (char) (key ^ encodedStrings[from + i]);
        }
        return new String(resultChars);
    }
}
