package com.ss.android.socialbase.downloader.constants;

import org.json.JSONObject;

/**
 * Values the engine and its app layer share; the non-final ones are filled at start-up.
 */
public class DownloadConstants {

    /** A chunk is split to give an idle worker a share only while more bytes than this are left. */
    public static final long MIN_REUSE_CHUNK_BYTES = 1048576L;

    /** The speed limit of a download that turns it on: bytes per second, checked every interval. */
    public static long speedLimitBytes = 1048576L;
    /**
     * Ten checks a second; at 1048576 bytes per second, each 100 ms span holds about 104858 bytes.
     */
    public static long speedLimitIntervalMs = 100L;

    /** The settings in force when no settings provider answers. */
    public static JSONObject defaultSettings = new JSONObject();

    /**
     * The mime type of the downloads that are registered for retry and restarted when the
     * network returns; set by SdkConstants.init.
     */
    public static String MIME_TYPE;

    /** The device vendor's key (lower case) and ROM type (upper case), filled when DownloadConfig initialises. */
    public static String CUSTOM_ROM_KEY;
    /**
     * Both stay null until DownloadConfig initialises, so read them only after that.
     */
    public static String CUSTOM_ROM_TYPE;

    /** Prefix of the actions of the install intents; empty, the suffix is the whole action. */
    public static String ACTION_PREFIX = "";

    /** The value a download request's encoding header gets when its caller gives none: no compression. */
    public static String DEFAULT_HEADER_VALUE = "identity";
}
