/*
 * Decides whether an ad's deep link should be intercepted, and runs the compliance step that comes
 * before an ad download starts. tryStartCompliantDownload first looks for app details already
 * cached under the ad id or the download id. If none are cached, it queries the server on a
 * background step, and parseAdInfo caches the parsed reply and starts the icon fetch. A later step
 * then opens the compliance dialog, or falls back to continueDownload. One shared instance also
 * holds a soft reference to an activity: storeActivity sets it and takeActivity hands it out.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.download.api.config.RequestCallback;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.DownloadLauncher;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.downloadlib.DownloadFailureHandler;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.AsyncChain;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton; the holder class builds the instance on first use of getInstance.
 */
public class AdComplianceManager {

    private static short[] $ = {};

    private SoftReference<Activity> activityRef;

    public static AdComplianceManager getInstance() {
        return AdComplianceHolder.instance;
    }

    private static class AdComplianceHolder {
        private static AdComplianceManager instance = new AdComplianceManager();
    }

    private AdComplianceManager() { }

    /**
     * Returns true only when all of these hold: the model is an ad, the configured strategy is
     * non-zero, the deep link has a non-empty web URL, and that URL does not fully match the
     * configured pattern.
     */
    public boolean shouldInterceptDeepLink(DownloadModel model) {
        if (!model.isAd()) {
            return false;
        }
        int interceptStrategy =
                AdDownloadGlobals.getExtraJson().optInt($(147, 168, 6297));
        if (interceptStrategy == 0) {
            return false;
        }
        String webUrl = model.getDeepLink() == null ? null : model.getDeepLink().getWebUrl();
        if (TextUtils.isEmpty(webUrl)) {
            return false;
        }
        // The pattern is read from the extra config and compiled on every call, so config changes
        // take effect without a restart; when the key is missing, a built-in default pattern is
        // used.
        final Pattern compile = Pattern.compile(AdDownloadGlobals.getExtraJson().optString(
                $(168, 190, 9400), $(190, 278, 1168)));
        return !compile.matcher(webUrl).matches();
    }

