/*
 * Uploads one log packet and returns the HttpResponse. A ConfigStore command is filled from the
 * packet metadata and, together with the config version tag, shapes the request for either the
 * inline or the DebugConfig file path. A successful upload posts its byte count to
 * FrequencyLimiter so that type's quota is charged, and the packet file can then be deleted.
 */
package com.efs.sdk.base.core.lock;

import android.support.annotation.NonNull;

import com.efs.sdk.base.core.config.refresh.ConfigRefreshManager;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.net.ConfigStore;
import com.efs.sdk.base.core.net.DebugConfig;
import com.efs.sdk.base.core.net.HttpConfig;
import com.efs.sdk.base.core.util.FileHelper;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.http.HttpRequestBuilder;
import com.efs.sdk.base.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class HttpTransport implements LogTransport {

    // 经异或编码的字符串表
    private static short[] STRINGS = {9048, 9051, 9038, 8979, 9037, 9029, 8979, 9052, 9037, 9044, 2789, 2784, 2812, 2815,
            2801, 2804, 2736, 2802, 2789, 2806, 2806, 2805, 2786, 2736, 2806, 2809, 2812, 2805, 2748, 2736, 2789, 2786,
            2812, 2736, 2809, 2787, 2736, 8351, 8344, 8323, 8389, 8320, 8333, 8329, 8332, 8333, 8346, 4010, 4007, 4014,
            4027, 3941, 3967, 3948, 3955, 7950, 7940, 7943, 7967, 7991, 7940, 7937, 7941, 7937, 7964};

    /**
     * Mode 0 posts the packet body inline, with the encoded command as parameter and the type
     * name, size and realtime flag as headers. Mode 1 hands the packet file to DebugConfig. Any other mode sends
     * nothing and returns a bare HttpResponse. The file is deleted only when the response reports
     * success and deleteOnSuccess is set.
     */
    @Override
    @NonNull
    public final HttpResponse send(LogPacket packet, boolean deleteOnSuccess) {
        ConfigStore command = ConfigStore.create();
        command.extraInfo = packet.meta.tag;
        command.typeCode = packet.meta.encryptMode;
        command.kind = packet.meta.priority;
        command.typeName = packet.meta.typeName;
        // packet.getLength() is used both as the size header in mode 0 and as the amount charged
        // to the quota.
        command.fileSize = packet.getLength();

        // The version tag is put into the URL in mode 0 and passed to DebugConfig.request in mode
        // 1.
        String version = ConfigRefreshManager.getInstance().getVersionTag(false);
        HttpResponse response;

        if (0 == packet.meta.bodyType) {
            DebugConfig config = DebugConfig.getInstance();
            byte[] body = packet.body;
            boolean realtime = packet.state.realtime;
            // The encoded command becomes the only request parameter, so the map is sized for one
            // entry.
            String paramValue = command.buildQuery();
            String url = DebugConfig.buildUrl(version, command);
            // The full URL is logged only while DebugConfig logging is enabled.
            if (config.logEnabled) {
                Log.i(decode(0, 10, 9021), decode(10, 37, 2704).concat(String.valueOf(url)));
            }
            Map<String, String> params = new HashMap<>(1);
            params.put(decode(37, 47, 8424), paramValue);
            HttpRequestBuilder builder = new HttpRequestBuilder(url).setParams(params);
            builder.request.body = body;
            response = builder.addHeader(decode(47, 51, 4062), command.typeName)
                    .addHeader(decode(51, 55, 3862), "" + command.fileSize)
                    .addHeader(decode(55, 65, 8040), Boolean.toString(realtime))
                    .addListener(HttpConfig.getInstance())
                    .build()
                    .executeSync();

        } else if (1 == packet.meta.bodyType) {
            response = DebugConfig.getInstance().request(
                    version,
                    command,
                    packet.file,
                    packet.state.realtime);
        } else {
            // Nothing is charged or deleted below unless this response's succ field is true.
            response = new HttpResponse();
        }

        // Each upload counts against its type's quotas
        if (response.succ) {
            // The long fileSize is cast to int for arg1, keeping its low 32 bits; the type name
            // goes in obj so FrequencyLimiter can charge the right type.
            FrequencyLimiter.getInstance().obtainMessage(0, (int) command.fileSize, 0, packet.meta.typeName).sendToTarget();
        }
        if (response.succ && deleteOnSuccess) {
            FileHelper.deleteFile(packet.file);
        }
        return response;
    }

    // 按区间与密钥解码字符串表中的字符串
    private static String decode(int start, int end, int key) {
        // Builds end − start characters by XORing each table entry in [start, end) with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRINGS[start + i] ^ key);
        }
        return new String(chars);
    }
}
