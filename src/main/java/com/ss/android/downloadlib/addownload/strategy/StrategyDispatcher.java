/*
 * Runs an ad download through an ordered chain of interception strategies before it may continue.
 * A lazily created singleton holds the handlers. dispatch filters on the download record and its
 * MIME type, then asks each enabled handler in turn and stops at the first that returns true. If
 * none intercepts, or the input does not qualify, the callback's proceed is called directly.
 */
package com.ss.android.downloadlib.addownload.strategy;

import android.content.Context;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadExecutorFactory;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.util.ArrayList;
import java.util.List;

public class StrategyDispatcher {

    private static StrategyDispatcher instance;

    private static short[] sEncoded = {4767, 4750, 4750, 4754, 4759, 4765, 4767, 4746, 4759, 4753, 4752, 4817, 4744,
            4752, 4762, 4816, 4767, 4752, 4762, 4748, 4753, 4759, 4762, 4816, 4750, 4767, 4765, 4757, 4767, 4761, 4763,
            4819, 4767, 4748, 4765, 4758, 4759, 4744, 4763, 4378, 4363, 4383, 4377, 4367, 4405, 4357, 4378, 4382, 4355,
            4359, 4355, 4377, 4367, 4405, 4377, 4381, 4355, 4382, 4361, 4354};

    private List<DownloadStrategy> handlers = new ArrayList<>();

    /**
     * Order matters: the time-window check runs first, then the default wifi-pause handler, then
     * the progress and size prompts. The first handler to return true wins.
     */
    private StrategyDispatcher() {
        handlers.add(new TimeWindowHandler());
        handlers.add(new DefaultHandler());
        // 有更多的拦截流程请在此处扩展
        handlers.add(new ProgressThresholdHandler());
        handlers.add(new MobileDataSizeHandler());
    }

    /**
     * Double-checked creation under the class lock, so the handler list is built once.
     */
    public static StrategyDispatcher getInstance() {
        if (instance == null) {
            synchronized (StrategyDispatcher.class) {
                if (instance == null) {
                    instance = new StrategyDispatcher();
                }
            }
        }
        return instance;
    }

    public void dispatch(DownloadAdInfo model, int source, StrategyCallback callback) {
        // A null model still reaches proceed, passed as null.
        if (handlers == null || handlers.size() == 0 || model == null) {
            callback.proceed(model);
            return;
        }

        DownloadInfo info = DownloadExecutorFactory.getInstance((Context) null).getDownloadInfo(model.getDownloadUrl());
        // Only downloads whose recorded MIME type equals one fixed string are considered. Any
        // other type, or no record at all, skips every handler.
        if (info == null || !decode(0, 39, 4862).equals(info.getMimeType())) {
            callback.proceed(model);
            return;
        }

        // Per-position switch, default 0.
        boolean enableNewFlow = DownloadSettings.getById(model.getPosition()).getInt(decode(39, 60, 4458), 0) == 1;
        // 未开启时只执行 DefaultHandler
        for (DownloadStrategy handler : handlers) {
            // With the switch off, only DefaultHandler is asked, and a false result from it leads
            // to proceed. A true result from any handler returns without calling proceed, which
            // leaves that step to the handler.
            if ((enableNewFlow || handler instanceof DefaultHandler) && handler.handle(model, source, callback)) {
                return;
            }
        }
        callback.proceed(model);
    }

    // 对 [start, end) 区间按 key 异或还原字符
    private static String decode(int start, int end, int key) {
        // XORs each short in [start, end) with key to rebuild one char.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (sEncoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
