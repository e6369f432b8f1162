package com.ec.union.ecu.spg.tool;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetToolTest {
    private HttpServer server;
    private String base;
    private final List<String> received = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base reads it back after the server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = ("got:" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + ":" + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the callback has delivered a result. */
    private String awaitResult() throws InterruptedException {
        // Up to 500 passes of 10 ms, about 5 s. The request runs on another thread and its result
        // is posted to the main looper, so each pass idles it.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each call must deliver exactly one result.
        assertEquals(1, received.size());
        return received.remove(0);
    }

    private final NetTool.PostCallback callback = message -> {
        // Fails the test if the result is delivered on any thread but the main looper's.
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        received.add(message);
    };

    @Test
    public void postAndGetDeliverTheBodyOnTheMainLooperAndEmptyTextOnAnError() throws Exception {
        NetTool.postCommon(base + "/echo", "a=1", callback);
        assertEquals("got:a=1:POST", awaitResult());

        NetTool.get(base + "/echo", callback);
        // A GET carries no body, so the echo shows nothing between the colons.
        assertEquals("got::GET", awaitResult());

        NetTool.postCommon(base + "/missing", "a=1", callback);
        // An HTTP error status reaches the callback as an empty string, not an exception.
        assertEquals("", awaitResult());
    }
}
