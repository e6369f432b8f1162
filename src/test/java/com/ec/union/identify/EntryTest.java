/*
 * Starts the SDK through ECUnionSDK's application and activity hooks. It checks that the identify
 * plug-in sends nothing until the activity resumes, then sends its requests and shows two dialogs
 * on that activity. setUp starts an HTTP server on an ephemeral port, points li.xue.verify.server
 * at it, and clears the static state Robolectric keeps between tests. answer records each request
 * body and picks a reply by its content. The test pumps the main looper and the fake clock while
 * server threads answer, and tearDown exits the plug-in, dismisses dialogs and restores the
 * setting.
 */
package com.ec.union.identify;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.ec.union.ecu.pub.ECUnionSDK;
import com.identify.api.BbIdentifySdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The identify plug-in as the shipped settings configure it, started as GameApplication starts the
 * SDK layer, against a server on 127.0.0.1 (the li.xue.verify.server setting).
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    // the build's default, a closed port on this machine (pom: local.server)
    private static final String LOCAL_SERVER = System.getProperty("local.server");
    private HttpServer server;
    /**
     * Written on the server's pool threads and read on the test thread, hence the copy-on-write
     * list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool answers each exchange on its own thread, so replies go out while the test
        // thread waits in its loop.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("li.xue.verify.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Robolectric keeps static fields across tests while each test gets a new Application:
        // forget the entries and the activity that earlier tests' applications left.
        for (String map : new String[]{"attachedEntries", "successEntries", "failedEntries"}) {
            ((Map<?, ?>) field(ECAdEntryMgr.class, map).get(null)).clear();
        }
        field(Entry.class, "mActivity").set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        BbIdentifySdk.exit();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        field(Entry.class, "mActivity").set(null, null);
        // Restores the build's value for the tests that follow; the local.server property must be
        // set, since System.setProperty rejects a null value.
        System.setProperty("li.xue.verify.server", LOCAL_SERVER);
        server.stop(0);
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Verify config turns the check on; the check reply asks for the identity. */
    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        bodies.add(body);
        // A body containing the "appKey" field gets the config reply; any other body, such as the
        // check request that follows it, gets the state reply.
        String reply = body.contains("\"appKey\"") ? "{\"data\":{\"enableVerify\":true,\"refreshInterval\":3600}}"
                : "{\"data\":{\"state\":1,\"action\":{\"type\":1,\"extra\":\"Enter your identity\"}}}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void atStartThePluginWaitsForAResumedActivityAndRunsTheCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ECUnionSDK.attachBaseContext(app);
        ECUnionSDK.onApplicationCreate(app);
        // Application create alone must already register the entry as a success under its SDK
        // name.
        assertTrue(ECAdEntryMgr.hasSuccessEntry(new Entry().getSdkNm()));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        ECUnionSDK.onMainActivityCreate(controller.get());
        // Three seconds of looper time plus 200 ms of real time give any early request a chance to
        // arrive; with the activity only created, none may.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(200);
        assertTrue(bodies.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        controller.start().resume();
        long deadline = System.currentTimeMillis() + 15000;
        // Each pass sleeps 20 ms of real time, moves the fake clock 10 ms and runs due main-thread
        // work, until both requests and both dialogs are in or 15 s pass.
        while (bodies.size() < 2 || ShadowDialog.getShownDialogs().size() < 2) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first request is the config request and carries an empty appKey; the body itself
        // serves as the failure message.
        assertTrue(bodies.get(0), bodies.get(0).contains("\"appKey\":\"\""));
        // the loading dialog, then the input dialog, both on the resumed activity
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        Context host = input.getContext();
        // A dialog's context may wrap the activity in one or more ContextWrappers, so the loop
        // unwraps until it reaches an Activity or a context that is no wrapper.
        while (host instanceof ContextWrapper && !(host instanceof Activity)) {
            host = ((ContextWrapper) host).getBaseContext();
        }
        assertSame(controller.get(), host);
    }
}
