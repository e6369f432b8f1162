package com.ss.android.download.api.config;

/**
 * The host's request-body encoder for the library's own requests.
 */
public interface DownloadInterceptor {
    /**
     * Only the first length bytes of data are the body; the return value is what gets sent.
     */
    byte[] encode(byte[] data, int length);
}
