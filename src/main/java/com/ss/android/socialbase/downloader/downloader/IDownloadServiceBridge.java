package com.ss.android.socialbase.downloader.downloader;

/** A hook the registry keeps for its host; nothing in the engine calls one. */
public interface IDownloadServiceBridge {
}
