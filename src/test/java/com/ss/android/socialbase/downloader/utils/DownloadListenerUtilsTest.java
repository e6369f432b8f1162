package com.ss.android.socialbase.downloader.utils;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.WaitingInstallListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadListenerUtilsTest {

    /**
     * Each callback adds a string to one list, so the list shows which callbacks ran and in what
     * order. It implements WaitingInstallListener so that status 8 has a callback to reach.
     */
    static class Recorder extends AbsDownloadListener implements WaitingInstallListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onPrepare(DownloadInfo info) { calls.add("prepare"); }
        @Override public void onFirstStart(DownloadInfo info) { calls.add("firstStart"); }
        @Override public void onProgress(DownloadInfo info) { calls.add("progress"); }
        @Override public void onRetry(DownloadInfo info, BaseException e) { calls.add("retry " + e.getErrorCode()); }
        @Override public void onFailed(DownloadInfo info, BaseException e) { calls.add("failed " + e.getErrorCode()); }
        @Override public void onSuccessed(DownloadInfo info) { calls.add("success"); }
        @Override public void onExtraStatus(DownloadInfo info) { calls.add("extra"); }
        @Override public void onWaitingInstall(DownloadInfo info) { calls.add("waitingInstall"); }
    }

    /** Each status reaches its own callback with the error; a muted dispatch and unknown statuses reach none. */
    @Test
    public void statusReachesTheMatchingCallback() {
        Recorder recorder = new Recorder();
        SparseArray<IDownloadListener> listeners = new SparseArray<>();
        listeners.put(recorder.hashCode(), recorder);
        DownloadInfo info = new DownloadInfo.Builder("http://127.0.0.1/a.apk").build();

        // The statuses follow the expected list's order: 1 prepare, 6 first start, 4 progress, 5
        // retry, -1 failed, -3 success, 11 extra, 8 waiting install. Code 1023 appears only where
        // the callback takes the exception.
        for (int status : new int[]{1, 6, 4, 5, -1, -3, 11, 8}) {
            DownloadListenerUtils.dispatchStatus(status, listeners, true, info, new BaseException(1023, "io"));
        }
        // A second -3 with the flag false must add nothing, or "success" would appear twice.
        DownloadListenerUtils.dispatchStatus(-3, listeners, false, info, null);

        assertEquals(Arrays.asList("prepare", "firstStart", "progress", "retry 1023", "failed 1023", "success", "extra",
                "waitingInstall"), recorder.calls);
    }
}
