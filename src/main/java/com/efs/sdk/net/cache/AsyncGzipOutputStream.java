/*
 * Decompresses gzip data written to this stream and writes the plain bytes to a wrapped stream on
 * a background thread. wrap connects a pipe, submits a GzipCopyTask that reads the pipe's far end
 * through a GZIPInputStream, and returns a stream whose writes feed the pipe. close shuts the
 * pipe, then waits for the task to finish and reports its failure.
 */
package com.efs.sdk.net.cache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

public final class AsyncGzipOutputStream extends FilterOutputStream {
    /**
     * Runs on an executor thread and reads source until it ends. It returns only after both
     * streams are closed, whether or not the copy failed.
     */
    static final class GzipCopyTask implements Callable<Void> {
        private final InputStream source;
        private final OutputStream sink;
        public GzipCopyTask(InputStream source, OutputStream sink) {
            this.source = source;
            this.sink = sink;
        }

        @Override
        public Void call() throws IOException {
            GZIPInputStream in = new GZIPInputStream(source);
            try {
                StreamUtil.copy(in, sink, new byte[1024]);
            } finally {
                in.close();
                sink.close();
            }
            return null;
        }
    }

    /**
     * close waits on this to know the copy has finished and to get its error.
     */
    private final Future<Void> copyTask;
    private AsyncGzipOutputStream(OutputStream outputStream, Future<Void> copyTask) {
        super(outputStream);
        this.copyTask = copyTask;
    }

    /**
     * A cached pool, so each open stream holds one thread until its pipe closes and the copy ends.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The pipe is connected before the task is submitted, so the task always reads a connected
     * pipe. The caller must close the returned stream, or the task never sees the end of input.
     */
    public static AsyncGzipOutputStream wrap(OutputStream out) {
        try {
            PipedInputStream gzipReceiver = new PipedInputStream();
            PipedOutputStream gzipWriter = new PipedOutputStream(gzipReceiver);
            Future<Void> task = EXECUTOR.submit(new GzipCopyTask(gzipReceiver, out));
            return new AsyncGzipOutputStream(gzipWriter, task);
        } catch (IOException e) {
            // Rethrows the IOException unchecked; the throw keyword only satisfies the compiler,
            // because sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        // Tells the finally block whether closing the pipe succeeded.
        boolean closed = false;
        try {
            super.close();
            closed = true;
        } finally {
            try {
                // Waits for the copy even if closing the pipe threw. A RuntimeException or Error
                // from the task still leaves this block and replaces any close error.
                awaitResult(copyTask);
            } catch (IOException e) {
                // An error from closing the pipe takes precedence over the copy task's error.
                if (closed) {
                    throw e;
                }
            }
        }
    }

    /**
     * Keeps calling get after an interrupt, so it returns only when the task is done, and it does
     * not restore the interrupt flag. A failed task's cause goes to the ExceptionUtil checks for
     * IOException, Error and RuntimeException, and any other cause is wrapped in a
     * RuntimeException.
     */
    private static <T> T awaitResult(Future<T> task) throws IOException {
        while (true) {
            try {
                return task.get();
            } catch (InterruptedException ignored) {

            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                ExceptionUtil.propagateIfInstanceOf(cause, IOException.class);
                ExceptionUtil.propagateIfInstanceOf(cause, Error.class);
                ExceptionUtil.propagateIfInstanceOf(cause, RuntimeException.class);
                throw new RuntimeException(cause);
            }

        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
