package com.ss.android.socialbase.downloader.downloader;

import static com.ss.android.socialbase.downloader.EngineTestHost.await;
import static com.ss.android.socialbase.downloader.EngineTestHost.initEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.EngineTestHost.RemoteBinder;
import com.ss.android.socialbase.downloader.ipc.DownloadServiceConnection;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SQL cache service, bound as from another process (its store is the ipc.IDownloadService
 * binder): a paused download's info and chunks saved through DownloadServiceConnection are read
 * back, and a new connection's init loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlDownloadCacheServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesAndLoadsInfosAndChunksThroughTheService() throws Exception {
        Context ctx = initEngine();
        Intent bind = new Intent(ctx, SqlDownloadCacheService.class);
        SqlDownloadCacheService service = Robolectric.buildService(SqlDownloadCacheService.class, bind).create().get();
        // The binding returns the service's binder wrapped as another process would see it, so the
        // connection talks only through that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, SqlDownloadCacheService.class), new RemoteBinder(service.onBind(bind)));
        DownloadServiceConnection store = new DownloadServiceConnection();

        String url = "http://127.0.0.1/cache.apk";
        String dir = tmp.getRoot().getPath();
        // The id comes from url and dir, as the engine derives it, so the saved row and the loaded
        // one share it.
        int id = DownloadConfig.findDownloadId(url, dir);
        DownloadInfo info = new DownloadInfo.Builder(url).name("cache.apk").savePath(dir).build();
        info.setId(id);
        info.setTotalBytes(300);
        info.setChunkCount(2);
        info.setStatus(-2);
        // a paused download with its bytes on disk, as the load keeps only those that can go on
        info.setSupportPartial(true);
        info.setCurBytes(150);
        // The temp file holds the full 300 bytes. Without bytes on disk, the load would not keep
        // this paused download.
        Files.write(new File(dir, "cache.apk.tp").toPath(), new byte[300]);
        // Chunk 0 spans 0 to 149 and chunk 1 spans 150 to 299, 150 bytes each, which makes the
        // total of 300.
        DownloadSegment first = new DownloadSegment.Builder(id).index(0).startOffset(0).currentOffset(100).endOffset(149).length(150).build();
        DownloadSegment second = new DownloadSegment.Builder(id).index(1).startOffset(150).currentOffset(200).endOffset(299).length(150).build();
        // The save is retried until it reports success, because the connection may not be bound
        // yet.
        assertTrue(await(() -> store.saveDownloadInfo(info)));
        store.addDownloadChunk(first);
        store.addDownloadChunk(second);
        // This moves chunk 1 from 200 to 250. The later await on that offset shows the update
        // reached the store.
        store.updateChunkOffset(id, 1, 250);

        assertTrue(await(() -> store.getDownloadInfo(id) != null && store.getDownloadChunks(id).size() == 2));
        assertEquals("cache.apk", store.getDownloadInfo(id).getName());
        assertTrue(await(() -> store.getDownloadChunks(id).get(1).getCurrentOffset() == 250));

        SparseArray<DownloadInfo> infos = new SparseArray<>();
        SparseArray<List<DownloadSegment>> chunks = new SparseArray<>();
        AtomicBoolean loaded = new AtomicBoolean();
        // A fresh connection acts as a new process. The callback marks the end of its load.
        new DownloadServiceConnection().init(infos, chunks, () -> loaded.set(true));
        assertTrue(await(() -> loaded.get() && infos.get(id) != null));
        assertEquals(url, infos.get(id).getUrl());
        assertEquals(-2, infos.get(id).getStatus());
        List<DownloadSegment> loadedChunks = chunks.get(id);
        // The load's chunk order is not relied on, so the chunks are sorted by index first.
        Collections.sort(loadedChunks, (a, b) -> a.getChunkIndex() - b.getChunkIndex());
        assertEquals(100, loadedChunks.get(0).getCurrentOffset());
        assertEquals(250, loadedChunks.get(1).getCurrentOffset());
    }
}
