package com.ss.android.socialbase.downloader.depend;

/** A launch handler the builder registers; the engine keeps it (nothing in it calls one yet). */
public interface IDownloadLaunchHandler {
}
