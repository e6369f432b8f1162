/*
 * Last step for packets not marked sent: packets marked sent are forwarded, and the rest are
 * queued into the CacheManager strategy for their priority instead of being forwarded. When
 * DiskSpaceChecker reports no space, packets of any type other than STAT_TYPE are not queued.
 * Instead cacheEnabled is set, and if it was false before, a stat goes out through MetricsCenter's
 * sender when that sender exists and WA stat is enabled.
 */
package com.efs.sdk.base.core.chain.handler;

import com.efs.sdk.base.core.cache.CacheManager;
import com.efs.sdk.base.core.cache.CacheStrategy;
import com.efs.sdk.base.core.cache.DiskSpaceChecker;
import com.efs.sdk.base.core.config.refresh.ConfigRefreshManager;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.core.stat.MetricsCenter;

/**
 * 未上报日志的缓存处理
 */
public final class WaStatHandler extends LogHandler {
    @Override
    public void handle(LogPacket packet) {
        // 已标记上报的日志直接交给下一个处理器
        if (packet.state.sent) {
            forward(packet);
            return;
        }

        CacheManager cacheManager = CacheManager.getInstance();
        // STAT_TYPE packets skip the disk check, so the stat log type is still queued when space
        // is low.
        if (!decode(0, 2, 3629).equals(packet.meta.typeName)
            && !DiskSpaceChecker.getInstance().hasSpace) {
            // 统计磁盘空间不足的问题
            if (!cacheManager.cacheEnabled) {
                MetricsCenter metricsCenter = MetricsCenter.getInstance();
                // The config version is passed to buildStat; it does not reflect the disk
                // state.
                int hasSpace = ConfigRefreshManager.getInstance()
                    .configData.priority;
                if (metricsCenter.sender != null
                    && ControllerCenter.getGlobalEnvStruct().isEnableWaStat()) {
                    metricsCenter.sender.send(metricsCenter.buildStat(decode(2, 12, 8412), hasSpace));
                }
            }
            cacheManager.cacheEnabled = true;
        } else {
            // 空日志不做合并处理
            if (packet.meta.bodyType == 0 && (packet.body == null || 0 == packet.body.length)) {
                return;
            }
            CacheStrategy cacheStrategy = cacheManager.strategies.getStrategy(packet.meta.priority);
            // If no strategy is registered for a priority, the packet is dropped without any log.
            if (cacheStrategy != null) {
                cacheStrategy.enqueue(packet);
            }
        }
    }

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {3674,3660,8376,8373,8367,8375,8323,8368,8373,8369,8373,8360};

    /** The reporter's own stats' log type (after strings: statics start in order). */
    public static final String STAT_TYPE = decode(0, 2, 3629);
}
