package com.ss.android.socialbase.downloader.downloader;

import android.app.Application;

import com.ss.android.socialbase.downloader.impls.OkHttpDownloadService;
import com.ss.android.socialbase.downloader.network.IDownloadHttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloaderInitTest {

    /**
     * This writes a static field by reflection, which is why the target object is null. It is used
     * to reset the process-wide state.
     */
    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The first init configures the registry and makes the facade; later inits leave it, initOrCover(.., true) replaces it. */
    @Test
    public void initConfiguresTheRegistryOnceAndInitOrCoverReplacesIt() throws Exception {
        // The registry and the facade are process-wide: start this test from a process that has not set them up.
        set(DownloadConfig.class, "initialized", false);
        set(Downloader.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        IDownloadHttpService first = new OkHttpDownloadService();
        IDownloadHttpService second = new OkHttpDownloadService();

        Downloader.init(new DownloaderBuilder(app).httpService(first));
        assertTrue(DownloadConfig.isInitialized());
        assertSame(first, DownloadConfig.getDownloadHttpService());
        assertNotNull(DownloadConfig.getAppContext());
        Downloader facade = Downloader.getInstance(app);

        // A second plain init, and initOrCover with false, must both leave the first service in
        // place.
        Downloader.init(new DownloaderBuilder(app).httpService(second));
        Downloader.initOrCover(new DownloaderBuilder(app).httpService(second), false);
        assertSame(first, DownloadConfig.getDownloadHttpService());

        Downloader.initOrCover(new DownloaderBuilder(app).httpService(second), true);
        assertSame(second, DownloadConfig.getDownloadHttpService());
        // Covering swaps the registry's service but keeps the facade object.
        assertSame(facade, Downloader.getInstance(app));

        // A facade made before any builder still lets the first init configure the registry.
        set(DownloadConfig.class, "initialized", false);
        set(Downloader.class, "instance", null);
        assertFalse(DownloadConfig.isInitialized());
        // getInstance before any init makes a facade without configuring the registry. The init
        // that follows must still configure it and keep this facade.
        Downloader early = Downloader.getInstance(app);
        Downloader.init(new DownloaderBuilder(app).httpService(first));
        assertTrue(DownloadConfig.isInitialized());
        assertSame(first, DownloadConfig.getDownloadHttpService());
        assertSame(early, Downloader.getInstance(app));
    }
}
