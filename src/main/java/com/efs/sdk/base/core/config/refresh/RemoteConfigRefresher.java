/*
 * Fetches the remote configuration text over HTTP as the SDK's IConfigRefreshAction, exposed as a
 * lazily created singleton. refresh() first checks connectivity, then builds the URL from
 * ConfigRefreshManager's version tag plus a fixed suffix, and sends the ConfigStore query as its
 * single parameter. A request is tried up to three times. It returns the response body on success
 * and an empty string in every failure path, so callers treat an empty string as no new config.
 */
package com.efs.sdk.base.core.config.refresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.efs.sdk.base.IConfigRefreshAction;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.net.ConfigStore;
import com.efs.sdk.base.core.net.DebugConfig;
import com.efs.sdk.base.core.net.HttpConfig;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.NetworkUtil;
import com.efs.sdk.base.core.util.http.HttpRequest;
import com.efs.sdk.base.core.util.http.HttpRequestBuilder;
import com.efs.sdk.base.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class RemoteConfigRefresher implements IConfigRefreshAction {

    private static short[] encodedChars = {-28110, -28111, -28124, -28039, -28108, -28104, -28103, -28111, -28098, -28112, -29735,
            -29707, -29708, -29700, -29709, -29699, -29766, -29720, -29697, -29700, -29720, -29697, -29719, -29710,
            -29766, -29700, -29701, -29709, -29706, -29770, -29766, -29708, -29697, -29714, -29715, -29707, -29720,
            -29711, -29766, -29709, -29719, -29766, -29698, -29709, -29719, -29703, -29707, -29708, -29708, -29697,
            -29703, -29714, -29697, -29698, -29772, -26569, -26503, -26520, -26507, -26553, -26501, -26501, -29304,
            -29301, -29282, -29245, -29283, -29291, -29245, -29300, -29283, -29308, -20412, -20410, -20393, -20477,
            -20416, -20404, -20403, -20411, -20406, -20412, -20477, -20411, -20399, -20404, -20402, -20477, -20400,
            -20410, -20399, -20395, -20410, -20399, -20465, -20477, -20394, -20399, -20401, -20477, -20406, -20400,
            -20477, -31516, -31517, -31496, -31554, -31493, -31498, -31502, -31497, -31498, -31519, -30002, -30004,
            -29987, -27152, -27149, -27162, -27205, -27146, -27142, -27141, -27149, -27140, -27150, -29573, -29577,
            -29578, -29570, -29583, -29569, -29640, -29590, -29571, -29591, -29587, -29571, -29589, -29588, -29640,
            -29589, -29587, -29573, -29573, -29644, -29640, -29573, -29577, -29578, -29570, -29583, -29569, -29640,
            -29583, -29589, -29662, -29678, -29640, -18775, -18776, -18776, -18776};
    private static String decode(int start,int end,int key){
        char[] chars = new char[end - start];
        for(int i=0;i<end - start;i++){
            chars[i] = (char)(encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }
    /**
     * The JVM initializes INSTANCE once, the first time getInstance touches Holder, so no explicit
     * locking is needed for the singleton.
     */
    static final class Holder {
        private static final RemoteConfigRefresher INSTANCE = new RemoteConfigRefresher();

        Holder() {
        }
    }

    @NonNull
    @Override
    public String refresh() {
        Context context = ControllerCenter.getGlobalEnvStruct().mAppContext;
        boolean isConnected = NetworkUtil.isConnected(context);  // 是否有网络
        if (!isConnected){
            Log.i(decode(0,10,-28073), decode(10,55,-29798));
            return "";                                    // 无网络情况返回空
        }
        // The version tag and URL prefix are fetched once per refresh, but the query is rebuilt
        // inside the loop on each attempt.
        String versionTag = ConfigRefreshManager.getInstance().getVersionTag(true);
        ConfigStore configStore = ConfigStore.create();
        String ret = "";
        // 发起请求
        for (int i = 0;i < 3; i++){
            DebugConfig debugConfig = DebugConfig.getInstance();
            String key = configStore.buildQuery();
            String url = versionTag + decode(55,62,-26600);
            if (debugConfig.logEnabled) {
                Log.i(decode(62,72,-29203), decode(72,103,-20445) + url);
            }
            // Holds exactly one entry, the query string built by ConfigStore.
            Map<String,String> map = new HashMap<>(1);    // 初始化容量为1
            map.put(decode(103,113,-31597), key);
            HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(url);
            HttpRequest httpRequest = httpRequestBuilder.setParams(map).addListener(HttpConfig.getInstance()).build();
            // Method is set after build(), directly on the built request, overriding
            // whatever the builder set.
            httpRequest.request.method = decode(113,116,-30039);
            HttpResponse response = httpRequest.execute();
            if (!response.succ){
                // The isEmpty check comes first so a missing business code counts as a plain
                // failure and never as a retry.
                if (!TextUtils.isEmpty(response.getBizCode()) && decode(159,163,-18792).equals(response.getBizCode())){
                    continue;
                }
                return "";
            }
            // response.data becomes the result as-is, and break ends the retries after the first
            // success.
            ret = response.data;
            break;
        }
        // Reached after a success, or after three retryable failures, in which case ret is empty.
        Log.i(decode(116,126,-27243), decode(126,159,-29672)+ret);
        return ret; }

    public static RemoteConfigRefresher getInstance() { return RemoteConfigRefresher.Holder.INSTANCE; }
}
