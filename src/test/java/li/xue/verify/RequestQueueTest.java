/*
 * Checks the identity request queue end to end against a real HTTP server bound to a free port on
 * 127.0.0.1. startServer points HttpDispatcher.SERVER_PROPERTY at that port before each test, and
 * stopServer puts the build's default back. The handlers that answer registers per path then
 * receive requests built for identify.invalid. send makes both callbacks of a request funnel into
 * done, and awaitResult pumps the main looper until done has stored a value. The seen and bodies
 * lists let a test inspect every exchange the server took, retries included.
 */
package li.xue.verify;

import android.os.Looper;

import com.identify.bb.http.toolbox.RequestQueueHolder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The identity request queue against a server on 127.0.0.1, reached through li.xue.verify.server. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    // the build's default, a closed port on this machine (pom: local.server)
    private static final String LOCAL_SERVER = System.getProperty("local.server");
    /**
     * Created anew for each test; stopping it inside a test, as the error test does, makes later
     * sends fail with a refused connection.
     */
    private HttpServer server;
    /**
     * Every exchange a handler accepted, in arrival order, written from server pool threads under
     * its own lock; its size counts attempts, retries included.
     */
    private final List<HttpExchange> seen = new ArrayList<>();
    /**
     * Request bodies at the same indexes as seen, read inside the handler before the delay and the
     * reply.
     */
    private final List<String> bodies = new ArrayList<>();
    /**
     * Value handed to either callback; null means no callback has run yet, which is why the second
     * half of the error test clears it.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<Thread> resultThread = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below with getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool rather than the server's single default dispatcher thread, so a handler sleeping
        // in the slow test does not hold back the retry's exchange.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Requests reach this server only through the property, so it must be set before a test
        // adds anything to the queue.
        System.setProperty(HttpDispatcher.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Restores the build default, a closed port, so a request still queued after this test
        // cannot reach the next test's server.
        System.setProperty(HttpDispatcher.SERVER_PROPERTY, LOCAL_SERVER);
        // Delay 0 closes at once; handlers still sleeping then fail to write, and the catch below
        // swallows that.
        server.stop(0);
    }

    /** Answers path with status and body after waiting delayMs. */
    private void answer(String path, int status, String body, long delayMs) {
        // Recording happens before the delay, so an attempt the client has already abandoned is
        // still counted.
        server.createContext(path, exchange -> {
            synchronized (seen) {
                seen.add(exchange);
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            try {
                Thread.sleep(delayMs);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The declared length is the UTF-8 byte count, not the string's char count.
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } catch (Exception ignored) {
                // the client gave up (timeout)
            }
        });
    }

    private HeaderJsonRequest send(String path, JSONObject body) {
        // Method 1 is what the first test asserts arrives as POST; both callbacks go to done, so a
        // test reads whichever one fired.
        return new HeaderJsonRequest(1, "https://identify.invalid" + path, body,
                (ResultCallback<JSONObject>) response -> done(response), error -> done(error));
    }

    private void done(Object value) {
        // The thread is stored before the value because awaitResult stops as soon as result is
        // non-null and then reads resultThread; the reverse order could let it read a missing
        // thread.
        resultThread.set(Thread.currentThread());
        result.set(value);
    }

    /** Runs the main looper until a callback has run. */
    private Object awaitResult() throws InterruptedException {
        // A 15 s cap covers the slow test's two timed-out attempts, about 300 + 600 ms, with room
        // to spare.
        long deadline = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Callbacks are posted to the main looper, which Robolectric does not run on its own;
            // idle runs what is queued so that done can fire.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), resultThread.get());
        return result.get();
    }

    @Test
    public void jsonPostReachesTheServerAndItsReplyTheResultCallback() throws Exception {
        answer("/check", 200, "{\"data\":{\"ret\":0,\"age\":20}}", 0);
        HeaderJsonRequest request = send("/check", new JSONObject().put("name", "n"));
        RequestQueueHolder.getQueue(RuntimeEnvironment.getApplication()).add(request);

        Object reply = awaitResult();
        // The reply is the JSON the handler wrote, parsed, with 20 taken from data.age.
        assertEquals(20, ((JSONObject) reply).getJSONObject("data").getInt("age"));
        HttpExchange exchange = seen.get(0);
        assertEquals("POST", exchange.getRequestMethod());
        assertEquals("{\"name\":\"n\"}", bodies.get(0));
        // Whatever the two extra headers are, each must reach the server with the same value.
        assertEquals(2, request.getExtraHeaders().size());
        for (Map.Entry<String, String> header : request.getExtraHeaders().entrySet()) {
            assertEquals(header.getValue(), exchange.getRequestHeaders().getFirst(header.getKey()));
        }
        // startsWith allows a charset parameter after the media type.
        assertTrue(exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/json"));
    }

    @Test
    public void serverErrorAndNetworkFailureReachTheErrorCallback() throws Exception {
        answer("/error", 500, "{}", 0);
        RequestQueueHolder.getQueue(RuntimeEnvironment.getApplication()).add(send("/error", new JSONObject()));
        ServerException serverError = (ServerException) awaitResult();
        // A 500 still carries a response, which the error keeps for the caller.
        assertNotNull(serverError.networkResponse);

        result.set(null);
        // With the server stopped the port refuses connections, which gives a network failure
        // instead of an HTTP status.
        server.stop(0);
        RequestQueueHolder.getQueue(RuntimeEnvironment.getApplication()).add(send("/error", new JSONObject()));
        // Classes are compared exactly, so a subclass of NetworkException would not pass.
        assertEquals(NetworkException.class, awaitResult().getClass());
    }

    @Test
    public void timedOutRequestIsRetriedAsThePolicySaysThenFails() throws Exception {
        answer("/slow", 200, "{}", 2000);
        HeaderJsonRequest request = send("/slow", new JSONObject());
        // A 300 ms first timeout, one retry, and a backoff multiplier of 1, so each retry adds the
        // current timeout to itself.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(300, 1, 1f);
        ((Request<?>) request).retryPolicy = policy;
        RequestQueueHolder.getQueue(RuntimeEnvironment.getApplication()).add(request);

        assertEquals(NetworkException.class, awaitResult().getClass());
        // Two exchanges, the first attempt and its one retry, each recorded before its 2000 ms
        // delay outlasts the client's timeout.
        assertEquals(2, seen.size());
        // 300 ms, then 600 ms for the retry; the failing retry() doubles it once more.
        assertEquals(1200, policy.getCurrentTimeout());
    }
}
