package com.efs.sdk.base.core.cache;

import java.io.File;

/**
 * Picks the stored files the sender leaves for a later round.
 */
public interface CacheFilter {

    /**
     * True when the file waits (it is held back).
     */
    boolean accept(File file);
}
