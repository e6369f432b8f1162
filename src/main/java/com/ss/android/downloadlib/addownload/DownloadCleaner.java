/*
 * When a flag in the global extra JSON equals 1, deletes a download's saved file and clears its
 * downloader record. It then posts to the main thread, which shows a toast and tells the
 * DownloadLauncher registered for the download URL to go idle. Callers reach the single instance
 * through getInstance. The main-thread Handler is created on the first cleanup that passes both
 * guards and is reused after that.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.downloadlib.DownloadFailureHandler;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;

public class DownloadCleaner {


    private static volatile DownloadCleaner sInstance;

    // 开关开启时删除已下载的文件并清除下载记录
    public void clearDownloadFiles(Context context, final DownloadInfo info) {
        // The flag check comes first, so nothing is deleted or cleared while the flag is off,
        // including when the key is absent and isCleanEnabled sees the default 0.
        if (!isCleanEnabled()) {
            return;
        }
        if (info == null) {
            return;
        }
        // The path is savePath joined with name. A failure here is only printed, so the record is
        // still cleared and the toast still shown.
        try {
            File targetFile = new File(info.getSavePath(), info.getName());
            if (targetFile.isFile() && targetFile.exists()) {
                targetFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // The URL is copied into a final local so the runnable posted below can look up the
        // launcher when it runs later on the main thread.
        final String url = info.getUrl();
        Downloader.getInstance(context).clearDownloadData(info.getId());
        mHandler.post(new Runnable() {
            private final short[] messageChars = {-11778, 4232, -14652, 4816, 24825, 5122, 3640, 5152, 24820};

            @Override
            public void run() {
                AdDownloadGlobals.getAppConfig().showToast(3, AdDownloadGlobals.getContext(), null, decodeMessage(0, 9, -24587), null, 0);
                // If no launcher is registered for this URL, the toast is the only effect.
                DownloadLauncher adHandler = DownloadFailureHandler.getInstance().getAdHandler(url);

                if (adHandler != null) {
                    adHandler.notifyIdle();
                }
            }

            // Each short in messageChars from index from up to, but not including, to is XORed
            // with key, so the call (0, 9, ...) reads all nine entries.
            private String decodeMessage(int from, int to, int key) {
                char[] chars = new char[to - from];
                for (int k = 0; k < to - from; k++) {
                    chars[k] = (char) (messageChars[from + k] ^ key);
                }
                return new String(chars);
            }
        });
    }

    private Handler mHandler = null;


    /**
     * The instance is created lazily with double-checked locking on the volatile field, so
     * concurrent first calls still end up sharing one object.
     */
    public static DownloadCleaner getInstance() {
        if (sInstance == null) {
            synchronized (DownloadCleaner.class) {
                if (sInstance == null) {
                    sInstance = new DownloadCleaner();
                }
            }
        }
        return sInstance;
    }


    public boolean isCleanEnabled() {
        // Only the value 1 enables cleanup; any other number, or a missing key that falls back to
        // 0, disables it.
        return AdDownloadGlobals.getExtraJson().optInt(dc(0,38,52), 0) == 1;
    }

    private static short[] encodedChars = new short[]{82, 91, 70, 86, 93, 80, 107, 93, 90, 66, 85, 88, 93, 80, 64, 81, 107, 80, 91, 67, 90,
            88, 91, 85, 80, 107, 82, 93, 88, 81, 107, 93, 90, 71, 64, 85, 88, 88};
    /**
     * Works like decodeMessage, on encodedChars; (0, 38, 52) reads all 38 entries.
     */
    private static String dc(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int k = 0; k < to - from; k++) {
            chars[k] = (char) (encodedChars[from + k] ^ key);
        }
        return new String(chars);
    }
}
