package com.efs.sdk.base.core.cache;

import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.util.FileHelper;

import java.io.File;
import java.util.Comparator;

/**
 * The reporter's log cache: its writer, and the reading of stored files for the sender.
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    /** True until the sender's first scan of the store. */
    public boolean firstScan = true;
    /** Set once low disk space was reported. */
    public boolean cacheEnabled;
    /** By age, oldest first: the sender takes files from the end, the newest first. */
    public final Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File first, File second) {
            // Long.compare avoids the overflow that subtracting two timestamps can cause.
            return Long.compare(first.lastModified(), second.lastModified());
        }
    };
    public final Strategies strategies = new Strategies();
    private volatile FileCacheWriter writer;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void checkInit() {
        // Double-checked: the volatile writer is seen fully built, and the lock makes sure only
        // one is created.
        if (writer == null) {
            synchronized (this) {
                if (writer == null) {
                    writer = new FileCacheWriter();
                }
            }
        }
    }

    /**
     * The stored packet the file holds, or null when the file is not one to upload (a cache file
     * is moved to the store, a file whose name does not parse is deleted).
     */
    public LogPacket readPacket(File file) {
        // The packet is rebuilt from the file name alone; a name that does not parse means the
        // file is deleted.
        LogPacket packet = FileHelper.loadPacket(file.getName());
        if (packet == null) {
            discardFile(file);
            return null;
        }
        CacheStrategy strategy = strategies.getStrategy(packet.meta.priority);
        // The strategy is never null after checkInit, so the result depends on checkAndLoad.
        return strategy != null && strategy.checkAndLoad(file, packet) ? packet : null;
    }

    public void discardFile(File file) {
        FileHelper.deleteFile(file);
    }

    public final class Strategies {

        /**
         * Every priority (1 to 3) is cached by the one file writer.
         */
        public CacheStrategy getStrategy(byte priority) {
            // The priority is ignored; the writer is created on first use.
            checkInit();
            return writer;
        }
    }
}
