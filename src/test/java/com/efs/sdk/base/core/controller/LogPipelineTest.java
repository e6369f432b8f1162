package com.efs.sdk.base.core.controller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.efs.sdk.base.EfsTestEnv;
import com.efs.sdk.base.core.util.FileUtils;
import com.efs.sdk.base.core.util.crypto.CipherUtil;
import com.efs.sdk.base.core.util.task.WorkerThreadHolder;
import com.efs.sdk.base.protocol.ILogProtocol;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Logs through ControllerCenter.send to a log server on 127.0.0.1. Each test uses its own log
 * type: the reporter's singletons outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public class LogPipelineTest {
    /**
     * Started per test by EfsTestEnv.startServer and stopped in tearDown; every test's uploads
     * reach it.
     */
    private HttpServer server;
    /** Each post's header values and body. */
    private final List<Object[]> posts = new CopyOnWriteArrayList<>();
    /**
     * Read on the server's thread and set by the test; false makes every POST answer 500, so
     * uploads fail and their files stay behind.
     */
    private volatile boolean answering = true;
    private GlobalEnvStruct env;
    /**
     * The reporter's worker looper is paused under Robolectric: its tasks run only when a test
     * idles it, so caching and counting happen where the test chooses.
     */
    private final ShadowLooper worker = shadowOf(WorkerThreadHolder.thread.getLooper());

    @Before
    public void setUp() throws Exception {
        server = EfsTestEnv.startServer(exchange -> {
            int code = 404; // config requests find no config
            if (exchange.getRequestMethod().equals("POST")) {
                // Header values are kept as one string so posted() can find the log type by
                // substring; the body is read in full before answering.
                posts.add(new Object[] {exchange.getRequestHeaders().values().toString(), exchange.getRequestBody().readAllBytes()});
                code = answering ? 200 : 500;
            }
            byte[] answer = "{\"code\":\"0\"}".getBytes(UTF_8);
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        env = EfsTestEnv.init();
        EfsTestEnv.waitForLock();
    }

    @After
    public void tearDown() {
        EfsTestEnv.stopServer(server);
    }

    private static ILogProtocol log(String type, int priority, byte[] body) {
        return new ILogProtocol() {
            public String getLogType() { return type; }
            public byte getLogProtocol() { return (byte) priority; }
            public int getBodyType() { return 0; }
            public byte[] generate() { return body; }
            public String getFilePath() { return null; }
        };
    }

    /** The bodies posted for this log type. */
    private List<byte[]> posted(String type) {
        List<byte[]> bodies = new CopyOnWriteArrayList<>();
        for (Object[] post : posts) {
            // A substring match, so one test's log type must not occur inside another's headers.
            if (((String) post[0]).contains(type)) {
                bodies.add((byte[]) post[1]);
            }
        }
        return bodies;
    }

    private static byte[] decryptAndGunzip(byte[] data) throws Exception {
        byte[] plain = CipherUtil.decrypt(data, EfsTestEnv.SECRET);
        return new GZIPInputStream(new ByteArrayInputStream(plain)).readAllBytes();
    }

    /**
     * Answers the first match, or the last when last is true, and -1 when there is none; for
     * "a\r\n\r\nb" and "\r\n\r\n" that is 1.
     */
    private static int indexOf(byte[] data, String marker, boolean last) {
        byte[] m = marker.getBytes(UTF_8);
        int found = -1;
        // i + m.length <= data.length keeps data[i + j] in range; without last the loop stops at
        // the first match.
        for (int i = 0; i + m.length <= data.length && (last || found < 0); i++) {
            int j = 0;
            while (j < m.length && data[i + j] == m[j]) j++;
            if (j == m.length) found = i;
        }
        return found;
    }

    private File[] files(boolean store) {
        return (store ? FileUtils.getStoreDir(env.mAppContext, env.mAppid) : FileUtils.getCacheDir(env.mAppContext, env.mAppid)).listFiles();
    }

    @Test
    public void logToSendNowIsCompressedEncryptedAndPosted() throws Exception {
        // Priority 2 sends at once; get() returns only after the post is recorded, so the assert
        // needs no wait.
        ControllerCenter.send(log("now-log", 2, "a log to send now".getBytes(UTF_8))).get();
        assertEquals(1, posted("now-log").size());
        assertEquals("a log to send now", new String(decryptAndGunzip(posted("now-log").get(0)), UTF_8));
    }

    @Test
    public void cachedLogIsStoredAndSentByTheSendersNextRound() throws Exception {
        answering = false;
        // With the server failing, the batched log must end up as a file rather than being lost.
        ControllerCenter.send(log("batch-log", 1, "a batched log".getBytes(UTF_8))).get();
        // Runs the queued caching task, which writes the cache file.
        worker.idle();
        assertEquals(1, files(false).length);

        worker.idleFor(Duration.ofSeconds(61)); // the cache file closes after a minute
        EfsTestEnv.waitFor(() -> posted("batch-log").size() >= 1);
        assertEquals(0, files(false).length);
        assertEquals(1, files(true).length); // the failed uploads leave it in the store

        answering = true;
        // Posts so far all failed; the first post once answering is back is at index failed.
        int failed = posted("batch-log").size();
        EfsTestEnv.waitFor(() -> {
            // Idling inside the poll moves the paused sender forward on each check.
            worker.idleFor(Duration.ofMinutes(11)); // the sender pauses after five failures
            return files(true).length == 0;
        });
        byte[] multipart = posted("batch-log").get(failed);
        // The payload lies between the part's blank line ("\r\n\r\n", skipped by + 4) and the
        // closing "\r\n--" boundary.
        byte[] stored = java.util.Arrays.copyOfRange(multipart, indexOf(multipart, "\r\n\r\n", false) + 4, indexOf(multipart, "\r\n--", true));
        // startsWith, as the stored file may hold more after this log.
        assertTrue(new String(decryptAndGunzip(stored), UTF_8).startsWith("a batched log"));
    }

    @Test
    public void typePastItsQuotaIsHeldBack() throws Exception {
        // Seed 1 keeps the bytes the same on every run; random bytes barely compress, so the two
        // logs are about 600 KB and 500 KB after gzip.
        Random random = new Random(1);
        byte[] first = new byte[600 * 1024];
        byte[] second = new byte[500 * 1024];
        random.nextBytes(first);
        random.nextBytes(second);
        ControllerCenter.send(log("big-log", 2, first)).get();
        worker.idle(); // the upload's count
        // Together the two logs pass the type's quota, so only the first is posted.
        ControllerCenter.send(log("big-log", 2, second)).get();
        assertEquals(1, posted("big-log").size());
        assertArrayEquals(first, decryptAndGunzip(posted("big-log").get(0)));
    }

    @Test
    public void lowDiskCachesNothing() throws Exception {
        // The arguments are block count, free blocks and available blocks: 1 << 20 blocks with a
        // single one free leaves no room, so nothing is cached.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1, 1);
        ControllerCenter.send(log("low-disk-log", 1, "a batched log".getBytes(UTF_8))).get();
        worker.idle();
        assertEquals(0, files(false).length);
    }
}
