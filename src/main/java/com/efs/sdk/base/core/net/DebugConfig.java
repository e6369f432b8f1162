/*
 * Sends requests and keeps the server-corrected clock. request takes a ConfigStore, builds its
 * signed query and picks a URL suffix from its kind. It then posts through HttpRequestBuilder with
 * HttpConfig as the listener. HttpConfig passes each result to parseResponse, which checks the
 * business code, copies one extra field and may reset the shared clock offset. getCorrectedTime
 * reads that offset, and ConfigStore uses it for its timestamps.
 */
package com.efs.sdk.base.core.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.http.HttpRequestBuilder;
import com.efs.sdk.base.http.HttpResponse;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public final class DebugConfig {
    private static short[] encodedStrings = new short[] {9097,9159,9174,9167,9097,9168,9111,9097,9172,9159,9169,9097,9171,9174,9162,9161,9159,9154,7172,7242,7259,7238,7284,7239,7236,7244,7256,4654,4721,4708,4723,4711,4702,4724,4721,4717,4718,4704,4709,7890,7836,7821,7828,7890,7819,7884,7890,7824,7828,7813,7890,7816,7821,7825,7826,7836,7833,4781,4769,4778,4779,1585,1581,864,6468,6481,6466,6485,364,377,362,381,5113,5100,5119,5096,6596,6595,6618,7836,7839,7818,7895,7817,7809,7895,7832,7817,7824,2489,2482,2495,2489,2481,2442,2466,2440,2495,2478,2479,2472,2484,2554,2495,2472,2472,2485,2472,1347,1344,1365,1288,1366,1374,1288,1351,1366,1359,2057,2092,2096,2099,2109,2104,2172,2106,2101,2096,2105,2160,2172,2089,2094,2096,2172,2101,2095,2172,9826,9829,9854,9784,9853,9840,9844,9841,9840,9831,23,26,19,6,5805,5815,5796,5819,2175,2165,2166,2158,2118,2165,2160,2164,2160,2157};
    /**
     * -1 means no server sync yet. Otherwise it is server time minus elapsedRealtime in
     * milliseconds, and volatile makes a write from a response thread visible to later readers.
     */
    private volatile static long lastServerOffset = -1;
    public boolean logEnabled = true;

    public static String buildUrl(@NonNull String str, @NonNull ConfigStore configStore) {
        String format;
        // Kind 0 and any value outside 1-3 share the default suffix. The suffix is appended to str
        // exactly as given.
        switch (configStore.kind) {
            case 1:
                format = decodeString(18, 27, 7211);
                break;
            case 2:
                format = decodeString(27, 39, 4609);
                break;
            case 3:
                format = decodeString(39, 57, 7933);
                break;
            case 0:
            default:
                format = decodeString(0, 18, 9126);
                break;
        }
        return str + format;
    }

    static void parseResponse(@Nullable HttpResponse httpResponse) {
        // A null response, a failed response or an empty body is left untouched.
        if (httpResponse != null && httpResponse.succ && !TextUtils.isEmpty(httpResponse.data)) {
            try {
                JSONObject json = new JSONObject(httpResponse.data);
                String str = json.optString(decodeString(57, 61, 4814), decodeString(61, 63, 1564));
                httpResponse.setBizCode(str);
                // A business code other than the expected one marks the response failed even
                // though HTTP succeeded. A missing code uses the default from optString.
                if (!decodeString(63, 64, 848).equals(str)) {
                    httpResponse.succ = false;
                }
                if (json.has(decodeString(64, 68, 6439))) {
                    httpResponse.extra.put(decodeString(68, 72, 271), json.getString(decodeString(72, 76, 5018)));
                }
                // Re-sync the local clock offset when the server time drifts too far.
                long serverTime = json.getLong(decodeString(76, 79, 6583)) * 1000;
                // 1500000 ms is 25 minutes. For example, server time 1,000,000 s becomes
                // 1,000,000,000 ms: a corrected time of 999,000,000 differs by 1,000,000 and
                // changes nothing, while 997,000,000 differs by 3,000,000 and resets the offset.
                if (Math.abs(serverTime - getCorrectedTime()) > 1500000) {
                    lastServerOffset = serverTime - SystemClock.elapsedRealtime();
                }
            } catch (Throwable th) {
                // A missing time field throws in getLong and ends up here, but the business code
                // and succ flag set earlier stay in place.
                Log.e(decodeString(79, 89, 7929), decodeString(89, 108, 2522), th);
            }
        }
    }

    @NonNull
    public final HttpResponse request(String str, ConfigStore configStore, File file, boolean headerFlag) {
        // The query is built before the URL; both read the same ConfigStore.
        String buildQuery = configStore.buildQuery();
        str = buildUrl(str, configStore);
        if (logEnabled) {
            Log.i(decodeString(108, 118, 1318), decodeString(118, 138, 2140).concat(String.valueOf(str)));
        }
        // The whole signed query travels as one request parameter.
        HashMap hashMap = new HashMap(1);
        hashMap.put(decodeString(138, 148, 9749), buildQuery);
        HttpRequestBuilder builder = new HttpRequestBuilder(str).setParams(hashMap);
        builder.request.file = file;
        // Three headers carry the type name, the file size as text and the flag. The response from
        // executeSync is returned to the caller.
        return builder.addHeader(decodeString(148, 152, 99), configStore.typeName).addHeader(decodeString(152, 156, 5854), configStore.fileSize + "").addHeader(decodeString(156, 166, 2073), Boolean.toString(headerFlag)).addListener(HttpConfig.getInstance()).build().executeSync();
    }

    public static long getCorrectedTime() {
        // Before any sync this uses the wall clock. After a sync it uses elapsedRealtime plus the
        // offset, which changes to the device clock do not affect.
        return lastServerOffset == -1 ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + lastServerOffset;
    }

    private DebugConfig() {
    }

    DebugConfig(byte b) {
        this();
    }

    public static DebugConfig getInstance() {
        return RequestHolder.instance;
    }

    // Decodes an XOR-obfuscated slice of encodedStrings.
    private static String decodeString(final int start, final int end, final int key) {
        final char[] retValue = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            retValue[i] = (char) (DebugConfig.encodedStrings[start + i] ^ key);
        }
        return new String(retValue);
    }

    /**
     * The instance is created when the holder class is first initialized, on the first getInstance
     * call.
     */
    static final class RequestHolder {
        private static final DebugConfig instance = new DebugConfig((byte) 0);
    }
}
