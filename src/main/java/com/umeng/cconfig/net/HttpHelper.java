/*
 * POSTs a text body over HTTPS and returns the response text. postWithRetry calls openConnection2,
 * which opens and configures the connection, writes the body and hands the connection back for
 * postWithRetry to read. Only exceptions lead to another attempt. The SERVER_PROPERTY and
 * NamedHostVerifier.HOST_PROPERTY system properties can point requests at another server and allow
 * its name.
 */
package com.umeng.cconfig.net;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Http请求
 */
public final class HttpHelper {
    /**
     * System property naming a server (host:port) that takes every request in place of the URL's
     * host, e.g. a test server on this machine. NamedHostVerifier still decides on its name.
     */
    public static final String SERVER_PROPERTY = "umeng.cconfig.server";

    /**
     * Returns the body text on HTTP 200. Any other status, or a null connection, returns null at
     * once with no retry. An exception waits 20 s and tries again, up to 3 attempts, so the worst
     * case adds two 20 s waits to the timeouts.
     */
    public static String postWithRetry(final String url, final String content) {
        final int maxTry = 3;
        for (int i = 0; i < maxTry; i++) {
            try {
                HttpsURLConnection conn = openConnection2(url, content);

                if (conn != null) {
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Reads char by char, in the platform default charset, until end of
                        // stream.
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());
                        StringBuffer strBuffer = new StringBuffer();
                        int readChar;
                        while ((readChar = in.read()) != -1) {
                            strBuffer.append((char) readChar);
                        }
                        String result = strBuffer.toString();
                        return result;
                    }
                }
            } catch (final Exception e) {
                // On the last attempt the exception falls through to return null.
                if (i != (maxTry - 1)) {
                    try {
                        // An interrupt only cuts the wait short, and the next attempt still runs.
                        Thread.sleep(20000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Shared by all connections and created on first use.
     */
    private static HostnameVerifier hostnameVerifier;

    /**
     * Returns null when the URL is malformed or does not open an HTTPS connection. Once the
     * connection exists, later failures still return it, so postWithRetry's read throws and counts
     * as a retryable exception.
     */
    private static HttpsURLConnection openConnection2(String url, String sendPayloadString) {
        HttpsURLConnection connection = null;
        try {
            URL requrl = new URL(url);
            String server = System.getProperty(SERVER_PROPERTY);
            if (server != null) {
                // Keeps the protocol and the original path and query but swaps in the given host
                // and port.
                requrl = new URL(requrl.getProtocol() + "://" + server + requrl.getFile());
            }
            connection = (HttpsURLConnection) requrl.openConnection();

            SSLContext context = SSLContext.getInstance(decode(0, 3, 2349));
            // Null managers make the context use the default key and trust managers.
            context.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(context.getSocketFactory());

            // Lazily create the shared host name verifier.
            if (hostnameVerifier == null) {
                hostnameVerifier = new NamedHostVerifier();
            }
            connection.setHostnameVerifier(hostnameVerifier);

            connection.setRequestMethod(decode(3, 7, 7997));
            // Connect and read each time out after 15 s.
            connection.setConnectTimeout(15000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(15000);
            connection.setRequestProperty(decode(7, 19, 7874), decode(19, 35, 9796));
            connection.connect();

            OutputStream out = connection.getOutputStream();
            // Body bytes are in the platform default charset.
            out.write(sendPayloadString.getBytes());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    private static short[] encoded = new short[] { 2425,
            2401, 2430, 8045, 8050, 8046, 8041, 7809, 7853, 7852, 7862, 7847, 7852, 7862, 7919, 7830, 7867, 7858, 7847,
            9765, 9780, 9780, 9768, 9773, 9767, 9765, 9776, 9773, 9771, 9770, 9835, 9774, 9783, 9771, 9770 };

    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
