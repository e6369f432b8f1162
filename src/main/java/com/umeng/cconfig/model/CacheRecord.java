package com.umeng.cconfig.model;

/**
 * One row of the config cache table, as DatabaseManager reads it.
 */
public final class CacheRecord {
    /**
     * The prefs key of this record's config text; keepConfig sets it to a random UUID.
     */
    public String address;
    /**
     * Epoch milliseconds in text form, as keepConfig sets it.
     */
    public String timestamp;
    public String bitmap;
}
