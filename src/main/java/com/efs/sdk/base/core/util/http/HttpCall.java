/*
 * Adapts one queued request to the HttpUtil held by HttpEnv. execute compares method with two
 * strings decoded from the class's table. The first match sends a get call with headers. The
 * second sends a post with either the byte body or the file. Any other method is logged and gives
 * null.
 */
package com.efs.sdk.base.core.util.http;

import android.support.annotation.Nullable;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.ListenerCallback;
import com.efs.sdk.base.http.HttpEnv;
import com.efs.sdk.base.http.HttpResponse;

import java.io.File;
import java.util.Map;

/**
 * 与具体的网络库实现紧密相关，这里做的是统一格式
 */
public final class HttpCall implements ListenerCallback {
    /**
     * 49 elements in five back-to-back slices: 0..13 is the log tag, 13..41 and 41..42 are the two
     * parts of the log message, and 42..45 and 45..49 are the two method names.
     */
    private static short[] strings = {8130, 8129, 8148, 8073, 8146, 8147, 8142, 8139, 8073, 8143, 8147, 8147, 8151, 9044,
            9027, 9047, 9043, 9027, 9045, 9042, 8966, 9032, 9033, 9042, 8966, 9045, 9043, 9046, 9046, 9033, 9044, 9042,
            8966, 9035, 9027, 9042, 9038, 9033, 9026, 8966, 8961, 3686, 3289, 3291, 3274, 1649, 1646, 1650, 1653};

    public String method;
    String url;

    Map<String, String> headers;
    public Map<String, String> formParams;
    public byte[] body;

    /**
     * Checked only when a non-empty body is posted, where it chooses postAsFile over post. file is
     * used only when body is null or empty.
     */
    public boolean asFile = false;
    public File file;

    @Override
    @Nullable
    public final Object execute() {
        HttpResponse response;
        // method must be non-null, because equals is called on it and a null method throws
        // NullPointerException here.
        if (method.equals(decrypt(42, 45, 3262))) {
            response = HttpEnv.getInstance().getHttpUtil().get(url, headers);
        } else if (method.equals(decrypt(45, 49, 1537))) {
            // A null or zero-length body falls through to the file upload, so at least one of body
            // and file should be set. If neither is set, file is passed as null.
            if (body != null && body.length > 0) {
                if (asFile) {
                    response = HttpEnv.getInstance().getHttpUtil().postAsFile(url, headers, body);
                } else {
                    response = HttpEnv.getInstance().getHttpUtil().post(url, headers, body);
                }
            } else {
                response = HttpEnv.getInstance().getHttpUtil().post(url, headers, file);
            }
        } else {
            response = null;
            // The log message puts method between two decoded parts.
            Log.e(decrypt(0, 13, 8103), decrypt(13, 41, 8998) + method + decrypt(41, 42, 3649));
        }

        return response;
    }

    /**
     * Decodes slice [start, end) of strings, XORing each element with key and keeping the low 16
     * bits as a char.
     */
    private static String decrypt(int start, int end, int key) {
        char[] s = new char[end - start];
        for (int i = 0; i < end - start; i = i + 1) {
            s[i] = (char) (strings[i + start] ^ key);
        }
        return new String(s);
    }
}
