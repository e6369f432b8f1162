/*
 * Runs download actions requested through start intents. Android calls onCreate first, which
 * stores the service as the app context in DownloadConfig. Each onStartCommand passes its intent
 * to handleIntent, which reads the action and an int download id from an extra. It drops intents
 * that are null, have an empty action or carry id 0, then matches the action against three decoded
 * constants. The matches, in order, run a cached-file check on the IO executor, start the
 * background service for that id, or start the download service.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadRouter;

public class DownloadHandleService extends Service {

    /**
     * Table for decode; handleIntent reads the slices [0,17), [17,65), [65,112) and [112,165),
     * each with its own XOR key.
     */
    private static short[] encodedStrings = new short[]{8583, 8602, 8598, 8592, 8579, 8637, 8582, 8589, 8597, 8588, 8590, 8589, 8579, 8582, 8637, 8587, 8582, 8257, 8269, 8271, 8204, 8273, 8273, 8204, 8259, 8268, 8262, 8272, 8269, 8267, 8262, 8204, 8262, 8269, 8277, 8268, 8270, 8269, 8259, 8262, 8263, 8272, 8204, 8259, 8257, 8278, 8267, 8269, 8268, 8204, 8294, 8301, 8309, 8300, 8302, 8301, 8291, 8294, 8317, 8309, 8291, 8297, 8295, 8311, 8306, 6658, 6670, 6668, 6735, 6674, 6674, 6735, 6656, 6671, 6661, 6675, 6670, 6664, 6661, 6735, 6661, 6670, 6678, 6671, 6669, 6670, 6656, 6661, 6660, 6675, 6735, 6656, 6658, 6677, 6664, 6670, 6671, 6735, 6705, 6707, 6702, 6690, 6692, 6706, 6706, 6718, 6703, 6702, 6709, 6696, 6695, 6712, 9859, 9871, 9869, 9934, 9875, 9875, 9934, 9857, 9870, 9860, 9874, 9871, 9865, 9860, 9934, 9860, 9871, 9879, 9870, 9868, 9871, 9857, 9860, 9861, 9874, 9934, 9857, 9859, 9876, 9865, 9871, 9870, 9934, 9901, 9909, 9900, 9908, 9897, 9919, 9904, 9906, 9903, 9891, 9893, 9907, 9907, 9919, 9902, 9903, 9908, 9897, 9894, 9913};
    private static final String TAG = DownloadHandleService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is reached only through start
        // intents.
        return null;
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // A missing extra reads as the default 0, which the next check treats as no
                // download and ignores.
                int downloadId = intent.getIntExtra(decode(0, 17, 8674), 0);
                if (downloadId != 0) {
                    if (action.equals(decode(17, 65, 8226))) {
                        // The check is queued on the IO executor rather than run on the main
                        // thread that delivers onStartCommand, and the catch keeps an exception
                        // from escaping the executor thread.
                        DownloadConfig.getIoExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DownloadRouter.getInstance().hasCachedFile(downloadId);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        });
                    } else if (action.equals(decode(65, 112, 6753))) {
                        // Unlike the first branch, this call runs directly on the thread that
                        // delivered the intent.
                        DownloadRouter.getInstance().startBackgroundService(downloadId);
                    } else if (action.equals(decode(112, 165, 9952))) {
                        DownloadConfig.startDownloadService();
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleIntent(intent);
        // The value 2 is Service.START_NOT_STICKY, so the system does not recreate the service
        // after its process is killed unless start intents are still pending.
        return 2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Because onCreate precedes every onStartCommand, DownloadConfig has a context before any
        // action is handled.
        DownloadConfig.setAppContext(this);
    }

    // XORs the slice [i, j) of encodedStrings with key to recover a string constant.
    private static String decode(int i, int j, int key) {
        char[] buf = new char[(j - i)];
        for (int index = 0; index < j - i; index++) {
            buf[index] = (char) (encodedStrings[i + index] ^ key);
        }
        return new String(buf);
    }
}
