package com.ec.union.ad.sdk.common;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null when the text is not JSON of the bean's shape.
     */
    public static <T> T toBean(String json, Class<T> classOfT) {
        // Any Gson failure, malformed text or a type that does not fit the bean, is logged and
        // turned into null.
        try {
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            LogUtil.logE(e.toString());
            return null;
        }
    }
}
