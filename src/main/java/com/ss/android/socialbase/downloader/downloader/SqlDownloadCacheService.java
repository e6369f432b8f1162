/*
 * Android Service that serves the download core as its binder and sets up DownloadConfig when the
 * service is created. bindAndStart binds to it when a connection is given and starts it in every
 * case. onBind chooses the binder from DownloadConfig's binder source, and onStartCommand may
 * change the restart mode.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ss.android.socialbase.downloader.impls.DownloadManagerImpl;

public class SqlDownloadCacheService extends Service {
    /**
     * Encoded warning text read by $.
     */
    private static short[] $ = {1503, 1496, 1485, 1502, 1496, 1535, 1481, 1502, 1498, 1477, 1487, 1481, 1517, 1474, 1480, 1518, 1477, 1474, 1480, 1420, 1482, 1485, 1477, 1472};
    private static final String TAG = SqlDownloadCacheService.class.getSimpleName();

    public static void bindAndStart(Context context, ServiceConnection conn) {
        if (context != null) {
            try {
                Intent intent = new Intent(context, SqlDownloadCacheService.class);
                if (conn != null) {
                    // Flag 1 is BIND_AUTO_CREATE, so the bind creates the service if it is not
                    // running.
                    context.bindService(intent, conn, 1);
                }
                // Also started, so the service stays alive after the client unbinds, until it is
                // stopped.
                context.startService(intent);
            } catch (Throwable e) {
                // A failure to bind or start is logged with its stack trace and not thrown to the
                // caller.
                Log.w(TAG, $(0, 24, 1452), e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Object cacheService;
        DownloadBinder downloadCacheService;
        // A DownloadManagerImpl hands out its download core; any other cache is used only if it is
        // itself an DownloadBinder.
        DownloadBinderSource downloadCache = DownloadConfig.getBinderSource();
        if (downloadCache instanceof DownloadManagerImpl) {
            downloadCacheService = ((DownloadManagerImpl) downloadCache).getDownloadCore();
        } else {
            downloadCacheService = downloadCache instanceof DownloadBinder ? (DownloadBinder) downloadCache : null;
        }
        cacheService = downloadCacheService;
        // The chosen cache is returned only if it is itself an IBinder; otherwise clients get an
        // empty Binder.
        return cacheService instanceof IBinder ? (IBinder) cacheService : new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind and onStartCommand, so the configuration is loaded before
        // either uses it.
        DownloadConfig.init(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base Service value is used unless the setting below overrides it.
        int ret = super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY when the configuration asks for it
        if (DownloadConfig.isSettingEnabled()) {
            ret = 2;
        }
        return ret;
    }

    // Decodes a string from the XOR table above.
    private static String $(int arg0, int arg1, int arg2) {
        char[] out = new char[(arg1 - arg0)];
        for (int i = 0; i < arg1 - arg0; i++) {
            out[i] = (char) ($[arg0 + i] ^ arg2);
        }
        return new String(out);
    }
}
