/*
 * Singleton HTTP listener used by DebugConfig.request. Every success, and every error that carries
 * a response, is reported to MetricsCenter. On success, a numeric value from the response's extra
 * map may also be sent as a stat event. onResult passes the response to DebugConfig.parseResponse,
 * which validates the business code and syncs the clock.
 */
package com.efs.sdk.base.core.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.stat.MetricsCenter;
import com.efs.sdk.base.core.stat.StatEvent;
import com.efs.sdk.base.core.util.task.ListenerCallback;
import com.efs.sdk.base.http.AbsHttpListener;
import com.efs.sdk.base.http.HttpResponse;

public final class HttpConfig extends AbsHttpListener {
    private static short[] encodedStrings = new short[] {16510,16491,16504,16495,25094,25107,25088,25111,18706,18705,18692,18728,18708,18712,18693,18706,23793,23805,23804,23796,23803,23797,23757,23793,23805,23780,23799,23776,23795,23797,23799,25022,25003,25016,25007};

    @Override
    public final void onSuccess(@NonNull HttpResponse httpResponse) {
        // The request is reported before the extra map is checked, so it is counted even when no
        // stat event is sent.
        report(httpResponse);
        if (httpResponse.extra.containsKey(decodeString(0, 4, 16413))) {
            String str = httpResponse.extra.get(decodeString(4, 8, 25189));
            if (!TextUtils.isEmpty(str)) {
                // A non-numeric value makes parseInt throw a NumberFormatException, which this
                // method does not catch.
                int parseInt = Integer.parseInt(str);
                MetricsCenter metricsCenter = MetricsCenter.getInstance();
                // The event is sent only when a sender exists and stat reporting is enabled in the
                // global environment.
                if (metricsCenter.sender != null && ControllerCenter.getGlobalEnvStruct().isEnableWaStat()) {
                    StatEvent event = new StatEvent(decodeString(8, 16, 18807), decodeString(16, 31, 23698), metricsCenter.statConfig.version);
                    event.put(decodeString(31, 35, 25053), parseInt);
                    metricsCenter.sender.send(event);
                }
            }
        }
    }

    @Override
    public final void onError(@Nullable HttpResponse httpResponse) {
        if (httpResponse != null) {
            // An error with no response object is not reported.
            report(httpResponse);
        }
    }

    @Override
    public final void onResult(@NonNull ListenerCallback listenerCallback, @Nullable Object obj) {
        // The cast throws for a non-null object that is not an HttpResponse.
        HttpResponse httpResponse = (HttpResponse) obj;
        if (httpResponse != null) {
            DebugConfig.getInstance();
            DebugConfig.parseResponse(httpResponse);
        }
    }

    public static HttpConfig getInstance() {
        return ListenerHolder.instance;
    }

    private static void report(@NonNull HttpResponse httpResponse) {
        // Records the HTTP status as text, the business code set by parseResponse and the request
        // URL.
        MetricsCenter.getInstance().reportRequest(String.valueOf(httpResponse.getHttpCode()), httpResponse.getBizCode(), httpResponse.getReqUrl());
    }

    private HttpConfig() {
    }

    HttpConfig(byte b) {
        this();
    }

    // Decodes an XOR-obfuscated slice of encodedStrings.
    private static String decodeString(final int start, final int end, final int key) {
        final char[] retValue = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            retValue[i] = (char) (HttpConfig.encodedStrings[start + i] ^ key);
        }
        return new String(retValue);
    }

    static final class ListenerHolder {
        private static final HttpConfig instance = new HttpConfig((byte) 0);
    }
}
