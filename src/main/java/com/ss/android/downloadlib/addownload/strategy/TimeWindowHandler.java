/*
 * Intercepts an ad download whose model was created within a configured window of the current
 * time. It reports a label event and returns true, so the dispatch chain stops. The on-switch and
 * the window length are both per-position settings, read through keys rebuilt by decode. The
 * callback is never called here.
 */
package com.ss.android.downloadlib.addownload.strategy;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeWindowHandler implements DownloadStrategy {

    private static short[] sEncoded = {4192, 4209, 4197, 4195, 4213, 4175, 4223, 4192, 4196, 4217, 4221, 4217, 4195,
            4213, 4175, 4221, 4217, 4195, 4196, 4209, 4219, 4213, 4175, 4211, 4220, 4217, 4211, 4219, 4175, 4217, 4222,
            4196, 4213, 4194, 4198, 4209, 4220, 5384, 5401, 5389, 5387, 5405, 5415, 5399, 5384, 5388, 5393, 5397, 5393,
            5387, 5405, 5415, 5397, 5393, 5387, 5388, 5401, 5395, 5405, 5415, 5403, 5396, 5393, 5403, 5395, 5415, 5393,
            5398, 5388, 5405, 5386, 5390, 5401, 5396, 5415, 5387, 5391, 5393, 5388, 5403, 5392, 9326, 9343, 9323, 9325,
            9339, 9281, 9329, 9326, 9322, 9335, 9331, 9335, 9325, 9339, 9281, 9322, 9319, 9326, 9339, 8384, 8388, 8414,
            8409, 8396, 8390, 8392, 8434, 8398, 8385, 8388, 8398, 8390, 4495, 4510, 4490, 4492, 4506, 4512, 4496, 4495,
            4491, 4502, 4498, 4502, 4492, 4506};

    @Override
    public boolean handle(DownloadAdInfo model, int source, StrategyCallback callback) {
        boolean cached = false;
        if (model == null) {
            return cached;
        }

        // Off by default: the switch must be set to 1.
        if (!isConfigEnabled(model.getPosition())) {
            return cached;
        }

        long cacheTime = model.getCreateTime();
        // Elapsed time is the current millis minus the model's creation time. The window value,
        // default 300, is compared to it as it is, so with the default a model created 200 ms ago
        // is intercepted and one created 400 ms ago is not.
        if (System.currentTimeMillis() - cacheTime > getTimeWindowMillis(model.getPosition())) {
            return cached;
        }

        JSONObject extJson = new JSONObject();
        try {
            extJson.putOpt(decode(81, 100, 9246), decode(100, 113, 8365));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventReporter.getInstance().sendLabelEvent(decode(113, 127, 4607), extJson, model);
        // Returns true without proceeding, which ends dispatch for this model.
        cached = true;

        return cached;
    }

    private long getTimeWindowMillis(int id) {
        // Read as an int from the settings and widened to long for the comparison.
        return DownloadSettings.getById(id).getInt(decode(0, 37, 4112), 300);
    }

    private boolean isConfigEnabled(int id) {
        return DownloadSettings.getById(id).getInt(decode(37, 81, 5496), 0) == 1;
    }

    // 对 [start, end) 区间按 key 异或还原字符
    private static String decode(int start, int end, int key) {
        // XORs each short in [start, end) with key to rebuild one char; a range past the array
        // throws.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (sEncoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
