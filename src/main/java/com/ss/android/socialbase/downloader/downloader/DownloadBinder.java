package com.ss.android.socialbase.downloader.downloader;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.ipc.CompleteCallback;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadSegment;

import java.util.List;

/**
 * The persistent store behind the in-memory cache (the database, or the cache service of another
 * process). init loads what it holds into the two arrays and calls back when done.
 */
public interface DownloadBinder extends DownloadBinderSource {
    /**
     * Fills the two arrays that are passed in, keyed by download id. Read them only after the
     * callback has run.
     */
    void init(SparseArray<DownloadInfo> infos, SparseArray<List<DownloadSegment>> chunks, CompleteCallback callback);
}
