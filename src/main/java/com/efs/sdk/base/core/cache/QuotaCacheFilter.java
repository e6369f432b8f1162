/*
 * Decides per cache file whether it passes the filter: a file whose name yields no packet is
 * discarded by CacheManager yet still accepted, while a file of one fixed type, or one for which
 * FrequencyLimiter.tryAcquire returns true for its type and byte length, is rejected.
 */
package com.efs.sdk.base.core.cache;

import com.efs.sdk.base.core.lock.FrequencyLimiter;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.util.FileHelper;

import java.io.File;

/**
 * 文件流量控制
 */
public final class QuotaCacheFilter implements CacheFilter {

    // 经异或编码的字符串表
    private static short[] STRINGS = {5484, 5498};

    @Override
    public final boolean accept(File file) {
        boolean accept = true;
        LogPacket packet = FileHelper.loadPacket(file.getName());
        if (null == packet) {
            CacheManager.getInstance().discardFile(file);
        } else if (decode(0, 2, 5403).equals(packet.meta.typeName)
                || FrequencyLimiter.getInstance().tryAcquire(packet.meta.typeName, file.length())) {
            accept = false;
        }
        return accept;
    }

    // 按区间与密钥解码字符串表中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRINGS[start + i] ^ key);
        }
        return new String(chars);
    }
}
