/*
 * A Runnable that runs for a download whose ad record is in AdDownloadCache. It reports an event,
 * estimates the bytes still needed, and frees space through the host provider and the three
 * CacheCleaner passes, then measures free external space again. If the space is enough, it tags
 * and saves the ad info, reports the bytes gained and restarts the download. Otherwise it asks the
 * host provider to clean space, or reports a label event when no provider exists. Nothing happens
 * when the download info is null or has no ad record.
 */
package com.ss.android.downloadlib.addownload.cache;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdEventDispatcher;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCompleteEvent implements Runnable {

    /**
     * Set once by the constructor and possibly null, which run checks first.
     */
    private DownloadInfo downloadInfo;

    public DownloadCompleteEvent(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void run() {
        if (downloadInfo == null) {
            return;
        }

        DownloadAdInfo downloadAdInfo = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        if (downloadAdInfo == null) {
            return;
        }

        AdEventReporter.getInstance().sendEvent(decrypt(0, 15, -19668), downloadAdInfo);

        double waitPercent = AdInfoUtils.getSettingDouble(downloadInfo.getId());
        // Needed bytes equal the total scaled by 1 + waitPercent, minus the bytes already written,
        // with any fraction truncated. For example, a waitPercent of 0.1, a total of 100 MB and 40
        // MB written give 110 − 40 = 70 MB.
        long needContinueBytes = Double.valueOf((1 + waitPercent) * downloadInfo.getTotalBytes()).longValue() - downloadInfo.getCurBytes();
        // Measured before any cleaning so that the later difference shows what this run freed.
        long beforeClean = AppUtils.getExternalFreeBytes(0L);
        if (AdDownloadGlobals.getAppInfoProvider() != null) {

            AdDownloadGlobals.getAppInfoProvider().cleanCache();
        }

        CacheCleaner.cleanExpiredDownloads();
        CacheCleaner.cleanExpiredDownloadedFiles();
        // The whole external cache is wiped only when the setting is enabled for the ad's
        // position.
        if (AdInfoUtils.isSettingEnabledFor(downloadAdInfo.getPosition())) {
            CacheCleaner.cleanExternalCache(AdDownloadGlobals.getContext());
        }

        long afterClean = AppUtils.getExternalFreeBytes(0L);
        boolean isEnough = afterClean >= needContinueBytes;
        if (isEnough) {
            downloadAdInfo.setOpenTag(decrypt(15, 16, -18980));
            AdEventDispatcher.getInstance().save(downloadAdInfo);
            JSONObject jsonObject = new JSONObject();
            try {
                // The gain can be negative if other writers used space during the cleanup.
                jsonObject.putOpt(decrypt(16, 32, -17476), (afterClean - beforeClean));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdEventReporter.getInstance().sendLabelEvent(decrypt(32, 69, -22689), jsonObject, downloadAdInfo);
            // The ad info is saved before the restart, but the save itself finishes
            // asynchronously.
            Downloader.getInstance(AdDownloadGlobals.getContext()).restart(downloadInfo.getId());
        } else {
            if (AdDownloadGlobals.getAppInfoProvider() != null) {

                downloadAdInfo.setHidden(false);
                // An empty CacheEntry is registered under the ad's download URL before the
                // provider is asked to clean.
                DownloadCache.getInstance().putEntry(downloadAdInfo.getDownloadUrl(), new CacheEntry() {});
                // The provider receives the needed byte count. The ad is marked paused by the user
                // only when the provider returns true.
                boolean success = AdDownloadGlobals.getAppInfoProvider().requestCleanSpace(downloadInfo.getId(), downloadInfo.getUrl(), true, needContinueBytes);
                if (success) {
                    downloadAdInfo.setPausedByUser(true);
                }

            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Used only when there is no app info provider to ask for space.
                    jsonObject.putOpt(decrypt(69, 87, -18062), 3);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdEventReporter.getInstance().sendLabelEvent(decrypt(87, 109, -18438), jsonObject, downloadAdInfo);
            }
        }
    }

    private static short[] stringTable = {-19633, -19648, -19639, -19635, -19646, -19617, -19620, -19635, -19633, -19639, -19597, -19624, -19635, -19617, -19641, -18963, -17459, -17463, -17451, -17464, -17447, -17437, -17441, -17456, -17447, -17443, -17454, -17437, -17457, -17451, -17466, -17447, -22724, -22733, -22726, -22722, -22735, -22740, -22737, -22722, -22724, -22726, -22784, -22725, -22736, -22744, -22735, -22733, -22736, -22722, -22725, -22784, -22722, -22727, -22741, -22726, -22739, -22784, -22738, -22742, -22730, -22741, -22726, -22784, -22724, -22733, -22726, -22722, -22735, -18175, -18150, -18147, -18171, -18131, -18154, -18149, -18157, -18146, -18147, -18155, -18131, -18176, -18153, -18175, -18169, -18146, -18170, -18535, -18538, -18529, -18533, -18540, -18551, -18550, -18533, -18535, -18529, -18523, -18547, -18541, -18540, -18530, -18539, -18547, -18523, -18551, -18542, -18539, -18547};

    // Decodes an XOR-obfuscated string from the table
    private static String decrypt(int start, int end, int xorKey) {
        // Each char is the table entry XOR a negative key. The char cast keeps the low 16 bits.
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            data[i] = (char) (stringTable[start + i] ^ xorKey);
        }
        return new String(data);
    }
}
