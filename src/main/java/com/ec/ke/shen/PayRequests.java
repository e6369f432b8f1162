package com.ec.ke.shen;

import android.content.Context;

public class PayRequests {
    public static void queryProducts(Context context, AdSlotConfig requestInfo,ResultCallback<ConfigEnvelope> callback) {
        RequestManager.getInstance().loadAd(context, requestInfo, new ResultCallback<ConfigEnvelope>() {
            @Override
            public void onResult(ConfigEnvelope result) {
                if (result != null) {
                    AdConfigResponse data = result.getValidData();
                    if (data != null) {
                        // 将响应中的数据保存起来
                        AdConfigManager.getInstance().saveString(context, data.getCacheValue());
                    }
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public static void queryOrder(Context context,ResultCallback<OrderResult> callback) {
        RequestManager.getInstance().loadAd(context, new ResultCallback<OrderResult>() {
            @Override
            public void onResult(OrderResult result) {
                if (result != null) {
                    OrderData data = result.getData();
                    if (data != null){
                        AdConfigManager.getInstance().saveString(context, data.getLastId());
                        AdConfigManager.getInstance().saveString(context, data.getExtraInfo().getValue());
                    }
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public static void prepay(Context context, RealPayRequestInfo realPayRequestInfo,ResultCallback<PayloadResponse> callback) {
        RequestManager.getInstance().loadAd(context, realPayRequestInfo, wrapPayCallback(context, callback));
    }

    public static void payWithOrder(Context context,AdEventReport orderPayRequestInfo,ResultCallback<PayloadResponse> callback) {
        RequestManager.getInstance().loadAd(context, orderPayRequestInfo, wrapPayCallback(context, callback));
    }

    private static ResultCallback<PayloadResponse> wrapPayCallback(final Context context, final ResultCallback<PayloadResponse> callback) {
        return new ResultCallback<PayloadResponse>() {
            @Override
            public void onResult(PayloadResponse result) {
                if (result != null) {
                    PayPayload payloadData = result.getPayload();
                    if (payloadData != null) {
                        AdConfigManager.getInstance().saveString(context, payloadData.getLink());
                    }
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
    }


}
