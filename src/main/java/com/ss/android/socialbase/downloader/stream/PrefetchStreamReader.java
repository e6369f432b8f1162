/*
 * Reads an InputStream ahead of the consumer on a background task, using a pool of at most 64
 * reusable blocks. The reader takes a free block, fills it and appends it to the filled list.
 * takeBuffer hands filled blocks out in order, and recycle returns them to the free list. Each
 * side takes a whole list at once under its own lock and keeps the rest in a private cache, so
 * later takes need no lock. End of stream is a block with size -1, and a take after the reader has
 * finished with nothing queued throws instead.
 */
package com.ss.android.socialbase.downloader.stream;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.worker.CancelledException;
import com.ss.android.socialbase.downloader.worker.DataBlock;

import java.io.Closeable;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * 使用预取线程异步读取输入流。
 */
public class PrefetchStreamReader implements BufferSource {
    /**
     * Three masked messages for throwPending, at ranges 0-20, 20-30 and 30-54, each with its own
     * XOR key.
     */
    private static short[] xorKeys = {8916, 8902, 8908, 8923, 8918, 8853, 8903, 8912, 8916, 8913, 8912, 8903, 8853, 8918,
            8921, 8922, 8902, 8912, 8913, 8852, 5136, 5122, 5128, 5151, 5138, 5166, 5123, 5140, 5136, 5141, 2168, 2154,
            2144, 2167, 2170, 2105, 2155, 2172, 2168, 2173, 2172, 2155, 2105, 2157, 2172, 2155, 2164, 2160, 2167, 2168,
            2157, 2172, 2173, 2104};
    /**
     * Guards the free list and allocatedCount, and makes the cancelled check atomic with taking a
     * block; the reader waits on it for recycled blocks.
     */
    private final Object freeLock = new Object();
    private DataBlock freeHead;
    private DataBlock freeTail;
    /**
     * Blocks created so far; it never exceeds bufferCount, so memory stays within bufferCount *
     * bufferSize bytes.
     */
    private int allocatedCount;
    /**
     * Guards the filled list and the setting of finished; the consumer waits on it.
     */
    private final Object filledLock = new Object();
    private DataBlock filledHead;
    private DataBlock filledTail;
    private volatile boolean finished;
    private volatile Throwable error;
    private volatile boolean cancelled;
    /**
     * Blocks the consumer detached in one grab but has not yet handed out; it is used without a
     * lock.
     */
    private DataBlock consumerCache;
    /**
     * The reader task's counterpart of consumerCache, touched only inside takeFree.
     */
    private DataBlock producerCache;
    private final InputStream input;
    private final int bufferSize;
    private final int bufferCount;
    private volatile Future future;
    private final Runnable readerTask = new Runnable() {
        // Runs in run's finally, so it runs on end of stream, on a read failure and on
        // cancellation. It sets finished and wakes the consumer under the lock, then closes the
        // input.
        private void notifyFinished() {
            InputStream input;
            synchronized (filledLock) {
                finished = true;
                filledLock.notify();
            }
            input = PrefetchStreamReader.this.input;
            DownloadUtils.closeQuietly(new Closeable[]{input});
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                DataBlock block;
                do {
                    block = takeFree();
                    // A block with size -1 (end of stream) is still queued so the consumer sees
                    // it, and then the loop stops.
                    block.size = input.read(block.data);
                    appendFilled(block);
                } while (block.size != -1);
            } catch (Throwable e) {
                // error is written before notifyFinished sets finished, so a consumer that sees
                // finished also sees the error.
                error = e;
                e.printStackTrace();
            } finally {
                notifyFinished();
            }
        }

    };

    /**
     * @param input      输入流。
     * @param bufferSize 缓存大小。
     * @param bufferCount 缓存池大小（块数）。
     */
    public PrefetchStreamReader(InputStream input, int bufferSize, int bufferCount) throws Throwable {
        this.input = input;
        this.bufferSize = bufferSize;
        // Clamps the pool size, so 0 becomes 1 and 100 becomes 64.
        if (bufferCount < 1) {
            bufferCount = 1;
        } else if (bufferCount > 64) {
            bufferCount = 64;
        }
        this.bufferCount = bufferCount;
        // Reading starts before the constructor returns.
        startReader();
    }

    /**
     * Serves producerCache first. Otherwise, under freeLock, it makes a new block while fewer than
     * bufferCount exist, or else waits for recycled blocks and takes the whole free list. It
     * throws CancelledException once cancel has run.
     */
    private DataBlock takeFree() throws CancelledException, InterruptedException {
        DataBlock block = producerCache;
        if (block == null) {
            synchronized (freeLock) {
                if (cancelled) {
                    throw new CancelledException("");
                }
                block = freeHead;
                // Recycled blocks come first. A new block is made only if the list is empty and
                // the cap allows, so with bufferCount 4 the fifth take waits for a recycle.
                if (block == null && allocatedCount < bufferCount) {
                    allocatedCount++;
                    block = new DataBlock(bufferSize);
                } else {
                    while (block == null) {
                        // appendFree notifies only when the list goes from empty to non-empty,
                        // which is the only state in which this wait happens; cancel also
                        // notifies.
                        freeLock.wait();
                        if (cancelled) {
                            throw new CancelledException("");
                        }
                        block = freeHead;
                    }
                    producerCache = block.next;
                    // Detaching the whole list lets the next takes come from producerCache without
                    // locking.
                    freeHead = freeTail = null;
                    block.next = null;
                }
            }
        } else {
            if (cancelled) {
                throw new CancelledException("");
            }
            producerCache = block.next;
            block.next = null;
        }
        return block;
    }

    private void startReader() throws Throwable {
        future = DownloadConfig.getIoExecutor().submit(readerTask);
    }

    @Override
    public void cancel() {
        synchronized (freeLock) {
            // Set under freeLock, with a notify, so a reader waiting in takeFree wakes up and
            // throws CancelledException.
            cancelled = true;
            freeLock.notify();
        }
        Future future = this.future;
        if (future != null) {
            try {
                // Interrupting the reader ends a freeLock wait with InterruptedException, and
                // run's finally then marks the reader finished.
                future.cancel(true);
            } catch (Throwable ignored) {
            }
            this.future = null;
        }
    }

    /**
     * Notifies only on the empty-to-non-empty change, because the reader waits only when the list
     * is empty.
     */
    private void appendFree(DataBlock block) {
        synchronized (freeLock) {
            if (freeTail == null) {
                freeHead = freeTail = block;
                freeLock.notify();
            } else {
                freeTail.next = block;
                freeTail = block;
            }
        }
    }

    private void appendFilled(DataBlock block) {
        synchronized (filledLock) {
            if (filledTail == null) {
                filledHead = filledTail = block;
                filledLock.notify();
            } else {
                filledTail.next = block;
                filledTail = block;
            }
        }
    }

    /**
     * Mirrors takeFree for the consumer: it serves consumerCache first, otherwise takes the whole
     * filled list and waits while that list is empty.
     */
    private DataBlock takeFilled() throws BaseException, InterruptedException {
        DataBlock block = consumerCache;
        if (block == null) {
            synchronized (filledLock) {
                block = filledHead;
                if (block == null) {
                    while (true) {
                        // finished is checked under the same lock notifyFinished uses, so a finish
                        // cannot slip in between this check and the wait.
                        if (finished) {
                            throwPending();
                        }
                        filledLock.wait();
                        block = filledHead;
                        if (block != null) {
                            break;
                        }
                    }
                }
                consumerCache = block.next;
                filledHead = filledTail = null;
                block.next = null;
            }
        } else {
            consumerCache = block.next;
            block.next = null;
        }
        return block;
    }

    /**
     * A CancelledException becomes code 1068. Any other error goes to
     * DownloadUtils.throwDownloadException. With no error, or if that call returns, code 1069 is
     * thrown; for example, a take after the size -1 block has been consumed gets 1069.
     */
    private void throwPending() throws BaseException {
        Throwable error = this.error;
        if (error != null) {
            if (error instanceof CancelledException) {
                throw new BaseException(1068, decrypt(0, 20, 8885));
            }
            DownloadUtils.throwDownloadException(error, decrypt(20, 30, 5233));
        }
        throw new BaseException(1069, decrypt(30, 54, 2073));
    }

    /**
     * Blocks until a filled block is ready. A size of -1 means end of stream.
     */
    @Override
    public DataBlock takeBuffer() throws BaseException, InterruptedException {
        return takeFilled();
    }

    /**
     * Each block should come back here so the reader can reuse it; otherwise the reader stalls
     * once bufferCount blocks exist.
     */
    @Override
    public void recycle(DataBlock block) {
        appendFree(block);
    }

    /**
     * Returns xorKeys entries s to e - 1, each XORed with o, as a string.
     */
    private static String decrypt(int s, int e, int o) {
        char[] chars = new char[e - s];
        for (int m = 0; m < e - s; m++) {
            chars[m] = (char) (xorKeys[s + m] ^ o);
        }
        return new String(chars);
    }

}
