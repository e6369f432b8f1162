package com.efs.sdk.base.core.util.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.efs.sdk.base.EfsTestEnv;
import com.efs.sdk.base.http.HttpResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The reporter's HTTP client against a server on 127.0.0.1, reached through its server setting. */
@RunWith(RobolectricTestRunner.class)
public class UrlConnectionHttpUtilTest {
    private HttpServer server;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        server = EfsTestEnv.startServer(exchange -> {
            // A missing X-Type header prints as "null"; a GET's empty body leaves the line ending
            // in a space.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Type")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] answer = "answer".getBytes(UTF_8);
            // /missing answers 404 so a failed request can be checked.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        EfsTestEnv.stopServer(server);
    }

    @Test
    public void getsAndPostsBytesAndFiles() throws Exception {
        UrlConnectionHttpUtil http = UrlConnectionHttpUtil.getInstance();
        HttpResponse got = http.get("https://logs.invalid/config?k=v", Collections.singletonMap("X-Type", "t1"));
        assertTrue(got.succ);
        assertEquals(200, got.getHttpCode());
        assertEquals("answer", got.data);
        // The reply keeps the URL as asked, not the local server's address.
        assertEquals("https://logs.invalid/config?k=v", got.getReqUrl());

        assertTrue(http.post("https://logs.invalid/up", Collections.singletonMap("X-Type", "t2"), "body".getBytes(UTF_8)).succ);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log.txt");
        Files.write(file.toPath(), "file content".getBytes(UTF_8));
        // The file goes up as a multipart body, so the check looks for its name and content rather
        // than the whole body.
        assertTrue(http.post("https://logs.invalid/file", null, file).succ);

        HttpResponse missing = http.post("https://logs.invalid/missing", null, "x".getBytes(UTF_8));
        assertFalse(missing.succ);
        // A 404 gives succ false and keeps the HTTP code.
        assertEquals(404, missing.getHttpCode());

        // Each call finishes before the next starts, so seen is in call order.
        assertEquals("GET /config?k=v t1 ", seen.get(0));
        assertEquals("POST /up t2 body", seen.get(1));
        assertTrue(seen.get(2), seen.get(2).startsWith("POST /file null "));
        assertTrue(seen.get(2), seen.get(2).contains("log.txt") && seen.get(2).contains("file content"));
    }
}
