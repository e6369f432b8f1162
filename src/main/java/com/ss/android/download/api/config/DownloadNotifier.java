package com.ss.android.download.api.config;

/**
 * The host's download notifier (held; no member is called by the library).
 */
public interface DownloadNotifier {
}
