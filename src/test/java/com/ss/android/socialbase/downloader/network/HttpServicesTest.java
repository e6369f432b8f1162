/*
 * Runs the OkHttp download service, DownloadConfig's HEAD connection, and the ConnectionPool and
 * ConnectionWorker pre-fetch against a JDK HttpServer on a free local port. The server serves the
 * same 1000-byte body for every path, honours a Range start, and counts each HEAD it answers in
 * `heads`. Tests read that counter to prove whether a request reached the server or was answered
 * from a pre-made connection.
 */
package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.impls.OkHttpDownloadService;
import com.ss.android.socialbase.downloader.model.ResponseInfo;
import com.ss.android.socialbase.downloader.network.cache.CachedConnection;
import com.ss.android.socialbase.downloader.network.cache.ConnectionPool;
import com.ss.android.socialbase.downloader.network.cache.ConnectionWorker;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The OkHttp services and the pre-made HEAD connections against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpServicesTest {
    /**
     * Byte i holds (byte) i, so values wrap after 255 and any slice can be compared with
     * Arrays.copyOfRange.
     */
    private final byte[] body = new byte[1000];
    /**
     * Incremented only by HEAD requests; GETs never change it.
     */
    private final AtomicInteger heads = new AtomicInteger();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the start of a "bytes=N-" header: for "bytes=600-", substring(6, 9) gives 600.
            // Any range end is ignored, so every answer runs to byte 999.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            exchange.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
            exchange.getResponseHeaders().add("Cache-Control", "max-age=60");
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // Only a start past 0 gets Content-Range and a 206; a missing header or "bytes=0-"
            // gets a plain 200 with the whole body.
            if (from > 0) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-999/1000");
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (head) {
                heads.incrementAndGet();
                // A HEAD sends no body, so its Content-Length is set by hand; the -1 passed to
                // sendResponseHeaders below marks the response as bodiless.
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length - from));
            }
            // A GET's length is what remains from `from`, for example 400 bytes for from 600,
            // matching the slice written next.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : body.length - from);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, from, body.length - from);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once; the failed pre-fetch test has already stopped it.
        server.stop(0);
    }

    /** A ranged GET answers 206 with the range's bytes and headers; a HEAD answers status and headers. */
    @Test
    public void getAndHeadReturnStatusHeadersAndBody() throws Exception {
        // The server's 206 with 400 bytes shows that these headers asked for bytes=600-.
        HttpConnection get = new OkHttpDownloadService().downloadWithConnection(1, base + "/f.bin",
                DownloadUtils.buildRequestHeaders(null, null, 600, 0));
        ResponseInfo response = new ResponseInfo(base + "/f.bin", get);
        assertEquals(206, response.responseCode);
        assertTrue(response.isRangeAccepted());
        assertTrue(response.isSupportPartial());
        // Total length 1000 comes from the Content-Range total, content length 400 from the bytes
        // sent.
        assertEquals(1000, response.getTotalLength());
        assertEquals(400, response.getContentLength());
        assertEquals("\"v1\"", response.getEtag());
        assertEquals("Mon, 01 Jan 2024 00:00:00 GMT", response.getLastModified());
        assertEquals("application/octet-stream", response.getContentType());
        assertEquals(60, response.getMaxAge());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = get.getInputStream()) {
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) != -1; ) {
                read.write(buffer, 0, n);
            }
        }
        // Ends the connection only after the body has been read to its end.
        get.end();
        assertArrayEquals(Arrays.copyOfRange(body, 600, 1000), read.toByteArray());

        HttpResponseHead head = DownloadConfig.createHeadConnection(base + "/f.bin", null);
        assertEquals(200, head.getResponseCode());
        assertEquals("1000", head.getResponseHeaderField("Content-Length"));
        // Exactly one HEAD: the ranged GET above is not counted, so only createHeadConnection
        // reached the server as a HEAD.
        assertEquals(1, heads.get());
    }

    /** A pre-fetched HEAD is handed once to a request for its url with the same headers, and to no other. */
    @Test
    public void aPreMadeHeadConnectionGoesToTheFirstRequestForItsUrl() throws Exception {
        String url = base + "/pre.bin";
        assertNotNull(prefetchHeaders(url));
        assertTrue(ConnectionPool.getInstance().hasConnection(url));

        ConnectionPool pool = ConnectionPool.getInstance();
        // A different url gets nothing from the pool, and the pooled connection stays for the
        // right one.
        assertNull(pool.takeConnection(base + "/other.bin", DownloadUtils.buildRequestHeaders(null, null, 0, 0)));
        CachedConnection taken = pool.takeConnection(url, DownloadUtils.buildRequestHeaders(null, null, 0, 0));
        assertNotNull(taken);
        assertEquals(200, taken.getResponseCode());
        assertEquals("bytes", taken.getResponseHeaderField("Accept-Ranges"));
        // Taking removes the entry, so a second take for the same url answers null.
        assertFalse(pool.hasConnection(url));
        assertNull(pool.takeConnection(url, DownloadUtils.buildRequestHeaders(null, null, 0, 0)));
        // Still one HEAD: the taken connection answered from the pre-fetch without sending a new
        // request.
        assertEquals(1, heads.get());
    }

    /** A HEAD that cannot connect still answers the caller, with no headers. */
    @Test
    public void aFailedPreFetchAnswersWithNoHeaders() throws Exception {
        String url = base + "/gone.bin";
        // With the server stopped, the HEAD cannot connect; the callback must still run, with null
        // headers.
        server.stop(0);
        assertNull(prefetchHeaders(url));
    }

    /** Pre-fetches the url's HEAD and answers the headers its callback got. */
    private static Map<String, String> prefetchHeaders(String url) throws InterruptedException {
        // The callback may run on another thread, so the headers pass through an AtomicReference
        // and the latch signals that it ran.
        CountDownLatch fetched = new CountDownLatch(1);
        AtomicReference<Map<String, String>> headers = new AtomicReference<>();
        ConnectionWorker.fetchHeaders(url, h -> {
            headers.set(h);
            fetched.countDown();
        });
        // Fails if the callback has not run within 10 seconds; otherwise answers whatever it was
        // given, null included.
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        return headers.get();
    }
}
