/*
 * Decides, before an ad download starts, whether to clear caches and hand the download to the app
 * info provider, using per-id settings and a threshold compared with the value getCurrentTime
 * reads. handleDownloadRequest takes one of three paths: a delay given by the caller, a header
 * fetch whose parsed length becomes the delay, or no delay, where only the timeout completes the
 * listener. startDownloadAfterDelay does the cleaning, event reporting and provider start, and
 * completes the listener unless the provider accepts. The static helpers let other callers pause,
 * restart with cleaning, and read the provider's interval.
 */
package com.ss.android.downloadlib.addownload;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.cache.CacheCleaner;
import com.ss.android.downloadlib.addownload.clean.CleanListener;
import com.ss.android.downloadlib.addownload.clean.CleanManager;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdEventDispatcher;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.jump.AdInfoUtils;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.network.HeadersCallback;
import com.ss.android.socialbase.downloader.network.cache.ConnectionWorker;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gates an ad download behind an optional space check. callbackCalled makes sure only one of the
 * timeout, header-fetch and delayed-start paths handles a request.
 */
public class AdSpaceChecker {
    /**
     * Encoded string data read by the static $ decoder. Every call passes a start, an end and an
     * XOR key, so the ranges used below must keep matching this array.
     */
    private static short[] $ = {1477, 1481, 1480, 1490, 1475, 1480, 1490, 1419, 1482, 1475, 1480, 1473, 1490, 1486,
            8222, 8209, 8216, 8220, 8211, 8226, 8206, 8205, 8220, 8222, 8216, 8226, 8212, 8211, 8206, 8201, 8220, 8209,
            8209, 8226, 8205, 8220, 8207, 8220, 8208, 8206, 5110, 5095, 5116, 5064, 5092, 5118, 5101, 5106, 4782, 4778,
            4790, 4779, 4794, 4736, 4796, 4787, 4794, 4798, 4785, 4736, 4780, 4790, 4773, 4794, 2411, 2404, 2413, 2409,
            2406, 2391, 2425, 2429, 2401, 2428, 2413, 2391, 2414, 2401, 2406, 2401, 2427, 2400, 4802, 4821, 4802, 4810,
            4815, 4802, 4801, 4815, 4806, 4860, 4816, 4819, 4802, 4800, 4806, 5663, 5646, 5653, 5665, 5658, 5649, 5641,
            5648, 5650, 5649, 5663, 5658, 5665, 5648, 5659, 5659, 5658, 5665, 5645, 5655, 5636, 5659, 1361, 1374, 1367,
            1363, 1372, 1389, 1345, 1346, 1363, 1361, 1367, 1389, 1372, 1373, 1389, 1367, 1372, 1373, 1351, 1365, 1370,
            1389, 1364, 1373, 1344, 1389, 1366, 1373, 1349, 1372, 1374, 1373, 1363, 1366, 2756, 2783, 2776, 2752, 2792,
            2771, 2782, 2774, 2779, 2776, 2768, 2792, 2757, 2770, 2756, 2754, 2779, 2755, 9695, 9680, 9689, 9693, 9682,
            9679, 9676, 9693, 9695, 9689, 9699, 9675, 9685, 9682, 9688, 9683, 9675, 9699, 9679, 9684, 9683, 9675, 7025,
            2989, 2985, 2997, 2984, 3001, 2947, 3007, 2992, 3001, 3005, 2994, 2947, 2991, 2997, 2982, 3001, 8897, 8910,
            8903, 8899, 8908, 8913, 8914, 8899, 8897, 8903, 8957, 8902, 8909, 8917, 8908, 8910, 8909, 8899, 8902, 8957,
            8899, 8900, 8918, 8903, 8912, 8957, 8915, 8919, 8907, 8918, 8903, 8957, 8897, 8910, 8903, 8899, 8908};

    /**
     * Set through setModel. handleDownloadRequest reads its download URL, so setModel must run
     * before the first request.
     */
    private AdDownloadBundle model;
    /**
     * Nothing in this class sets it true: each request resets it to false, and only
     * setDownloadStarted changes it otherwise.
     */
    private AtomicBoolean downloadStarted = new AtomicBoolean(false);
    /**
     * Every completion and timeout runnable is posted here, so it must be non-null before any
     * request.
     */
    private Handler handler;

