package com.uc.crashsdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.ICrashClient;
import com.uc.crashsdk.export.VersionInfo;
import com.uc.crashsdk.transport.ConfigSync;
import com.uc.crashsdk.transport.CrashStatsManager;
import com.uc.crashsdk.transport.FileCodec;
import com.uc.crashsdk.transport.HandlerDispatcher;
import com.uc.crashsdk.transport.IoUtils;
import com.uc.crashsdk.transport.UploadCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The crash SDK started through its entry, as the host app's start does, against a server on
 * 127.0.0.1 (com.uc.crashsdk.server). Replies that the code must recognise carry the code's own
 * hidden texts, asked for from its own decode methods (Hidden).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // startup stats count once a process: stats before switch's 90 s
public class CrashApiTest {
    /**
     * The upload assertion looks for this id in the decrypted body.
     */
    private static final String APP_ID = "crash-test-app";
    /**
     * Request bodies in arrival order. poll with a timeout waits for the server thread.
     */
    private final BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
    /**
     * One status code is consumed per request; once the queue is empty, every answer is 200.
     */
    private final Queue<Integer> codes = new ConcurrentLinkedQueue<>();
    private final List<String> stats = new ArrayList<>();
    /**
     * Volatile because tests replace it while the server thread reads it.
     */
    private volatile byte[] reply = new byte[0];
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        ShadowProcess.setPid(4242);   // Robolectric's pid is 0, the value the state files hold before any run
        // Port 0 picks a free port, and the property points the SDK's requests at it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty(UploadCrypto.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        ReportConfig.setCrashClient(null);
        // Puts back the server address held in local.server.
        System.setProperty(UploadCrypto.SERVER_PROPERTY, System.getProperty("local.server"));
        server.stop(0);
    }

    /**
     * The body is recorded before replying, so a test can poll it once the response is out. A
     * queued code applies to this reply only.
     */
    private void answer(HttpExchange exchange) throws IOException {
        bodies.add(exchange.getRequestBody().readAllBytes());
        Integer code = codes.poll();
        byte[] answer = reply;
        exchange.sendResponseHeaders(code == null ? 200 : code, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /**
     * mAutoDetectLifeCycle lets the state test follow activities without calling the SDK. The flag
     * decides whether stat reporting is enabled.
     */
    private static void init(boolean stats) {
        CustomInfo info = new CustomInfo();
        info.mAppId = APP_ID;
        info.mAutoDetectLifeCycle = true;
        info.mEnableStatReport = stats;
        VersionInfo version = new VersionInfo();
        version.mVersion = "2.5.1";
        CrashApi.init(RuntimeEnvironment.getApplication(), info, version);
    }

    @Test
    public void initRefusesEqualFolderNames() throws Exception {
        CustomInfo info = new CustomInfo();
        info.mCrashLogsFolderName = info.mTagFilesFolderName;

        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> CrashApi.init(RuntimeEnvironment.getApplication(), info, new VersionInfo()));
        // The message is compared with the SDK's own decoded text, not with a literal.
        assertEquals(Hidden.call(CrashConfigManager.class, "decode", 85, 157, 471), error.getMessage());
    }

    @Test
    public void reportHandsTheCountersToTheClientTaggedWithTheProcessAndResetClearsThem() {
        init(false);
        ReportConfig.setCrashClient(new StatsClient());
        // Deleted so that only this test's counts are reported.
        new File(CrashStateManager.getCacheFilePath()).delete();
        CrashFileManager.addStat(100, 1);
        CrashFileManager.addStat(100, 1);

        // Two adds of key 100 are reported as one entry with count 2, and key 1000000 comes with
        // 0. The call returns 1 here and 0 once nothing is pending.
        assertEquals(1, CrashApi.reportCrashStats(true));
        String process = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(List.of(process + " 100 2", process + " 1000000 0"), stats);

        CrashFileManager.addStat(100, 1);
        // Reset also drops the add above, so the next report returns 0 and the client gets no new
        // entries.
        assertEquals(1, CrashApi.resetCrashStats(true));
        assertEquals(0, CrashApi.reportCrashStats(true));
        assertEquals(2, stats.size());
    }

    @Test
    public void stateFileFollowsTheActivitiesToForegroundAndBackground() {
        init(false);
        // Only the differences between the readings are asserted, not their contents.
        String started = CrashStateManager.readStateValue();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        String foreground = CrashStateManager.readStateValue();
        activity.pause().stop();
        String background = CrashStateManager.readStateValue();
        activity.start().resume();

        assertNotEquals(started, foreground);
        assertNotEquals(started, background);
        assertNotEquals(foreground, background);
        // After start and resume the state matches the first foreground reading again.
        assertEquals(foreground, CrashStateManager.readStateValue());
    }

    @Test
    public void statsAreUploadedEncryptedAndKeptUntilTheServerAcceptsThem() throws Exception {
        init(true);
        // The upload key is four 4-byte parts in this order. The switch test's IV uses the same
        // parts in another order.
        byte[] key = new byte[16];
        UploadCrypto.writeInt(key, 0, UploadCrypto.getMagicBytes());
        UploadCrypto.writeInt(key, 4, (byte[]) Hidden.call(CrashStatsManager.class, "getHeaderBytes"));
        UploadCrypto.writeInt(key, 8, AppConfig.getKeySeed());
        UploadCrypto.writeInt(key, 12, (byte[]) Hidden.call(ConfigSync.class, "getKeyBytes"));
        File statsFile = new File((String) Hidden.call(CrashStatsManager.class, "getStatsFilePath"));
        // The text the server sends after "ok " to mark the stats as accepted.
        String accepted = (String) Hidden.call(CrashStatsManager.class, "decode", 837, 846, 6693);
        CrashStatsManager.putCustomField("shop", "north");
        assertTrue(CrashStatsManager.enqueueLog("level", "boss", true, false));

        // Any other reply leaves the stats in the file, as checked two lines below.
        reply = "busy".getBytes();
        flushAndWait();
        String sent = decrypt(bodies.poll(10, SECONDS), key);
        assertTrue(sent, sent.contains(APP_ID) && sent.contains("level") && sent.contains("boss") && sent.contains("north"));
        assertTrue(IoUtils.readFileText(statsFile).contains("boss"));

        reply = ("ok " + accepted).getBytes();
        flushAndWait();
        assertTrue(decrypt(bodies.poll(10, SECONDS), key).contains("boss"));
        // An accepted upload empties the stats file.
        assertEquals("", IoUtils.readFileText(statsFile));

        // 70 s makes the startup upload due. The method order keeps this test before the switch
        // test's 90 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(70));
        String startup = decrypt(bodies.poll(10, SECONDS), key);
        assertTrue(startup, startup.contains(APP_ID) && startup.contains("2.5.1"));
    }

    @Test
    public void switchReplySetsTheCommandSessionAndUploadUrl() throws Exception {
        init(false);
        // Same four parts as the upload key, in another order.
        byte[] iv = new byte[16];
        UploadCrypto.writeInt(iv, 0, (byte[]) Hidden.call(CrashStatsManager.class, "getHeaderBytes"));
        UploadCrypto.writeInt(iv, 4, UploadCrypto.getMagicBytes());
        UploadCrypto.writeInt(iv, 8, (byte[]) Hidden.call(ConfigSync.class, "getKeyBytes"));
        UploadCrypto.writeInt(iv, 12, AppConfig.getKeySeed());
        String line = hidden(50, 51, 2240);
        String equals = hidden(51, 52, 5275);
        String prefix = hidden(52, 56, 7878);
        // The reply text is a header followed by three key = value lines. Each value starts with
        // the decoded prefix, as the assertions below expect.
        String text = hidden(21, 29, 9644) + hidden(29, 38, 5948) + line
                + hidden(56, 62, 531) + equals + prefix + "-command" + line
                + hidden(73, 80, 5071) + equals + prefix + "://127.0.0.1/session" + line
                + hidden(80, 89, 5653) + equals + prefix + "://127.0.0.1/upload" + line;
        // true encrypts with the IV above; decrypt passes false.
        reply = UploadCrypto.cipher(text.getBytes(), iv, true);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));

        await(() -> CrashState.command != null);
        assertEquals(prefix + "-command", CrashState.command);
        // The upload url goes to the record file and the session url to the status dir path. Both
        // are read back decoded.
        await(() -> (prefix + "://127.0.0.1/upload").equals(FileCodec.readDecodedFile(CrashStateManager.getRecordFilePath()).trim()));
        assertEquals(prefix + "://127.0.0.1/session", FileCodec.readDecodedFile(CrashStateManager.getStatusDirPath()).trim());
    }

    @Test
    public void uploadFilePostsTheFileAsMultipartAndTriesOnceMore() throws Exception {
        File log = File.createTempFile("crash", ".log");
        IoUtils.writeString(log, "stack of the crash");
        // The first request gets 500, so a true result needs the second try, and both bodies must
        // be equal.
        codes.add(500);
        reply = "stored".getBytes();

        // No init is needed here; the call uses the server property set in setUp.
        assertTrue(UploadCrypto.uploadFile(log, "crash.log", "http://127.0.0.1/upload"));

        String first = new String(bodies.poll(10, SECONDS));
        String second = new String(bodies.poll(10, SECONDS));
        assertTrue(first, first.contains("crash.log") && first.contains("stack of the crash"));
        assertEquals(first, second);
        log.delete();
    }

    /** Runs scheduleFlush's task and waits for it: the stats handler runs its tasks in order. */
    private static void flushAndWait() throws InterruptedException {
        CrashStatsManager.scheduleFlush();
        CountDownLatch done = new CountDownLatch(1);
        // Queued on handler 1 behind the flush task, so the latch opens only after the flush has
        // run.
        HandlerDispatcher.post(1, done::countDown);
        assertTrue(done.await(10, SECONDS));
    }

    /** The stats body: AES with the upload key over a 16-byte header holding the text's length. */
    private static String decrypt(byte[] body, byte[] key) throws Exception {
        byte[] plain = UploadCrypto.cipher(body, key, false);
        // The first 4 header bytes are a little-endian length: 0x05 0x01 0x00 0x00 gives 261. The
        // text starts at offset 16.
        int length = (plain[0] & 0xff) | (plain[1] & 0xff) << 8 | (plain[2] & 0xff) << 16 | (plain[3] & 0xff) << 24;
        return new String(plain, 16, length);
    }

    private static String hidden(int start, int end, int key) throws Exception {
        return (String) Hidden.call(ConfigSync.class, "decode", start, end, key);
    }

    /**
     * Polls every 50 ms, up to 200 times (about 10 s), then asserts once more so that a timeout
     * fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Records only the stats callbacks, as "process key count". onBeforeUploadLog returns the file
     * unchanged.
     */
    private class StatsClient implements ICrashClient {
        @Override
        public void onAddCrashStats(String processTag, int key, int count) {
            stats.add(processTag + " " + key + " " + count);
        }

        @Override
        public void onCrashRestarting(boolean restarting) {
        }

        @Override
        public String onGetCallbackInfo(String category, boolean isJavaCrash) {
            return null;
        }

        @Override
        public void onLogGenerated(File logFile, String logType) {
        }

        @Override
        public void onClientProcessLogGenerated(String processName, File logFile, String logType) {
        }

        @Override
        public File onBeforeUploadLog(File logFile) {
            return logFile;
        }
    }
}
