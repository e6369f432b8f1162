/*
 * Checks that DownloadManagerImpl writes download infos, chunk rows and chunk infos to the
 * database, and that a fresh DownloadManagerImpl made after EngineTestHost.forgetDatabase loads
 * them back or drops them by their status. Each test builds a store and waits for isCacheReady. It
 * then queues its writes through the single-thread runner and waits for them. Finally it reads
 * rows straight from SQL through DownloadDbHelper and compares them with what the next store
 * loads. Order matters: a store must be ready before it is written to, and writes must have
 * finished before restart() or any row check.
 */
package com.ss.android.socialbase.downloader.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.socialbase.downloader.EngineTestHost;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.ipc.DownloadDbHelper;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;
import com.ss.android.socialbase.downloader.worker.ChunkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The store as the engine uses it: DownloadManagerImpl keeps infos and chunks in downloader.db,
 * and a new process loads them back. Writes are made off the main thread, as the runner makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerImplTest {
    /**
     * One thread for all writes, so saves reach the store off the test thread and in the order
     * they were submitted; it is shut down in forget().
     */
    private final ExecutorService runner = Executors.newSingleThreadExecutor();
    private File dir;

    /**
     * Runs EngineTestHost.newProcess before setting the app context, then makes the dl directory
     * that every info() saves into.
     */
    @Before
    public void newProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineTestHost.newProcess();
        DownloadConfig.setAppContext(app);
        dir = new File(app.getFilesDir(), "dl");
        dir.mkdirs();
    }

    /**
     * Stops the writer thread and runs EngineTestHost.newProcess again, so the next test starts
     * without this one's state.
     */
    @After
    public void forget() throws Exception {
        runner.shutdown();
        EngineTestHost.newProcess();
    }

    /** A download of the given status with `bytes` of its 1000 on disk, from a server that answered ranges. */
    private DownloadInfo info(String name, int status, int bytes) throws Exception {
        // The id comes from findDownloadId for this url and save path, so the same name always
        // gives the same id. The temp file is sized to `bytes`, so the disk holds as many bytes as
        // curBytes claims: info("a.bin", -2, 600) leaves a 600-byte temp file and curBytes 600.
        String url = "http://127.0.0.1/" + name;
        DownloadInfo info = new DownloadInfo.Builder(url).name(name).savePath(dir.getPath()).build();
        info.setId(DownloadConfig.findDownloadId(url, dir.getPath()));
        info.setStatus(status);
        info.setTotalBytes(1000);
        info.setCurBytes(bytes);
        info.setSupportPartial(true);
        info.setChunkCount(2);
        try (RandomAccessFile temp = new RandomAccessFile(new File(info.getTempPath(), info.getTempName()), "rw")) {
            temp.setLength(bytes);
        }
        return info;
    }

    private static DownloadManagerImpl ready(DownloadManagerImpl store) throws Exception {
        // Fails the test if the cache never reports ready within EngineTestHost.await's wait;
        // every store passes through here before its first use.
        assertTrue(EngineTestHost.await(store::isCacheReady));
        return store;
    }

    private void write(Runnable writes) throws Exception {
        // get() blocks until the runnable has run on the runner thread, so rows can be checked
        // right after; an exception thrown inside surfaces here as an ExecutionException.
        runner.submit(writes).get();
    }

    private static long count(String table, int id) {
        SQLiteDatabase db = DownloadDbHelper.getInstance().getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table, "_id = ?", new String[]{String.valueOf(id)});
    }

    private static int status(int id) {
        SQLiteDatabase db = DownloadDbHelper.getInstance().getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT status FROM downloader WHERE _id = ?", new String[]{String.valueOf(id)})) {
            // Answers 0 when no row exists, so 0 stands for a missing download in these checks.
            return c.moveToNext() ? c.getInt(0) : 0;
        }
    }

    /** A new process: the store is made again and loads the database. */
    private static DownloadManagerImpl restart() throws Exception {
        // Forgets the database before making the new store, so the store loads from the stored
        // rows and carries nothing over from the first one.
        EngineTestHost.forgetDatabase();
        return ready(new DownloadManagerImpl());
    }

    /**
     * Saves a paused info with 600 bytes and two chunks at current offsets 400 and 700, checks the
     * rows directly, then checks that a new store gives back the name, status, byte count and both
     * offsets in index order.
     */
    @Test
    public void infosAndChunksSavedAreRowsThatLoadBackAtTheNextStart() throws Exception {
        DownloadManagerImpl store = ready(new DownloadManagerImpl());
        DownloadInfo paused = info("a.bin", -2, 600);
        int id = paused.getId();
        write(() -> {
            store.saveDownloadInfo(paused);
            store.addDownloadChunk(new DownloadSegment.Builder(id).index(0).startOffset(0).currentOffset(400).endOffset(499).build());
            store.addDownloadChunk(new DownloadSegment.Builder(id).index(1).startOffset(500).currentOffset(700).endOffset(0).build());
        });
        assertEquals(-2, status(id));
        assertEquals(2, count("downloadChunk", id));

        DownloadManagerImpl next = restart();
        DownloadInfo loaded = next.getDownloadInfo(id);
        assertEquals("a.bin", loaded.getName());
        assertEquals(-2, loaded.getStatus());
        assertEquals(600, loaded.getCurBytes());
        List<DownloadSegment> chunks = next.getDownloadChunks(id);
        assertEquals(2, chunks.size());
        assertEquals(400, chunks.get(0).getCurrentOffset());
        assertEquals(700, chunks.get(1).getCurrentOffset());
    }

    /** A download the app died in comes back interrupted (-5); one that had only been prepared is dropped. */
    @Test
    public void aDownloadRunningWhenTheAppDiedComesBackInterrupted() throws Exception {
        // The running info (status 4, 300 bytes) keeps its bytes but is rewritten to -5 in memory
        // and in its row, while getStatusAtDbInit still reports 4. The prepared one (status 1) is
        // gone from memory and has no row left.
        DownloadManagerImpl store = ready(new DownloadManagerImpl());
        DownloadInfo running = info("b.bin", 4, 300);
        DownloadInfo prepared = info("c.bin", 1, 0);
        write(() -> {
            store.saveDownloadInfo(running);
            store.saveDownloadInfo(prepared);
        });

        DownloadManagerImpl next = restart();
        DownloadInfo loaded = next.getDownloadInfo(running.getId());
        assertEquals(-5, loaded.getStatus());
        assertEquals(4, loaded.getStatusAtDbInit());
        assertEquals(300, loaded.getCurBytes());
        assertEquals(-5, status(running.getId()));
        assertNull(next.getDownloadInfo(prepared.getId()));
        assertEquals(0, count("downloader", prepared.getId()));
    }

    /** A finished download can't go on from its bytes, so the load drops each, whatever the order of their ids. */
    @Test
    public void theLoadDropsEveryFinishedDownload() throws Exception {
        // Four finished infos with all 1000 bytes are saved in one write; each name is the
        // assertion message, so a failure tells which one the load kept.
        DownloadManagerImpl store = ready(new DownloadManagerImpl());
        List<DownloadInfo> finished = new ArrayList<>();
        for (String name : new String[]{"e.bin", "f.bin", "g.bin", "h.bin"}) {
            finished.add(info(name, -3, 1000));
        }
        write(() -> finished.forEach(store::saveDownloadInfo));

        DownloadManagerImpl next = restart();
        for (DownloadInfo info : finished) {
            assertNull(info.getName(), next.getDownloadInfo(info.getId()));
        }
    }

    /** A change made through updateDownloadInfo is stored, so the next start loads it. */
    @Test
    public void anUpdatedInfoIsWhatTheNextStartLoads() throws Exception {
        // The status is changed on the same object after its first save, so only
        // updateDownloadInfo can carry -1 into the row, checked before the restart and loaded
        // after.
        DownloadManagerImpl store = ready(new DownloadManagerImpl());
        DownloadInfo paused = info("i.bin", -2, 600);
        int id = paused.getId();
        write(() -> store.saveDownloadInfo(paused));
        paused.setStatus(-1);
        write(() -> store.updateDownloadInfo(paused));
        assertEquals(-1, status(id));

        assertEquals(-1, restart().getDownloadInfo(id).getStatus());
    }

    /**
     * Fills all three tables for one id, one row each, then checks that removeDownloadTaskData
     * empties every table for it and that the store no longer answers the info.
     */
    @Test
    public void removingADownloadsDataDeletesItsRows() throws Exception {
        DownloadManagerImpl store = ready(new DownloadManagerImpl());
        DownloadInfo paused = info("d.bin", -2, 500);
        int id = paused.getId();
        write(() -> {
            store.saveDownloadInfo(paused);
            store.addDownloadChunk(new DownloadSegment.Builder(id).index(0).startOffset(0).currentOffset(500).endOffset(0).build());
            store.saveChunkInfos(id, Collections.singletonMap(0L, new ChunkInfo(0, 999)));
        });
        assertEquals(1, count("downloader", id));
        assertEquals(1, count("downloadChunk", id));
        assertEquals(1, count("segments", id));

        write(() -> store.removeDownloadTaskData(id));
        assertNull(store.getDownloadInfo(id));
        assertEquals(0, count("downloader", id));
        assertEquals(0, count("downloadChunk", id));
        assertEquals(0, count("segments", id));
    }
}
