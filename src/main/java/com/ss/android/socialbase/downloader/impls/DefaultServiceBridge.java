package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.IDownloadServiceBridge;

/** The registry's service bridge when the host gives none (a bridge has no calls yet). */
public class DefaultServiceBridge implements IDownloadServiceBridge {
}
