package com.efs.sdk.base.core.config.refresh;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.efs.sdk.base.EfsTestEnv;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.controller.GlobalEnvStruct;
import com.efs.sdk.base.core.util.task.WorkerThreadHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote config refresh against a config server on 127.0.0.1. The reply's fields are the
 * names the parser asks for: cver (the config's version), config.common (its values).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRefreshTest {
    private HttpServer server;
    /**
     * The handler runs on the server's thread while the test reads on its own, hence the
     * thread-safe list and the volatile reply.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private volatile String reply;

    @Before
    public void startServer() throws Exception {
        server = EfsTestEnv.startServer(exchange -> {
            if (exchange.getRequestMethod().equals("GET")) { // the log sender may post what earlier tests left
                queries.add("GET " + exchange.getRequestURI().getRawQuery());
            }
            // reply must be set before the first request; a null reply throws here.
            byte[] answer = reply.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        EfsTestEnv.stopServer(server);
    }

    private static String config(int version, String value) {
        return "{\"code\":\"0\",\"cver\":" + version + ",\"config\":{\"common\":{\"k\":\"" + value + "\"}}}";
    }

    @Test
    public void refreshAfterInitAppliesPersistsAndNotifiesANewerConfig() throws Exception {
        ConfigRefreshManager manager = ConfigRefreshManager.getInstance();
        // One above whatever version is in force, so the fetched config counts as newer whatever
        // earlier tests left.
        int version = manager.configData.priority + 1;
        reply = config(version, "v1");
        List<String> changes = new CopyOnWriteArrayList<>();
        GlobalEnvStruct env = EfsTestEnv.settings();
        // Registered before init so the first refresh reaches these listeners.
        env.getCallback(1).add(pair -> changes.add("value " + pair.first.obj));
        env.getEfsReporterObservers().add(() -> changes.add("observer"));
        manager.callbackKeys.put(config -> changes.add("keys " + config), new String[] {"k"});

        ControllerCenter.init(env);
        EfsTestEnv.waitForLock();
        // Advances the worker's looper a minute so its delayed refresh runs now.
        shadowOf(WorkerThreadHolder.thread.getLooper()).idleFor(Duration.ofMinutes(1));
        // The value and observer changes come on the worker; the keys callback comes only after
        // the main looper runs.
        EfsTestEnv.waitFor(() -> changes.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();

        String query = queries.get(0);
        // The query has one parameter; its decoded value carries the app id between "=" and "&".
        assertTrue(query, !query.contains("&"));
        assertTrue(query, URLDecoder.decode(query.split("=", 2)[1], "UTF-8").contains("=" + EfsTestEnv.APP_ID + "&"));
        assertEquals(version, manager.configData.priority);
        assertEquals("v1", manager.getConfigMap().get("k"));
        assertEquals("[value {\"k\":\"v1\"}, observer, keys {k=v1}]", changes.toString());
        Field store = ConfigRefreshManager.class.getDeclaredField("prefsStore");
        store.setAccessible(true);
        Map<String, ?> saved = ((ConfigPrefsStore) store.get(manager)).prefs.getAll();
        assertTrue(saved.toString(), saved.containsValue(version) && saved.containsValue("v1"));

        // a config of the same version is fetched but not put in force
        reply = config(version, "v2");
        // Asks for version + 1, but the server answers with version, which is not newer than the
        // one in force.
        manager.refreshIfNewer(version + 1);
        EfsTestEnv.waitFor(() -> queries.size() == 2);
        shadowOf(WorkerThreadHolder.thread.getLooper()).idle();
        assertEquals("v1", manager.getConfigMap().get("k"));
        // Still three: the same-version config notifies no one.
        assertEquals(3, changes.size());
    }

    @Test
    public void retryCodeIsTriedThreeTimes() throws Exception {
        // Code 1000 makes the refresh retry; it is asked three times and then stops.
        reply = "{\"code\":\"1000\"}";
        ConfigRefreshManager manager = ConfigRefreshManager.getInstance();
        EfsTestEnv.init();
        EfsTestEnv.waitForLock();
        manager.refreshIfNewer(manager.configData.priority + 1);
        EfsTestEnv.waitFor(() -> queries.size() == 3);
        shadowOf(WorkerThreadHolder.thread.getLooper()).idle();
        // The pause shows that no fourth request follows the third.
        Thread.sleep(200);
        assertEquals(3, queries.size());
    }
}
