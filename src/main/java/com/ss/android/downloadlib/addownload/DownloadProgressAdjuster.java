/*
 * Reshapes reported progress along a square-root curve when two per-id settings are both 1;
 * otherwise values pass through unchanged. Bytes become a whole percent, adjustPercent bends that
 * percent, and the result is turned back into bytes.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

public class DownloadProgressAdjuster {
    private static short[] $ = {7883, 7898, 7886, 7880, 7902, 7908, 7892, 7883, 7887, 7890, 7894, 7890, 7880, 7902,
            7908, 7883, 7881, 7902, 7887, 7902, 7893, 7903, 7908, 7903, 7892, 7884, 7893, 7895, 7892, 7898, 7903, 7908,
            7883, 7902, 7881, 7896, 7902, 7893, 7887, 7908, 7880, 7884, 7890, 7887, 7896, 7891, 4985, 4968, 4988, 4986,
            4972, 4950, 4966, 4985, 4989, 4960, 4964, 4960, 4986, 4972, 4950, 4986, 4990, 4960, 4989, 4970, 4961};

    // 调整currentBytes
    public static long adjustCurrentBytes(int adId, long curBytes, long totalBytes) {
        // Zero or negative bytes become 0, and a non-positive total leaves curBytes as is.
        // Example: 25 of 100 bytes is 25%, adjusted to 50%, giving 50 bytes; 1 of 1000 truncates
        // to 0% and stays 0.
        if (isAdjustEnabled(adId)) {
            if (curBytes <= 0) {
                curBytes = 0;
            } else if (totalBytes > 0) {
                // 这里需要curBytes > 0 && totalBytes > 0
                int curPercent = (int) (curBytes * 100 / totalBytes);
                int adjustedPercent = adjustPercent(adId, curPercent);
                curBytes = adjustedPercent * totalBytes / 100;          // 重新根据百分比计算对应的bytes
            }
        }
        return curBytes;
    }

    public static DownloadShortInfo adjustShortInfo(DownloadShortInfo downloadShortInfo) {
        // The long id is narrowed to int for the settings lookup; the object is changed in place
        // and returned.
        if (downloadShortInfo != null && isAdjustEnabled((int)downloadShortInfo.id)) {
            downloadShortInfo.currentBytes = adjustCurrentBytes((int)downloadShortInfo.id, downloadShortInfo.currentBytes, downloadShortInfo.totalBytes);
        }
        return downloadShortInfo;
    }

    public static int adjustPercent(int adId, int curPercent) {
        // 0 and 100 stay unchanged, while 1 to 99 map to 10 to 99. For example, 50 becomes 70
        // because the cast truncates 70.7.
        if (curPercent > 0 && curPercent < 100 && isAdjustEnabled(adId)) {
            int sqrtVal = (int) (10 * Math.sqrt(curPercent));
            return sqrtVal;
        }
        return curPercent;
    }

    /**
     * The first getInt short-circuits the second. Nested callers repeat this check on every call.
     */
    private static boolean isAdjustEnabled(int adId) {
        // 这里需要确认是否有设置且是否开启，默认情况下不开启
        return DownloadSettings.getById(adId).getInt($(0, 46, 7867), 0) == 1 &&
            DownloadSettings.getById(adId).getInt($(46, 67, 4873), 0) == 1;
    }

    // 解码字符串
    private static String $(int start, int end, int key) {
        // Same scheme as the helper's table: each char is the short at start+i XORed with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) ($[start + i] ^ key);
        }
        return new String(chars);
    }
}
