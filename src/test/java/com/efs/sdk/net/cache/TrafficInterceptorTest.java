/*
 * Sends real HttpURLConnection requests to a local server and feeds each step to
 * TrafficInterceptor. It then checks the NetRecord that NetStatManager keeps for the request id.
 * /plain drains the request body, waits 50 ms and answers 201 with TEXT. /gzip answers with 50
 * copies of TEXT, gzip-compressed. fetch makes its calls in a fixed order: id first, then request
 * start, body, response code and finally the wrapped stream.
 */
package com.efs.sdk.net.cache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.efs.sdk.net.stat.NetRecord;
import com.efs.sdk.net.stat.NetStatManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/** One HttpURLConnection request fed to TrafficInterceptor as the README's hook does it. */
@RunWith(RobolectricTestRunner.class)
public class TrafficInterceptorTest {
    /**
     * Plain ASCII of 14 chars, so its length equals its byte count, which the /plain handler sends
     * as the content length.
     */
    private static final String TEXT = "hello traffic\n";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", exchange -> {
            exchange.getRequestBody().readAllBytes();
            try {
                // Sets the 50 ms lower bound that requestLeavesARecord asserts on the recorded
                // duration.
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(201, TEXT.length());
            exchange.getResponseBody().write(TEXT.getBytes(UTF_8));
            exchange.close();
        });
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so zipped.size() afterwards is the full
            // compressed length.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(TEXT.repeat(50).getBytes(UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The README's hook: one request, its record, and what the caller reads from the stream given back. */
    private static Object[] fetch(String address, byte[] body) throws Exception {
        Interceptor hook = TrafficInterceptor.getInstance();
        String id = hook.nextId();
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        hook.onRequestStart(new Interceptor.RequestEvent() {
            public String requestId() { return id; }
            public String host() { return c.getURL().getHost(); }
            public String path() { return c.getURL().getPath(); }
            public byte[] body() { return body; }
        });
        // Read right after onRequestStart and before any byte is written, so this size comes from
        // the body handed over in the event.
        long requestSize = NetStatManager.getInstance().getRecord(id).size;
        if (body != null) {
            // setDoOutput makes HttpURLConnection send a POST; without a body the request stays a
            // GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        hook.onHeaderReceived(new Interceptor.ResponseEvent() {
            public String requestId() { return id; }
            public int code() { return code; }
        });
        InputStream in = hook.interceptStream(id, c.getContentType(), c.getContentEncoding(), c.getInputStream());
        // Array elements are evaluated left to right, so the record is looked up before the
        // returned stream is read to its end.
        return new Object[] {NetStatManager.getInstance().getRecord(id), in.readAllBytes(), requestSize};
    }

    @Test
    public void requestLeavesARecord() throws Exception {
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/plain";
        Object[] result = fetch(address, new byte[20000]);
        NetRecord record = (NetRecord) result[0];
        // result[2] holds a boxed Long, so the expected value needs the L suffix to compare equal
        // as an object.
        assertEquals(20000L, result[2]);
        assertEquals("127.0.0.1", record.host);
        assertEquals("/plain", record.path);
        assertEquals(201, record.code);
        assertEquals(TEXT.length(), record.size);
        assertTrue(String.valueOf(record.duration), record.duration >= 50 && record.duration < 10000);
        assertEquals(TEXT, new String((byte[]) result[1], UTF_8));
    }

    @Test
    public void textResponseWithoutStreamGivesNoStream() {
        Interceptor hook = TrafficInterceptor.getInstance();
        String id = hook.nextId();
        // A null stream gives back null and leaves the record's size at 0.
        assertNull(hook.interceptStream(id, "text/plain", null, null));
        assertEquals(0, NetStatManager.getInstance().getRecord(id).size);
    }

    @Test
    public void gzipBodyIsMeasuredDecoded() throws Exception {
        Object[] result = fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/gzip", null);
        // 700 bytes, 14 × 50: the decoded length rather than the compressed length sent over the
        // wire.
        assertEquals(TEXT.length() * 50, ((NetRecord) result[0]).size);
    }
}
