// Stand-in for the ad server's client (an ad service, not rebuilt, whose address and protocol are
// unknown): every request is answered with null on the main thread, which the
// callers report as a failed request (AdController: error 108). Only a test's own call sets
// slotAnswer, the answer to slot requests.
package com.ec.ke.shen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RequestManager {
    private static final RequestManager instance = new RequestManager();
    public static ConfigEnvelope slotAnswer;

    public static RequestManager getInstance() {
        return instance;
    }

    public void loadAd(Context context, AdSlotConfig request, ResultCallback<ConfigEnvelope> callback) {
        answer(slotAnswer, callback);
    }

    public void loadAd(Context context, ResultCallback<OrderResult> callback) {
        answer(null, callback);
    }

    public void loadAd(Context context, RealPayRequestInfo request, ResultCallback<PayloadResponse> callback) {
        answer(null, callback);
    }

    public void loadAd(Context context, AdEventReport request, ResultCallback<PayloadResponse> callback) {
        answer(null, callback);
    }

    private static <T> void answer(final T result, final ResultCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
