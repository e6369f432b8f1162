package com.ec.ke.shen;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP for Ut.httpGet/httpPost; run it off the main thread.
 */
public class AdLoader {
    public static OperationResult requestAd(Context context, String url) {
        return request(url, null);
    }

    public static OperationResult requestAdWithSecondaryDefaults(Context context, String url, String params) {
        return request(url, params == null ? "" : params);
    }

    /**
     * GET when body is null, else POST of the body.
     */
    private static OperationResult request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read time out at 10 s each; a stalled server ends in the -1 result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // The body is written before getResponseCode, which is what sends a GET.
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Codes of 400 and up are read from the error stream, which may be null; the loop then
            // reads nothing and the text is empty.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new OperationResult(code, out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // -1 with empty text marks a URL or network failure, never a server's code.
            return new OperationResult(-1, "");
        } finally {
            if (conn != null) {
                // Runs on every path, including after a failure.
                conn.disconnect();
            }
        }
    }
}
