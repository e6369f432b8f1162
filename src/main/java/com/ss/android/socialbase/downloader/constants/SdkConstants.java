package com.ss.android.socialbase.downloader.constants;

/**
 * Set once by the app download layer at start-up.
 */
public class SdkConstants {

    /** Names the mime type of the downloads that the engine retries and restarts. */
    public static void init(String mimeType) {
        // A later call replaces the mime type for every reader of MIME_TYPE.
        DownloadConstants.MIME_TYPE = mimeType;
    }
}
