/*
 * Sends packets marked sent through LogSender's default transport and stores the response in
 * packet.state before forwarding, so later handlers read the outcome from the packet. Packets not
 * marked sent are forwarded without a request. A limited packet that FrequencyLimiter refuses,
 * given its type and length, gets a locally built response instead of a network call, and no
 * request metrics are recorded for it.
 */
package com.efs.sdk.base.core.chain.handler;

import com.efs.sdk.base.core.lock.FrequencyLimiter;
import com.efs.sdk.base.core.lock.LogSender;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.stat.MetricsCenter;
import com.efs.sdk.base.http.HttpResponse;

/**
 * 上报日志的日志处理器
 */
public final class HttpHandler extends LogHandler {
    @Override
    public void handle(LogPacket packet) {
        if (!packet.state.sent) {
            forward(packet);
            return;
        }

        LogSender sender = LogSender.getInstance();
        HttpResponse response = null;

        // 受流量限制且未获得额度时不上报
        if (packet.state.limited
            && !FrequencyLimiter.getInstance().tryAcquire(packet.meta.typeName, packet.getLength())) {
            response = new HttpResponse();
            response.data = decode(0, 10, 2885);
        } else {
            MetricsCenter metricsCenter = MetricsCenter.getInstance();
            // The counters are bumped before the send, so they also count calls whose transport
            // later throws.
            metricsCenter.requestStats.recordAttempt();
            metricsCenter.requestStats.recordRequest();

            response = sender.defaultTransport.send(packet, false);
        }
        // Both branches assign the response, so the next handler gets a response object unless the
        // transport returns null.
        packet.state.response = response;

        forward(packet);
    }

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {2851,2857,2858,2866,2842,2857,2860,2856,2860,2865};
}
