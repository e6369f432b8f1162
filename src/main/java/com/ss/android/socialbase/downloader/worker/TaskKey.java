/*
 * Identifies a download task by a name, an optional path and a temp flag, and keeps its runtime
 * bookkeeping: an activation count and flag, a list of chunk workers and a downloaded-byte
 * counter. equals and hashCode use only a key string built lazily from the three final identity
 * fields, so the mutable bookkeeping never changes how instances compare or hash. The activation
 * state and the worker list are read and changed under the instance lock, while the byte counter
 * is an AtomicLong.
 */
package com.ss.android.socialbase.downloader.worker;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

class TaskKey {
    private int activations;
    private boolean active;
    private final List<DownloadChunkWorker> chunks = new ArrayList();
    private final AtomicLong downloaded = new AtomicLong();
    private int hash;
    private String key;
    final String name;
    final String parentPath;
    final String path;
    final boolean temp;

    /**
     * Keeps the directory as path and takes parentPath from it; temp is false for this
     * constructor.
     */
    public TaskKey(String url, String directory) {
        this.name = url;
        this.temp = false;
        this.path = directory;
        this.parentPath = parentOf(directory);
    }

    /**
     * No path is kept, so parentPath is null and the key uses an empty path part.
     */
    public TaskKey(String url, boolean temp) {
        this.name = url;
        this.temp = temp;
        this.path = null;
        this.parentPath = null;
    }

    /**
     * Every call raises the count, even when already active; deactivate clears the flag but keeps
     * the count.
     */
    public void activate() {
        synchronized (this) {
            this.activations++;
            this.active = true;
        }
    }

    public void deactivate() {
        synchronized (this) {
            this.active = false;
        }
    }

    public boolean isActive() {
        boolean result;
        synchronized (this) {
            result = this.active;
        }
        return result;
    }

    public void addChunk(DownloadChunkWorker chunk) {
        synchronized (this) {
            this.chunks.add(chunk);
        }
    }

    /**
     * Any throwable from removal is swallowed; a worker not in the list is left alone.
     */
    public void removeChunk(DownloadChunkWorker chunk) {
        synchronized (this) {
            try {
                this.chunks.remove(chunk);
            } catch (Throwable ignored) {
            }
        }
    }

    public int getChunkCount() {
        int size;
        synchronized (this) {
            size = this.chunks.size();
        }
        return size;
    }

    /**
     * Lock-free, so it needs no synchronized block, unlike the worker list.
     */
    public void addDownloaded(long bytes) {
        this.downloaded.addAndGet(bytes);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaskKey)) {
            return false;
        }
        String key = buildKey();
        String oKey = ((TaskKey) o).buildKey();
        return key.equals(oKey);
    }

    @Override
    public int hashCode() {
        // Computed once and kept; a key whose hash is 0 is recomputed on each call and gives the
        // same value.
        if (this.hash == 0) {
            this.hash = buildKey().hashCode();
        }
        return this.hash;
    }

    /**
     * Built once and kept, which holds because name, path and temp are final.
     */
    private String buildKey() {
        if (this.key == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.name).append(decode(1, 2, 80));
            sb.append(this.path == null ? "" : this.path).append(decode(2, 3, 6974)).append(this.temp);
            this.key = sb.toString();
        }
        return this.key;
    }

    private String parentOf(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // Cuts before the last occurrence of a fixed one-character separator; no
                // occurrence, or one at index 0, gives null.
                int slash = path.lastIndexOf(decode(0, 1, 3));
                if (slash > 0 && slash < path.length()) {
                    return path.substring(0, slash);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return decode(3, 18, 17017) + this.name + "'" + decode(18, 24, 17170) + this.path + "'" + decode(24, 36, 24070) + this.parentPath + "'" + decode(36, 48, 21003) + this.temp + decode(48, 62, 29524) + this.activations + decode(62, 80, 24409) + this.active + "}";
    }

    /**
     * Rebuilds a text fragment by XORing each stored value in [from, to) with key.
     */
    private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int n = 0; n < to - from; n++) {
            chars[n] = (char) (encodedStrings[from + n] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = {45, 15, 7009, 16940, 16907, 16917, 16939, 16924, 16922, 16918, 16907, 16925, 16898, 16908, 16907, 16917, 16964, 16990, 17214, 17202, 17275, 17250, 17199, 17205, 24106, 24102, 24175, 24182, 24128, 24167, 24171, 24175, 24170, 24191, 24123, 24097, 21031, 21035, 21090, 21112, 21062, 21098, 21090, 21093, 21086, 21113, 21095, 21046, 29560, 29556, 29490, 29493, 29501, 29496, 29489, 29488, 29440, 29501, 29497, 29489, 29479, 29545, 24437, 24441, 24368, 24362, 24346, 24364, 24363, 24363, 24380, 24375, 24365, 24351, 24376, 24368, 24373, 24380, 24381, 24420};
}
