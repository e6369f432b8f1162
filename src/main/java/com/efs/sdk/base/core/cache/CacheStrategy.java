package com.efs.sdk.base.core.cache;

import com.efs.sdk.base.core.model.LogPacket;

import java.io.File;

/**
 * Keeps the logs that are not uploaded at once, until the sender takes them from the store.
 */
public interface CacheStrategy {

    /**
     * True when the file is a stored packet to upload (then set on the packet); a cache file is
     * moved to the store instead.
     */
    boolean checkAndLoad(File file, LogPacket packet);

    /**
     * Takes in a packet that is not uploaded at once.
     */
    void enqueue(LogPacket packet);

    /**
     * After this the file is in the store, where the sender picks it up.
     */
    void moveToStore(File file);

    void scheduleClose(String typeName);
}