    /**
     * Returns false only when there is neither an ad id nor a package name to query with; in every
     * other case the compliance flow has taken over and true is returned, whether the details come
     * from the cache or from the background request.
     */
    public boolean tryStartCompliantDownload(@NonNull AdDownloadBundle bundle) {
        long downloadId = bundle.id;
        // Stays 0 when the log extra is missing, is not valid JSON, or lacks the id key, so the
        // lookup below then succeeds only through the download id.
        long adId = 0;
        if (!TextUtils.isEmpty(bundle.model.getLogExtra())) {
            try {
                final JSONObject json = new JSONObject(bundle.model.getLogExtra());
                adId = AppUtils.getJsonLong(json, $(278, 288, 9077));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Status 3 marks a log extra that yielded no positive ad id; status 9 below marks a
            // log extra that is entirely absent.
            if (adId <= 0) {
                ComplianceEventReporter.sendStatusEvent(3, bundle);
            }
        } else {
            ComplianceEventReporter.sendStatusEvent(9, bundle);
            AdErrorLogger.getInstance().reportError($(310, 341, 6397));
        }

        // The ad id is tried first, then the download id, matching the two keys resolveId can
        // produce when the info is stored.
        ComplianceAppInfo info = ComplianceInfoCache.getInstance().getByEitherId(adId, downloadId);
        if (info != null) {
            AdImageCache.getInstance().loadBitmapAsync(info.getId(), downloadId, info.iconUrl);
            showDelegateActivity(info.getId());
            ComplianceEventReporter.sendEvent($(288, 310, 2408), bundle);
        } else {
            // 拼接查询参数：广告 id 与包名
            StringBuilder stringBuilder = new StringBuilder();
            // A query built from id 42 and package p comes out as the id part with 42, then the
            // separator, then the package part with p; if only one value is present, the separator
            // is left out.
            if (adId > 0) {
                stringBuilder.append($(341, 352, 2788)).append(adId);
            }
            if (!TextUtils.isEmpty(bundle.model.getPackageName())) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append($(352, 353, 1154));
                }
                stringBuilder.append($(353, 366, 7329))
                        .append(bundle.model.getPackageName());
            }

            // 既没有广告 id 也没有包名
            if (stringBuilder.length() <= 0) {
                ComplianceEventReporter.sendStatusEvent(6, bundle);
                return false;
            }
            // The base query URL is prefixed here; everything after it comes from the builder.
            final String url = $(366, 421, 6901) + stringBuilder.toString();
            // The ad id is copied into a final local so the anonymous steps below can capture it.
            final long requestAdId = adId;
            AsyncChain.start(new AsyncChain.Step<String, Boolean>() {
                private static short[] $ = {};

                @Override
                public Boolean apply(String url) {
                    // A one-element array lets the network callbacks set a value that this step
                    // then returns to the next step.
                    final boolean[] result = {false};
                    HashMap<String, Object> queryHeader = new HashMap<>();
                    AdDownloadGlobals.getNetworkConfig().request($(0, 3, 691), url, queryHeader, new RequestCallback() {
                        @Override
                        public void onResponse(String content) {
                            result[0] = parseAdInfo(requestAdId, downloadId, content);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Status 2 records a failed info request; the false result sends the
                            // next step to continueDownload.
                            ComplianceEventReporter.sendStatusById(2, downloadId);
                            result[0] = false;
                        }
                    });
                    return result[0];
                }

                private static String $(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) ($[start + i] ^ key);
                    }
                    return new String(chars);
                }
            }, url).then(new AsyncChain.Step<Boolean, Object>() {
                private static short[] $ = {};

                @Override
                public Object apply(Boolean result) {
                    if (result) {
                        // resolveId is called with the same pair parseAdInfo used for the cache
                        // key, so the dialog looks up the entry that was just stored.
                        showDelegateActivity(ComplianceAppInfo.resolveId(requestAdId, downloadId));
                        ComplianceEventReporter.sendEventById($(0, 22, 2564), downloadId);
                    } else {
                        continueDownload(downloadId);
                    }
                    return null;
                }

                private static String $(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) ($[start + i] ^ key);
                    }
                    return new String(chars);
                }
            }).execute();
        }
        return true;
    }

    /**
     * Any parse failure, including a permission entry that is not a JSON object, lands in the
     * catch and is reported as status 7, just like a missing or empty data object.
     */
    private boolean parseAdInfo(final long adId, final long downloadId, final String content) {
        try {
            final JSONObject json = new JSONObject(content);
            final JSONObject data = json.optJSONObject($(0, 7, 7496));
            if (data == null || data.length() == 0) {
                ComplianceEventReporter.sendStatusById(7, downloadId);
                return false;
            }
            ComplianceAppInfo adInfo = new ComplianceAppInfo();
            // Fields read with optString become empty strings when absent, so a partial reply
            // still produces a cached entry.
            adInfo.id = ComplianceAppInfo.resolveId(adId, downloadId);
            adInfo.iconUrl = data.optString($(7, 15, 4781));
            adInfo.appName = data.optString($(15, 23, 9496));
            adInfo.privacyPolicyUrl = data.optString($(23, 35, 4028));
            adInfo.packageName = data.optString($(35, 47, 9867));
            adInfo.versionName = data.optString($(47, 61, 834));
            adInfo.developerName = data.optString($(61, 71, 5579));

            JSONArray permissionList = data.optJSONArray($(71, 82, 8157));
            if (permissionList != null) {
                for (int i = 0; i < permissionList.length(); i++) {
                    // Each permission becomes a pair of two string fields, added in array order.
                    JSONObject permission = (JSONObject) permissionList.get(i);
                    adInfo.permissions.add(new Pair<>(
                            permission.optString($(82, 97, 8181)),
                            permission.optString($(97, 112, 3223))));
                }
            }

            // The info is cached before the icon fetch starts, so the dialog can show the text
            // while the bitmap is still loading.
            ComplianceInfoCache.getInstance().cacheInfo(adInfo);
            AdImageCache.getInstance().loadBitmapAsync(adInfo.getId(), downloadId, adInfo.iconUrl);
            return true;
        } catch (Exception e) {
            AdErrorLogger.getInstance().reportException(e, $(112, 147, 6078));
            ComplianceEventReporter.sendStatusById(7, downloadId);
            return false;
        }
    }

    /**
     * Resumes the normal download through the handler registered for the bundle's download URL; if
     * no handler is registered, it reports status 11 and logs an error instead.
     */
    public void continueDownload(long downloadId) {
        AdDownloadBundle bundle = AdDownloadCache.getInstance().getBundle(downloadId);
        final DownloadLauncher task =
                DownloadFailureHandler.getInstance().getAdHandler(bundle.model.getDownloadUrl());
        if (task != null) {
            task.startDownloadInternal(true, true);
        } else {
            ComplianceEventReporter.sendStatusById(11, downloadId);
            AdErrorLogger.getInstance().reportError($(421, 447, 2968));
        }
    }

    /**
     * Hands out the stored activity and clears the reference, so each stored activity is returned
     * once; the result is null if the soft reference has already been cleared.
     */
    public Activity takeActivity() {
        Activity activity = activityRef.get();
        activityRef = null;
        return activity;
    }

    public void storeActivity(Activity activity) {
        // A soft reference keeps this singleton from holding the activity in memory by itself.
        activityRef = new SoftReference<>(activity);
    }

    public void showDelegateActivity(long adId) {
        TTDelegateActivity.startComplianceDialog(adId);
    }

    // 解码混淆的字符串
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) ($[start + i] ^ key);
        }
        return new String(chars);
    }

}
