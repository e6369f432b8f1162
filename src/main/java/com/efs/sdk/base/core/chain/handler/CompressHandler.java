/*
 * Compresses a packet's body with CompressUtil, sets a new tag on the packet and forwards it down
 * the chain. Packets that already carry a tag, priority-1 packets not yet marked sent, and file
 * packets are forwarded unchanged. If compression returns null, a warning is logged and the
 * original body is forwarded.
 */
package com.efs.sdk.base.core.chain.handler;

import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.util.CompressUtil;
import com.efs.sdk.base.core.util.Log;

/**
 * 日志的进行压缩处理
 */
public final class CompressHandler extends LogHandler {

    @Override
    public void handle(LogPacket packet) {
        // 已设置标记、优先级为 1 且未标记上报或文件类型的日志不压缩
        if (shouldPassThrough(packet)) {
            forward(packet);
        } else {
            byte[] bytes = CompressUtil.compress(packet.body);
            if (bytes == null) {
                Log.w(decode(0, 8, 2153), decode(8, 18, 28));
                forward(packet);
            } else {
                // setBody also updates meta.length to the compressed size.
                packet.setBody(bytes);
                packet.setTag(decode(18, 22, 9481));
                forward(packet);
            }
        }
    }

    /**
     * Example: a priority-1 string packet that has not been marked sent skips compression, while
     * the same packet is compressed once markSent has been called.
     */
    private static boolean shouldPassThrough(LogPacket packet) {
        return packet.hasTag() || (1 == packet.meta.priority && !packet.state.sent)
            || 1 == packet.meta.bodyType;
    }

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {2060,2063,2074,2119,2059,2056,2074,2060,123,102,117,108,60,121,110,110,115,110,9582,9587,9568,9593};
}