    /**
     * The listener is completed at most once through these paths. If the delayed start succeeds,
     * this class never completes it.
     */
    void handleDownloadRequest(final int id, final long startTime, long delayMillis,
                               final DownloadLauncher.Callback listener) {
        // Reset on every request, even one that returns early because the listener is null.
        downloadStarted.set(false);
        // A null listener returns before any setting is read, so no timeout is posted and no
        // record is created or changed.
        if (listener == null) {
            return;
        }
        // If either setting is off, complete right away without creating or touching any record.
        if (!AdInfoUtils.isCleanSpaceEnabled(id) || !AdInfoUtils.isCheckBeforeDownload(id)) {
            listener.onComplete();
            return;
        }
        // Read up front for the delayed and header paths; the plain path replaces it with 0 below.
        long downloadTimeout = AdInfoUtils.getCheckTimeout(id);
        // Each request has its own flag, so a late path of the last request can neither silence
        // this request's timeout nor complete its own listener again.
        final AtomicBoolean callbackCalled = new AtomicBoolean(false);
        // model and its inner model must be set before this call, and the record lookup below is
        // keyed by this URL.
        final String url = model.model.getDownloadUrl();
        // Records are shared per URL. A new one is created with id 0 and cached so later lookups
        // by URL find it.
        DownloadAdInfo linkModel =
            AdDownloadCache.getInstance().getByUrl(url);          // 缓存获取、缓存存储
        if (linkModel == null) {
            linkModel = new DownloadAdInfo(model.model, model.eventConfig, model.controller, 0);
            AdDownloadCache.getInstance().putAdModel(linkModel);
        }
      // Cleared here. It is set to true only after tryStartDownload reports success.
      linkModel.setCleanSpaceHandled(false);

      // prepare runs for every request that passes the setting checks, whichever path follows, and
      // is skipped when no provider is set.
      if (AdDownloadGlobals.getAppInfoProvider() != null) {
        AdDownloadGlobals.getAppInfoProvider().prepare(linkModel.getAdId());
      }
        // Drop any clean listener left by an earlier request for this URL before a new one may be
        // registered.
        CleanManager.getInstance().unregister(linkModel.getDownloadUrl());

        // The per-id setting decides whether the headers are fetched to get a length that then
        // serves as the delay.
        final boolean fetchUrl = AdInfoUtils.isFetchLengthEnabled(id);   // 检测是否需要预请求下载链接
        final long finalDelayMillis = delayMillis;
        // Final copies so the anonymous callback and runnable below can capture the values.
        final DownloadAdInfo finalLinkModel = linkModel;
        // A positive caller delay takes priority, and the header fetch is then skipped entirely.
        if (finalDelayMillis > 0) {
            startDownloadAfterDelay(id, url, delayMillis, finalLinkModel, startTime, listener, callbackCalled);
        } else if (fetchUrl) {
                fetchDownloadUrl(url, finalLinkModel, callbackCalled, new DownloadLauncher.IdCallback() {
                  @Override
                  public void onId(long delay) {
                    // Reached only from the header callback, which has already set callbackCalled,
                    // so the pending timeout will not complete the listener a second time.
                    startDownloadAfterDelay(id, url, delay, finalLinkModel, startTime, listener, callbackCalled);
                  }
                });
        } else {
            // With no delay and no fetch, a zero timeout completes the listener on the handler's
            // next turn.
            downloadTimeout = 0;
        }

        // 当超时n秒后，如果下载仍然没有执行，直接回调
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If startDownloadAfterDelay or the header callback set the flag first, the
                // timeout does nothing. Otherwise it sets the flag so a header reply arriving
                // later is dropped.
                if (!callbackCalled.get()) {
                    callbackCalled.set(true);
                    listener.onComplete();
                }
            }
        }, downloadTimeout);
    }

    /**
     * putOpt leaves the entry out when url is null, and a JSONException is only printed, so the
     * object is always returned, possibly empty.
     */
    public static JSONObject buildEventExtra(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt($(14, 40, 8317), url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void startDownloadAfterDelay(int id, String url, long delay, DownloadAdInfo linkModel, long startTime,
                                         final DownloadLauncher.Callback listener,
                                         AtomicBoolean callbackCalled) {
        // Set first, so the pending timeout runnable and any late header callback both become
        // no-ops.
        callbackCalled.set(true);
        // Stays false on every path but a start the provider accepts, and that alone skips the
        // final completion post.
        boolean delayDownloadSuccess = false;

        // A zero or negative delay skips all checks, cleaning and events and goes straight to the
        // completion post.
        if (delay > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The delay is kept in this object, which reportDelayEvent and reportWaitDuration
                // extend before their events are sent.
                jsonObject.putOpt($(40, 48, 5015), delay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Threshold is extra + (1 + ratio) * delay - startTime. For example, 100 + 1.5 * 1000
            // - 200 = 1400.
            long scheduleTime = AdInfoUtils.getExtraSpace(id) + Double.valueOf((1 + AdInfoUtils.getSettingDouble(id)) * delay).longValue() -
                            (startTime);
            // The threshold is compared with this reading before cleaning and again after it.
            long now = getCurrentTime();
            // When the current value already meets the threshold, nothing is cleaned and the
            // listener is simply completed.
            if (now < scheduleTime) {
                // The delay event carries the delay, the value read before cleaning and the
                // threshold.
                reportDelayEvent(linkModel, jsonObject, scheduleTime, now);
                // Caches are cleared only while below the threshold, and the clearing event is
                // sent whether or not the start follows.
                clearCacheAndReport(linkModel);
                // Read again after clearing caches. If the threshold is now met, the start is
                // skipped and only the wait is reported.
                long mDownloadRealStartTime = getCurrentTime();
                if (mDownloadRealStartTime < scheduleTime) {
                  // Marks the record that handleDownloadRequest took from, or put into, the URL
                  // cache for this URL.
                  linkModel.setNeedCleanSpace(true);
                    String downloadUrl = linkModel.getDownloadUrl();
                    // Registered for the record's URL before the start is tried; the next request
                    // for that URL unregisters it in handleDownloadRequest.
                    CleanManager.getInstance().register(downloadUrl, new CleanListener() {
                    });
                    // The threshold and true go to the provider with the URL; cleanSpace makes the
                    // same call with false.
                    delayDownloadSuccess = tryStartDownload(id, linkModel, url, scheduleTime);
                    if (delayDownloadSuccess) {
                        linkModel.setCleanSpaceHandled(true);
                    }
                } else {
                    // Reports after minus before: with 1000 before cleaning and 1400 after, the
                    // event holds 400.
                    reportWaitDuration(linkModel, jsonObject, now, mDownloadRealStartTime);
                }
            }
        }
        // Every path that doesn't start the download completes the listener, posted to the handler
        // rather than run inline.
        if (!delayDownloadSuccess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            });
        }
    }

    /**
     * Stores an encoded space status on the record and saves it through AdEventDispatcher before
     * the event is sent.
     */
    private void reportWaitDuration(final DownloadAdInfo linkModel, JSONObject jsonObject, long before, long after) {
        linkModel.setSpaceStatus($(193, 194, 6976));
        AdEventDispatcher.getInstance().save(linkModel);
        try {
          jsonObject.putOpt($(194, 210, 3036), after - before);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AdEventReporter.getInstance().sendEventWithJson($(210, 247, 8866),
            jsonObject, linkModel);
    }

    private static void clearCacheAndReport(DownloadAdInfo linkModel) {
        // Read around all the clearing steps so the event reports how much the value changed: 5000
        // before and 5600 after gives 600.
        long mDownloadRealStartTime = getCurrentTime();
        if (AdDownloadGlobals.getAppInfoProvider() != null) {
          AdDownloadGlobals.getAppInfoProvider().clearCache();
        }
        // Expired download records and downloaded files are cleared on every call. The external
        // cache is cleared only when the setting for the record's position is on, not the request
        // id the other checks use.
        CacheCleaner.cleanExpiredDownloads();
        CacheCleaner.cleanExpiredDownloadedFiles();
        if (AdInfoUtils.isSettingEnabledFor(linkModel.getPosition())) {
          CacheCleaner.cleanExternalCache(AdDownloadGlobals.getContext());
        }
        long cacheClearDuration = getCurrentTime() - mDownloadRealStartTime;
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.putOpt($(48, 64, 4831), cacheClearDuration);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AdEventReporter.getInstance().sendEventWithJson($(64, 82, 2312),
            jsonObject, linkModel);
    }

    /**
     * Adds to the object that already holds the delay, so one event carries delay, current value
     * and threshold together.
     */
    private void reportDelayEvent(DownloadAdInfo linkModel, JSONObject jsonObject, long scheduleTime, long now) {
        try {
          jsonObject.putOpt($(82, 97, 4771), now);
          jsonObject.putOpt($(97, 119, 5758), scheduleTime);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AdEventReporter.getInstance().sendEventWithJson($(119, 153, 1330),
                jsonObject, linkModel);
    }

    /**
     * Returns false if clean-space is off or there is no provider. Only the missing-provider case
     * reports an event, with code 3.
     */
    private boolean tryStartDownload(final int id, @NonNull DownloadAdInfo linkModel, String url, long scheduleTime) {
        if (AdInfoUtils.isCleanSpaceEnabled(id)) {
          if (AdDownloadGlobals.getAppInfoProvider() != null) {
            // The provider's answer is returned unchanged, and no event is sent when it refuses.
            return AdDownloadGlobals.getAppInfoProvider().startDownload(id, url, true, scheduleTime);
          } else {
            JSONObject jsonObject = new JSONObject();
            try {
              jsonObject.putOpt($(153, 171, 2743), 3);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            AdEventReporter.getInstance().sendEventWithJson($(171, 193, 9660), jsonObject,
                linkModel);
          }
        }
        return false;
    }

    /**
     * 解析headers，获取包大小
     */
    private void fetchDownloadUrl(final String url, final DownloadAdInfo linkModel,
                                  final AtomicBoolean callbackCalled,
                                  final DownloadLauncher.IdCallback listener) {
        // With no listener the headers are never fetched and nothing here sets callbackCalled, so
        // only the timeout completes the caller.
        if (listener == null) {
            return;
        }
        ConnectionWorker.fetchHeaders(url, new HeadersCallback() {
            // This callback has its own encoded array and decoder, which shadow the outer ones
            // inside it, so its $ calls index this shorter array.
            private short[] $ = {2058, 2075, 2048, 2100, 2072, 2050, 2065, 2062, 1537, 1558, 1537, 1545,
                    1548, 1537, 1538, 1548, 1541, 1599, 1555, 1552, 1537, 1539, 1541};

            @Override
            public void onHeaders(Map<String, String> headers) {
                // The first of this callback and the timeout wins. The later one returns without
                // touching the listener.
                if (callbackCalled.get()) {
                    // 已经回调过
                    return;
                }
                // Set before the headers are parsed, so a timeout running meanwhile finds the flag
                // set and does nothing.
                callbackCalled.set(true);
                long delay = parseLengthFromHeaders(headers);
                if (delay > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt($(0, 8, 2155), delay);
                        jsonObject.putOpt($(8, 23, 1632), getCurrentTime());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A delay of 0 still reaches the listener. startDownloadAfterDelay then skips
                // scheduling and completes.
                listener.onId(delay);
            }

            // 解码字符串
            private String $(int start, int end, int key) {
                // Same scheme as the outer decoder, reading this callback's array; start and end
                // must stay within it.
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) ($[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Returns 0 for null or empty headers, a missing key, or a value that doesn't parse as a long.
     * The first key that matches, ignoring case, is used.
     */
    private long parseLengthFromHeaders(Map<String, String> headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }
        long length = 0;
        // The try wraps the whole loop, so a matching key whose value doesn't parse ends the
        // search without checking later entries.
        try {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
              String key = entry.getKey();
              String value = entry.getValue();
              // The key text comes from the outer array. equalsIgnoreCase is false for a null key,
              // so such entries are passed over.
              if ($(0, 14, 1446).equalsIgnoreCase(key)) {
                length = Long.parseLong(value);
                break;
              }
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return length;
    }

    private static long getCurrentTime() {
        // Despite the method's name, the value comes from AppUtils.getExternalFreeBytes(0), and
        // every comparison and difference in this class uses it.
        return AppUtils.getExternalFreeBytes(0);
    }

    /**
     * Package-private, so instances come from this package; the handler is required by every
     * request path.
     */
    AdSpaceChecker(Handler handler) {
        this.handler = handler;
    }

    /**
     * Pauses the provider only when clean-space is on for the id and the provider reports it
     * running; otherwise does nothing.
     */
    public static void markSpaceShortage(int adId) {
      if (AdInfoUtils.isCleanSpaceEnabled(adId)) {
        if (AdDownloadGlobals.getAppInfoProvider() != null && AdDownloadGlobals.getAppInfoProvider().isRunning()) {
          AdDownloadGlobals.getAppInfoProvider().pause();
        }
      }
    }

    /**
     * Registers a clean listener only when the provider confirms the start. With clean-space off
     * or no provider, returns false.
     */
    public static boolean cleanSpace(DownloadInfo info, long scheduleTime) {
      // The download's own id stands in as the ad id for the setting check and the provider call.
      int adId = info.getId();
      if (AdInfoUtils.isCleanSpaceEnabled(adId)) {
        if (AdDownloadGlobals.getAppInfoProvider() != null) {
          boolean ret =
              AdDownloadGlobals.getAppInfoProvider().startDownload(adId, info.getUrl(), false, scheduleTime);
          if (ret) {
            // Registered only after a confirmed start, while the delayed path registers before
            // trying.
            CleanManager.getInstance().register(info.getUrl(), new CleanListener() {
            });
          }
          return ret;
        }
      }
      return false;
    }

    /**
     * Returns 0 when no provider is set.
     */
    public static long getCleanThreshold() {
      long interval = 0;
      if (AdDownloadGlobals.getAppInfoProvider() != null) {
        interval = AdDownloadGlobals.getAppInfoProvider().getInterval();
      }
      return interval;
    }

    public boolean isDownloadStarted() {
      return downloadStarted.get();
    }

    public void setDownloadStarted(boolean downloadStarted) {
      this.downloadStarted.set(downloadStarted);
    }

    public void setModel(AdDownloadBundle downloadBundle) {
        this.model = downloadBundle;
    }

    // 解码字符串
    private static String $(int start, int end, int key) {
        // Each char is the stored short XOR key; an end past the array or below start throws.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) ($[start + i] ^ key);
        }
        return new String(chars);
    }
}
