/*
 * A Runnable that posts a JSON body to one URL and passes the outcome to
 * UMRemoteConfig.handlerMessage. The type code is 1 or 2 depending on which of two built-in
 * endpoint strings the URL contains. endpoint lets callers build a URL that run() will report as a
 * given type.
 */
package com.umeng.cconfig.net;

import android.text.TextUtils;

import com.umeng.cconfig.UMRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteConfigTask implements Runnable {

    @Override
    public final void run() {
        try {
            String message = null;
            String result = HttpHelper.postWithRetry(url, body);
            int type = -1;
            // If the URL contains neither endpoint, type stays -1 and message stays null.
            if (url.contains(decode(0, 30, -22936))) {
                type = 1;
                message = result;
            } else if (url.contains(decode(30, 59, -20505))) {
                type = 2;
                message = result;
            }
            // On a null or empty response the original body is passed back as the third argument;
            // on success that argument is null.
            if (TextUtils.isEmpty(result)) {
                UMRemoteConfig.getInstance().handlerMessage(type, message, body);
            } else {
                UMRemoteConfig.getInstance().handlerMessage(type, message, null);
            }
        } catch (Exception e) {
            //donothing
        }

    }

    /**
     * Stores the body as JSON text at construction; a null jsonBody throws here.
     */
    public RemoteConfigTask(String url, JSONObject jsonBody) {
        this.url = url;
        this.body = jsonBody.toString();
    }

    public RemoteConfigTask(String url, JSONArray jsonBody) {
        this.url = url;
        this.body = jsonBody.toString();
    }

    /**
     * The endpoint that run() reports as the given type, 1 or 2.
     */
    public static String endpoint(int type) {
        // Any type other than 1 gives the second endpoint.
        return type == 1 ? decode(0, 30, -22936) : decode(30, 59, -20505);
    }

    private String url;
    private String body;
    private static short[] encoded = new short[] { -23040,
            -23012, -23012, -23016, -23013, -22958, -22969, -22969, -23011, -23029, -23029, -22970, -23011, -23035, -23027,
            -23034, -23025, -22970, -23029, -23033, -23035, -22969, -23010, -22951, -22969, -23026, -23027, -23012, -23029,
            -23040, -20593, -20589, -20589, -20585, -20588, -20515, -20536, -20536, -20585, -20588, -20597, -20600, -20608,
            -20535, -20590, -20598, -20606, -20599, -20608, -20535, -20604, -20600, -20598, -20536, -20602, -20603, -20597,
            -20600, -20608 };

    /**
     * char i is encoded[start + i] XOR key, keeping the low 16 bits.
     */
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
