package com.efs.sdk.base;

import static org.junit.Assert.assertTrue;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.controller.GlobalEnvStruct;
import com.efs.sdk.base.core.lock.FileLocker;
import com.efs.sdk.base.core.util.http.UrlConnectionHttpUtil;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** The reporter's settings as its caller would give them, and its server on 127.0.0.1, for the tests. */
public final class EfsTestEnv {
    public static final String APP_ID = "test-app";
    public static final String SECRET = "0123456789abcdef";
    public static final String UID = "user-1";

    /** Settings with an app whose files folder has room (Robolectric's file systems have none). */
    public static GlobalEnvStruct settings() {
        // 1 << 20 (1,048,576) total, free and available blocks, so a free-space check on the files
        // folder passes.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        GlobalEnvStruct env = new GlobalEnvStruct();
        env.mAppContext = RuntimeEnvironment.getApplication();
        env.mAppid = APP_ID;
        env.mSecret = SECRET;
        env.mUid = UID;
        return env;
    }

    public static GlobalEnvStruct init() {
        GlobalEnvStruct env = settings();
        ControllerCenter.init(env);
        return env;
    }

    /** Starts a server on 127.0.0.1 and points the reporter's requests at it. */
    public static HttpServer startServer(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        // Set only after start, once the real port is known.
        System.setProperty(UrlConnectionHttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Stops it and points the requests back at the build's closed port. */
    public static void stopServer(HttpServer server) {
        // The build must set local.server: System.setProperty rejects a null value.
        System.setProperty(UrlConnectionHttpUtil.SERVER_PROPERTY, System.getProperty("local.server"));
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Waits until the process holds the reporter's file lock that init started: the held lock is
     * read without making the locker, as a first isLocked() would.
     */
    public static void waitForLock() throws Exception {
        // fileLock is a private static field, read with get(null) so Holder.getInstance() is not
        // called before the lock exists.
        Field held = FileLocker.class.getDeclaredField("fileLock");
        held.setAccessible(true);
        waitFor(() -> {
            try {
                return held.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Asked only once the lock exists, so this call does not make the locker.
        waitFor(() -> FileLocker.Holder.getInstance().isLocked());
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 s; past that the assertion fails the test instead of
        // looping forever.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
