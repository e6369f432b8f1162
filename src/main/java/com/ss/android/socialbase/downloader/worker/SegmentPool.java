/*
 * Keeps data blocks in two singly linked lists threaded through DataBlock.next, each with head and
 * tail pointers so that appending is constant time. Blocks are created lazily, up to maxCount,
 * before obtain starts waiting for recycled ones. close sets a volatile flag and wakes the waiters
 * on both locks: obtain then fails at once, and take fails once nothing is left to hand out.
 */
package com.ss.android.socialbase.downloader.worker;

import android.support.annotation.NonNull;

/**
 * Bounded pool of DataBlock buffers linking producers and one consumer. Producers call obtain and
 * write, and the consumer calls take and recycle. The free list and the ready list each have
 * their own lock, so the two sides do not block each other.
 */
class SegmentPool implements SegmentRecycler, SegmentSource, ChunkSink {
    /**
     * Remainder of the ready list taken by the last take; it is used without a lock, so only one
     * thread may call take.
     */
    private DataBlock cachedHead;
    private volatile boolean closed;
    private final int bufferSize;
    private DataBlock freeHead;

    private final Object freeLock = new Object();
    /**
     * Count of blocks created so far, guarded by freeLock; it only grows.
     */
    private int allocatedCount;
    private DataBlock freeTail;
    private final int maxCount;
    private DataBlock readyHead;
    private DataBlock readyTail;

    private final Object readyLock = new Object();

    /**
     * Recycle entry for reuse
     */
    @Override
    public void recycle(@NonNull DataBlock entry) {
        synchronized (freeLock) {
            // An empty free list needs both pointers set; notify wakes a single obtain, matching
            // the single block that became free.
            if (freeTail == null) {
                freeTail = entry;
                freeHead = entry;
            } else {
                freeTail.next = entry;
                freeTail = entry;
            }
            // 唤醒一个等待 entry 可用的线程
            freeLock.notify();
        }
    }

    SegmentPool(int maxSegments, int bufferSize) {
        // Both limits have a floor: new SegmentPool(16, 4096) holds up to 64 blocks of 8192 bytes.
        if (bufferSize < 8192) {
            bufferSize = 8192;
        }

        if (maxSegments < 64) {
            maxSegments = 64;
        }

        this.maxCount = maxSegments;
        this.bufferSize = bufferSize;
    }

    /**
     * Get a ready entry for processing
     */
    @Override
    @NonNull
    public DataBlock take() throws CancelledException, InterruptedException {
        DataBlock entry;

        // Blocks cached locally are served first, without locking, even after close.
        if (cachedHead != null) {
            entry = cachedHead;
            cachedHead = cachedHead.next;
            entry.next = null;
            return entry;
        }

        synchronized (readyLock) {
            while ((readyHead) == null) {
                if (closed) {
                    // closed is checked only while the ready list is empty, so blocks already
                    // written are still drained after close.
                    throw new CancelledException(decode(0, 4, 2740));
                }
                readyLock.wait();
            }
            // 取走整条就绪链表，剩余部分留作本地缓存
            entry = readyHead;
            cachedHead = entry.next;
            // With readyTail cleared, the next write starts a new list and notifies the consumer.
            readyTail = null;
            readyHead = null;
            entry.next = null;
            return entry;
        }
    }

    public void close() {
        closed = true;
        synchronized (freeLock) {
            freeLock.notifyAll();
        }
        synchronized (readyLock) {
            readyLock.notifyAll();
        }
    }

    /**
     * Obtain an entry for writing data
     */
    @Override
    @NonNull
    public DataBlock obtain() throws CancelledException, InterruptedException {
        synchronized (freeLock) {
            if (closed) {
                throw new CancelledException(decode(4, 10, 4812));
            }

            DataBlock entry = freeHead;
            if (entry == null) {
                // A new block is allocated before any waiting, until maxCount blocks exist.
                if (allocatedCount < maxCount) {
                    allocatedCount++;
                    return new DataBlock(bufferSize);
                }
                do {
                    // Each wakeup checks closed and freeHead again, which covers both spurious
                    // wakeups and notifyAll from close.
                    freeLock.wait();
                    if (closed) {
                        throw new CancelledException(decode(10, 16, 3642));
                    }
                    entry = freeHead;
                } while (entry == null);
            }

            freeHead = entry.next;
            // Taking the last free block clears the tail, so recycle rebuilds the list from its
            // head.
            if (entry == freeTail) {
                freeTail = null;
            }

            entry.next = null;
            return entry;
        }
    }

    /**
     * Submit entry to ready queue
     */
    @Override
    public void write(@NonNull DataBlock entry) {
        synchronized (readyLock) {
            if (readyTail == null) {
                readyTail = entry;
                readyHead = entry;
                // Only the write that makes the list non-empty notifies, because the single
                // consumer waits only while the list is empty.
                readyLock.notify();
            } else {
                readyTail.next = entry;
                readyTail = entry;
            }
        }
    }

    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }

    /**
     * Character data for decode; each message is one range of these values, XORed with a per-call
     * key.
     */
    private static short[] encodedStrings = {2758, 2769, 2773, 2768, 4771, 4782, 4792, 4781, 4773, 4770, 3669, 3672, 3662, 3675, 3667, 3668};
}
