/*
 * Tests DownloadUtils under Robolectric. handleDownloadComplete is given DownloadInfo objects
 * whose temp file is written by hand, and each callback it makes is recorded as a string. The
 * error classifiers and the retry rule are checked against fixed BaseException codes and byte
 * counts.
 */
package com.ss.android.socialbase.downloader.utils;

import com.ss.android.socialbase.downloader.depend.DownloadCallback;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    /**
     * Turns each callback into a list entry so a test can compare it with List.of. The list is
     * read as soon as the call returns, so these assertions need handleDownloadComplete to call
     * back before it returns. A list whose size is not one shows a missing or a doubled callback.
     */
    private static List<String> complete(DownloadInfo info) {
        List<String> results = new ArrayList<>();
        DownloadUtils.handleDownloadComplete(info, null, new DownloadCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure(BaseException e) {
                results.add("failed " + e.getErrorCode());
            }
        });
        return results;
    }

    /**
     * Builds a task in the state the engine leaves it after the last byte. The full body sits at
     * getTempPath/getTempName, and the target file does not exist yet; for good.apk the test
     * checks the temp name good.apk.tp. Each case gets its own id so that no two tasks in one run
     * share an id.
     */
    private static DownloadInfo finished(File dir, String name, byte[] bytes, String md5, int id) throws IOException {
        DownloadInfo info = new DownloadInfo.Builder("http://127.0.0.1/" + name).name(name).savePath(dir.getPath()).md5(md5).build();
        info.setId(id);
        Files.write(new File(info.getTempPath(), info.getTempName()).toPath(), bytes);
        return info;
    }

    /** A finished temp file whose md5 checks moves to its target; a wrong md5 fails with 1034 and drops the temp file. */
    @Test
    public void aFinishedTempFileIsCheckedByMd5AndRenamedToItsTarget() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "complete");
        // mkdirs returns false when the directory is already there from an earlier test in the
        // same sandbox, so isDirectory is accepted as well.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        byte[] bytes = "the downloaded bytes".getBytes("UTF-8");
        // %032x zero-pads the hex of the positive BigInteger to 32 digits, so a digest that starts
        // with zero bytes still gives the full lowercase form for the md5 field.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));

        DownloadInfo good = finished(dir, "good.apk", bytes, md5, 90_101);
        assertEquals(List.of("success"), complete(good));
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "good.apk").toPath()));
        assertFalse(new File(dir, "good.apk.tp").exists());
        // The passing file leaves the check status at 0; this test pins only that value.
        assertEquals(0, good.getTTMd5CheckStatus());

        // The digest is well-formed 32-digit hex but is not the body's, so the failure comes from
        // the comparison.
        DownloadInfo bad = finished(dir, "bad.apk", bytes, "0123456789abcdef0123456789abcdef", 90_102);
        assertEquals(List.of("failed 1034"), complete(bad));
        // After a mismatch neither file is left: nothing was moved to the target and the temp file
        // is gone.
        assertFalse(new File(dir, "bad.apk").exists());
        assertFalse(new File(dir, "bad.apk.tp").exists());

        // With no temp file and no target there is nothing to move: 1005.
        DownloadInfo gone = new DownloadInfo.Builder("http://127.0.0.1/gone.apk").name("gone.apk").savePath(dir.getPath()).build();
        // No bytes are written for this task, so neither the temp file nor the target exists.
        gone.setId(90_103);
        assertEquals(List.of("failed 1005"), complete(gone));
    }

    /** Which errors the engine retries: disk space always, the network codes, and a chunk downgrade below 8 MiB. */
    @Test
    public void errorCodeRules() {
        assertTrue(DownloadUtils.isInsufficientSpaceError(new BaseException(1006, "no room")));
        assertFalse(DownloadUtils.isInsufficientSpaceError(new BaseException(1023, "io")));
        assertFalse(DownloadUtils.isInsufficientSpaceError(new BaseException(1004, "length")));
        // A null exception is answered with false, not an exception.
        assertFalse(DownloadUtils.isInsufficientSpaceError(null));

        assertTrue(DownloadUtils.isNetworkError(new BaseException(1023, "io")));
        assertTrue(DownloadUtils.isNetworkError(new BaseException(1013, "wifi")));
        assertFalse(DownloadUtils.isNetworkError(new BaseException(1006, "no room")));
        // A plain IOException carries no BaseException code and is not counted as a network error.
        assertFalse(DownloadUtils.isNetworkError(new IOException("io")));

        DownloadInfo small = new DownloadInfo.Builder("http://127.0.0.1/a.apk").build();
        small.setCurBytes(1024);
        DownloadInfo large = new DownloadInfo.Builder("http://127.0.0.1/a.apk").build();
        // 8L << 20 is 8 × 1,048,576 = 8,388,608 bytes, exactly 8 MiB, which puts this task on the
        // boundary; the small one has 1,024 bytes.
        large.setCurBytes(8L << 20);
        // The md5 failure is retried even at 8 MiB, so that rule does not depend on size.
        assertTrue(DownloadUtils.shouldRetryDownload(new BaseException(1034, "md5"), large));
        assertTrue(DownloadUtils.shouldRetryDownload(new BaseException(1023, "io"), small));
        // At exactly 8 MiB the network error is not retried, so the limit excludes 8 MiB: only
        // curBytes below it qualify.
        assertFalse(DownloadUtils.shouldRetryDownload(new BaseException(1023, "io"), large));
        // A disk-space error is not retried even for a small task, and null is refused too.
        assertFalse(DownloadUtils.shouldRetryDownload(new BaseException(1006, "no room"), small));
        assertFalse(DownloadUtils.shouldRetryDownload(null, small));
    }
}
