/*
 * Checks that HttpsClient returns a response body only for a host listed in
 * HostVerifier.HOSTS_PROPERTY whose certificate also names it. Before each test, the JDK's keytool
 * makes a fresh RSA key for 127.0.0.1. That key goes into the server's TLS context and is also set
 * as the JVM trust store. An HTTPS server on an ephemeral port then echoes each request's method
 * and body. After each test the server stops and all three system properties are cleared, so no
 * test inherits another's host list or trust store.
 */
package com.bytedance.sdk.openadsdk.api.plugin.net;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HttpsClientTest {
    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * A new folder per test, so each test signs with its own key and the keystore file is removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpsServer server;
    private String baseUrl;
    private String localhostUrl;

    @Before
    public void startServer() throws Exception {
        // A self-signed certificate named for 127.0.0.1 alone: a connection to localhost fails the
        // name check, which leaves it to HostVerifier.
        File keyStoreFile = new File(folder.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test-server",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
        // Reading the merged output before waitFor keeps keytool from blocking on a full pipe; a
        // nonzero exit then fails the setup at once.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The server needs only its own key; the null trust managers and random source take the
        // defaults.
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        // the client's default trust store is this certificate
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            // Every path gets the echo body, but only /echo gets 200; for example POST "ping" to
            // /echo returns "POST ping", while /missing answers 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
        localhostUrl = "https://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty(HostVerifier.HOSTS_PROPERTY);
    }

    @Test
    public void postsToAndReadsFromAnAllowedHost() {
        System.setProperty(HostVerifier.HOSTS_PROPERTY, "localhost,127.0.0.1");

        assertEquals("POST ping", HttpsClient.getInstance().sendRequest(true, baseUrl + "/echo",
                "ping".getBytes(StandardCharsets.UTF_8)));
        // The 404 from /missing comes back as null, not as the echoed body.
        assertNull(HttpsClient.getInstance().sendRequest(false, baseUrl + "/missing", null));
    }

    @Test
    public void hostNotNamedIsRefused() {
        // stopServer cleared HOSTS_PROPERTY, so here no host is listed at all.
        assertNull(HttpsClient.getInstance().sendRequest(false, localhostUrl + "/echo", null));
    }

    @Test
    public void namedHostWhoseCertificateNamesAnotherIsRefused() {
        System.setProperty(HostVerifier.HOSTS_PROPERTY, "localhost");

        assertNull(HttpsClient.getInstance().sendRequest(false, localhostUrl + "/echo", null));
    }
}
