/*
 * Builds the handler chain lazily on the first process call, using the subclass's createHandler
 * under double-checked locking on this, and then passes each packet to the chain's head. If
 * createHandler returns null, the packet is dropped and creation is tried again on the next call.
 * Any Throwable from creating the chain or handling a packet is logged and swallowed, so process
 * never throws.
 */
package com.efs.sdk.base.core.chain;

import com.efs.sdk.base.core.chain.handler.LogHandler;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.util.Log;

/**
 * LogHandler 的管理类
 */
public abstract class LogDispatcher {

    /**
     * Head of the chain; it stays null until createHandler returns a handler.
     */
    private LogHandler handler;

    public final void process(LogPacket packet) {
        try {
            if (handler == null) {
                synchronized (this) {
                    // Checked again under the lock so that threads racing on the first call build
                    // only one chain.
                    if (handler == null) {
                        handler = createHandler();
                        if (handler == null) {
                            return;
                        }
                    }
                }
            }
            handler.handle(packet);
        } catch (Throwable e) {
            Log.e(decode(0, 13, 535), decode(13, 29, 5504) , e);
        }
    }

    /**
     * 创建 LogHandler
     */
    public abstract LogHandler createHandler();

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {626,625,612,569,615,613,632,628,626,612,612,632,613,5612,5615,5607,5536,5608,5601,5614,5604,5612,5605,5536,5605,5618,5618,5615,5618};
}
