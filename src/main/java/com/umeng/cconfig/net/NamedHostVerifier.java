/*
 * Accepts a TLS host name only if it is non-empty and equals, ignoring case, one of two built-in
 * names or the HOST_PROPERTY value. It then returns the platform default verifier's result, so the
 * certificate must match that name too.
 */
package com.umeng.cconfig.net;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HttpHelper类中的主机名验证
 */
final class NamedHostVerifier implements HostnameVerifier {
    /** System property naming one more host to allow, e.g. a test server on this machine. */
    static final String HOST_PROPERTY = "umeng.cconfig.host";

    @Override
    public final boolean verify(final String hostName, final SSLSession session) {
        if (!TextUtils.isEmpty(hostName)) {
            if (decode(0, 13, -29549).equalsIgnoreCase(hostName)
                    || decode(13, 28, -21413).equalsIgnoreCase(hostName)
                    || hostName.equalsIgnoreCase(System.getProperty(HOST_PROPERTY))) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
            }
        }
        return false;
    }
    private static short[] encoded = new short[] { -29466,
            -29456, -29456, -29507, -29466, -29442, -29450, -29443, -29452, -29507, -29456, -29444, -29442, -21461, -21464,
            -21449, -21452, -21444, -21387, -21458, -21450, -21442, -21451, -21444, -21387, -21448, -21452, -21450 };

    /**
     * The XOR runs on int values and the cast to char keeps the low 16 bits, so negative keys and
     * entries still yield normal chars.
     */
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
