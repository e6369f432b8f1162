package com.ss.android.socialbase.downloader.stream;

import static org.junit.Assert.assertArrayEquals;

import com.ss.android.socialbase.downloader.worker.DataBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

/** The prefetching reader a large single-connection download reads its body through. */
@RunWith(RobolectricTestRunner.class)
public class PrefetchStreamReaderTest {

    /** 100 KiB through a pool of 4 blocks of 1 KiB: the blocks come in order, are reused, and -1 ends. */
    @Test
    public void blocksComeInOrderAndTheStreamEndsWithMinusOne() throws Throwable {
        byte[] body = new byte[100 * 1024];
        // A fixed seed gives the same body on every run.
        new Random(3).nextBytes(body);
        // Reads in blocks of 1024 bytes, with at most 4 blocks in the pool.
        BufferSource reader = new PrefetchStreamReader(new ByteArrayInputStream(body), 1024, 4);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // A block of size -1 marks the end of the stream.
        for (DataBlock block = reader.takeBuffer(); block.size != -1; block = reader.takeBuffer()) {
            read.write(block.data, 0, block.size);
            // Returns the block to the pool of 4 so it can be filled again.
            reader.recycle(block);
        }
        reader.cancel();
        assertArrayEquals(body, read.toByteArray());
    }
}
