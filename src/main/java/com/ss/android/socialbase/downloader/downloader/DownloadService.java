/*
 * Hosts a ServiceContract and forwards the service lifecycle to it. onCreate stores the
 * application context, takes the default contract from DownloadConfig and gives it a weak
 * reference to this service; onBind, onStartCommand and onDestroy then delegate to that contract.
 * Start commands run on DownloadConfig's IO executor, after beforeStartCommand has run on the
 * calling thread.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.logger.DownloadLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    private static short[] encodedStrings = {-25548, -25547, -25575, -25550, -25547, -25537, -25477, -25537, -25548, -25556, -25547, -25545, -25548, -25542, -25537, -25592, -25538, -25559, -25555, -25550, -25544, -25538, -25581, -25542, -25547, -25537, -25545, -25538, -25559, -25477, -25478, -25498, -25477, -25547, -25554, -25545, -25545, -25503, -32233, -32223, -32202, -32206, -32211, -32217, -32223, -32156, -32213, -32214, -32256, -32223, -32201, -32208, -32202, -32213, -32195, -3338, -3363, -3387, -3364, -3362, -3363, -3373, -3370, -3359, -3369, -3392, -3388, -3365, -3375, -3369, -3438, -3363, -3364, -3359, -3386, -3373, -3392, -3386, -3343, -3363, -3361, -3361, -3373, -3364, -3370};
    
    /**
     * Set in onCreate and cleared in onDestroy; onBind and the queued task check it for null.
     */
    protected ServiceContract downloadService;
    
    @Override
    public IBinder onBind(Intent intent) {
        StringBuilder builder = new StringBuilder();
        // Logs whether a contract exists, then returns its binder, or null when there is no
        // contract.
        builder.append(decodeString(0, 38, -25509)).append(this.downloadService != null);
        DownloadLogger.info(DownloadService.TAG, builder.toString());
        return this.downloadService != null ? this.downloadService.onBind(intent) : null;
    }
    
    @Override
    public void onDestroy() {
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.info(DownloadService.TAG, decodeString(38, 55, -32188));
        }
        if (this.downloadService != null) {
            // The contract is shut down before the reference is dropped, so a start command still
            // queued on the executor finds null and does nothing.
            this.downloadService.onDestroy();
            this.downloadService = null;
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.info(DownloadService.TAG, decodeString(55, 85, -3406));
        }
        // Runs synchronously, before the command is handed to the executor.
        this.downloadService.beforeStartCommand();
        final ExecutorService l = DownloadConfig.getIoExecutor();
        // When there is no IO executor, the command is not forwarded at all.
        if (l != null) {
            l.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the task runs, not when it was queued, so a destroy in
                    // between skips the call.
                    final ServiceContract contract = DownloadService.this.downloadService;
                    if (contract != null) {
                        contract.onStartCommand(intent, n, n2);
                    }
                }
            });
        }
        // START_NOT_STICKY or START_REDELIVER_INTENT
        return (DownloadConfig.isSettingEnabled() ? 2 : 3);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The weak reference lets the contract reach this service without keeping it from being
        // garbage collected.
        DownloadConfig.setAppContext(this);
        (this.downloadService = DownloadConfig.getDefaultService()).setService(new WeakReference<>(this));
    }
    
    // Decodes an XOR-obfuscated slice of encodedStrings.
    private static String decodeString(final int start, final int end, final int xor) {
        // Same half-open slice and per-call XOR key scheme as the other decoders, over this
        // class's own table.
        final char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            buffer[i] = (char)(DownloadService.encodedStrings[start + i] ^ xor);
        }
        return new String(buffer);
    }
}
