/*
 * Starts one HTTPS server for the whole class with a key pair made on the spot, points the client
 * at it through system properties, and checks what UMRemoteConfig posts and keeps. The handler
 * records each request body in bodies and answers with the next status queued in codes, 200 when
 * none is queued, always with the ANSWER body. Tests read bodies with a timed poll, so a request
 * that never arrives fails the test instead of hanging it.
 */
package com.umeng.cconfig;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.umeng.cconfig.database.DatabaseManager;
import com.umeng.cconfig.database.DatabaseManagerTest;
import com.umeng.cconfig.database.PreferenceUtils;
import com.umeng.cconfig.model.ActivityWatcher;
import com.umeng.cconfig.model.DeviceInfo;
import com.umeng.cconfig.model.EnvelopeBuilder;
import com.umeng.cconfig.model.EnvelopeInfo;
import com.umeng.cconfig.net.HttpHelper;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs the client against an HTTPS server on this machine. Its certificate, made here, names
 * 127.0.0.1, as NamedHostVerifier asks of a host it allows by name (127.0.0.1 through its
 * setting), so the connection's name check passes. The JDK's own TLS runs both ends: it trusts
 * the store that the javax.net.ssl settings name.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UMRemoteConfigTest {
    private static final String PASSWORD = "test-pass";
    private static final String ANSWER = "{\"greeting\":\"hello\"}";
    /**
     * Static because the handler lambda made in the static startServer outlives each test
     * instance; the blocking queue lets a test wait up to 10 seconds for the next post.
     */
    private static final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    /**
     * Statuses to answer with, one per request in order; the handler uses 200 once the queue is
     * empty.
     */
    private static final Queue<Integer> codes = new ConcurrentLinkedQueue<>();
    private static File keyStore;
    private static HttpsServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // createTempFile only reserves a unique path; the file is deleted so keytool writes a new
        // store there instead of finding an empty file.
        keyStore = File.createTempFile("cconfig", ".p12");
        keyStore.delete();
        // Uses the keytool of the running JDK; -validity 1 makes a certificate valid for one day,
        // which is enough for a single run.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keyalg", "RSA", "-alias", "server", "-dname", "CN=cconfig test",
                "-ext", "san=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD).inheritIO().start();
        // A nonzero exit means no keystore, so the class fails here instead of at the first
        // handshake.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are passed: the server presents its own key, and null takes the JDK
        // defaults for trust managers and randomness.
        ssl.init(factory.getKeyManagers(), null, null);
        // Port 0 picks a free port, which setUp reads back through getAddress.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // poll returns null once the queue is empty, which gives a 200.
            Integer code = codes.poll();
            byte[] answer = ANSWER.getBytes(UTF_8);
            exchange.sendResponseHeaders(code == null ? 200 : code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        keyStore.delete();
    }

    @Before
    public void setUp() throws Exception {
        // Set in every setUp because tearDown clears them after each test.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Sends the client's requests to this server's host and port.
        System.setProperty(HttpHelper.SERVER_PROPERTY, "127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("umeng.cconfig.host", "127.0.0.1");
        context = RuntimeEnvironment.getApplication();
        DatabaseManagerTest.useFreshDatabase(context);
        // The fetch test expects this appkey and channel in the posted body.
        UMConfigure.init(context, "appkey-1", "channel-1", UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    @After
    public void tearDown() {
        // Clears every property that setUp set, so later test classes do not see this server or
        // trust store.
        for (String key : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
                "javax.net.ssl.trustStoreType", HttpHelper.SERVER_PROPERTY, "umeng.cconfig.host"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void fetchConfigPostsDeviceInfoAndKeepsTheAnswerAsLatestRecord() throws Exception {
        UMRemoteConfig.getInstance().fetchConfig(context);

        // The posted body is the device info as JSON and must arrive within 10 seconds.
        JSONObject posted = new JSONObject(bodies.poll(10, SECONDS));
        assertEquals("appkey-1", posted.getString(DeviceInfo.appkeyKey));
        assertEquals("channel-1", posted.getString(DeviceInfo.channelKey));
        // The answer is stored after the request completes, not during fetchConfig, so the test
        // polls until getConfig returns something.
        await(() -> UMRemoteConfig.getInstance().getConfig(context) != null);
        assertEquals(ANSWER, UMRemoteConfig.getInstance().getConfig(context));
        // The config is also kept in preferences, keyed by the latest record's address.
        String latest = DatabaseManager.getInstance(context).getLatestRecord().address;
        assertEquals(ANSWER, PreferenceUtils.getPreferences(context).getString(latest, null));
    }

    @Test
    public void failedEventSendIsSentAgainWithTheNextEvent() throws Exception {
        // Only the first request gets 500; later ones get 200.
        codes.add(500);
        UMRemoteConfig.getInstance().sendEvent(context, event("first"));
        assertEquals(1, new JSONArray(bodies.poll(10, SECONDS)).length());
        // Waits until some preference value is non-empty, which the test takes as the failed event
        // having been saved.
        await(() -> PreferenceUtils.getPreferences(context).getAll().values().stream()
                .anyMatch(value -> !"".equals(value)));

        UMRemoteConfig.getInstance().sendEvent(context, event("second"));

        // The second post carries both events, newest first: second at index 0, first at index 1.
        JSONArray posted = new JSONArray(bodies.poll(10, SECONDS));
        assertEquals(2, posted.length());
        assertEquals("second", posted.getJSONObject(0).getString(EnvelopeInfo.sourceKey));
        assertEquals("first", posted.getJSONObject(1).getString(EnvelopeInfo.sourceKey));
        // After the successful post a new envelope holds only its own event, so the saved one was
        // cleared.
        assertEquals(1, EnvelopeBuilder.buildEnvelope(event("third"), context).length());
    }

    private static ActivityWatcher event(String label) {
        ActivityWatcher event = new ActivityWatcher();
        event.type = "1";
        event.subtype = "2";
        event.label = label;
        event.detail = "detail";
        return event;
    }

    /**
     * Polls every 50 ms for up to 200 rounds, about 10 seconds, then asserts once more, so a
     * condition that never holds fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
