/*
 * Checks the digest TTMd5 makes of a file and the codes checkMd5 returns: 0 for a match, 1 for a
 * different file, and 2, 4 and 5 for an empty hash, a header without its digest, and a missing
 * file.
 */
package com.ss.android.ttmd5;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertEquals;

public class TTMd5Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fixed seed gives the same 100,000 bytes on every run, and the two seeds give different
     * contents.
     */
    private File randomFile(String name, long seed) throws Exception {
        byte[] data = new byte[100000];
        new Random(seed).nextBytes(data);
        File file = folder.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void sampledDigestChecksAgainstItsFile() throws Exception {
        File file = randomFile("one.apk", 1);
        File other = randomFile("two.apk", 2);
        String hash = TTMd5.getMd5(file);

        assertEquals(0, TTMd5.checkMd5(hash, file));
        // Checking the same hash against a file with other random bytes returns 1.
        assertEquals(1, TTMd5.checkMd5(hash, other));
    }

    @Test
    public void emptyHashBadHeaderAndMissingFileGiveTheirCodes() throws Exception {
        File file = randomFile("one.apk", 1);
        String hash = TTMd5.getMd5(file);

        assertEquals(2, TTMd5.checkMd5("", file));
        // the header alone, without the 32-hex digest part that follows it
        assertEquals(4, TTMd5.checkMd5(hash.substring(0, hash.length() - 32), file));
        assertEquals(5, TTMd5.checkMd5(hash, new File(folder.getRoot(), "missing.apk")));
    }
}
