/*
 * Builds Android intents for other activities and checks whether the device can resolve them.
 * Subclasses implement buildIntent from the IntentProvider contract, using the context, settings
 * and path stored here. canResolveIntent builds the intent and asks the package manager for a
 * matching activity. Callers such as IntentFactory.canStart keep a provider only when that check
 * returns true.
 */
package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * 构造Intent的抽象类
 * 继承{@link IntentProvider}以提供参数构造逻辑
 */
public abstract class AbstractIntentProvider implements IntentProvider {

    /**
     * Masked characters for the debug log tag and message; decode unmasks a slice of them with a
     * per-slice key.
     */
    private static short[] ENCODED = {3235, 3200, 3217, 3238, 3207, 3220, 3211, 3201, 3207, 3250, 3214, 3203, 3212, 4583,
            4588, 4577, 4583, 4591, 4516, 4589, 4599, 4516, 4594, 4581, 4584, 4589, 4576, 4516, 4578, 4581, 4589, 4584,
            4577, 4576, 4517};

    protected final Context context;
    protected final DownloadSettings downloadInfo;
    protected final String filePath;

    /**
     * @param context      用以注入{@link Context}，供子类构造使用
     * @param downloadInfo 下载设置的存储对象
     * @param filePath     供子类放入Intent的文件路径或URI
     */
    public AbstractIntentProvider(Context context, DownloadSettings downloadInfo, String filePath) {
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.filePath = filePath;
    }

    /**
     * 判定是否可以使用构造的Intent
     *
     * @return true表示可以继续调用{@link #buildIntent()}，否则应跳过使用当前构造器
     */
    public boolean canResolveIntent() {
        // Stays false when context is null, when no activity matches, or when resolving throws. A
        // null intent from buildIntent also fails inside the try and is caught, so it yields false
        // too.
        boolean resolvable = false;
        if (context != null) {
            // buildIntent runs before the try, so any exception it throws leaves this method
            // uncaught.
            Intent intent = this.buildIntent();
            try {
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    resolvable = true;
                }
            } catch (Throwable e) {
                if (com.ss.android.socialbase.downloader.logger.DownloadLogger.isDebugEnabled()) {
                    Log.e(decode(0, 13, 3298), decode(13, 35, 4484), e);
                }
            }
        }
        return resolvable;
    }

    // 按异或密钥还原加密的字符片段
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
