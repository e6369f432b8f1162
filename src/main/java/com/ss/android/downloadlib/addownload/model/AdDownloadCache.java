/*
 * Holds a single in-process store of download parts keyed by download id, in three maps for
 * models, event configs and controllers. A fourth map holds ad info records keyed by ad id.
 * getBundle joins the three parts into an AdDownloadBundle. putAdModel and removeAll mirror ad
 * info changes to AdEventDispatcher, and loadFromStore merges the stored records back in once on a
 * background pool. Lookups by package name, URL, position or DownloadInfo scan the ad info values
 * linearly and return the first hit, and a ConcurrentHashMap gives those values no defined order.
 */
package com.ss.android.downloadlib.addownload.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.download.EmptyDownloadController;
import com.ss.android.download.api.download.EmptyDownloadEventConfig;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.DownloadThreadManager;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdDownloadCache {

    /**
     * Read only through decode.
     */
    private static short[] ENCODED = {9115, 9094, 9098, 9100, 9119, 732, 734, 719, 757, 730, 719, 722, 717, 734, 758, 724, 735, 734, 727, 761, 706, 754, 725, 733, 724};
    /**
     * Set once the stored records have been merged. It is volatile so the double-checked test in
     * loadFromStore sees the change across threads.
     */
    private volatile boolean loaded = false;

    /**
     * Touches only AdDownloadModel instances and sets the package name on every one whose URL
     * matches. An empty argument makes the call do nothing.
     */
    public void updatePackageName(String downloadUrl, String packageName) {
        if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(packageName)) {
            for (DownloadModel item : modelMap.values()) {
                if (item instanceof AdDownloadModel) {
                    if (TextUtils.equals(item.getDownloadUrl(), downloadUrl)) {
                        ((AdDownloadModel) item).setPackageName(packageName);
                    }
                }
            }
        }
    }

    public DownloadController getController(long downloadId) {
        return controllerMap.get(downloadId);
    }

    public DownloadAdInfo findByPackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (DownloadAdInfo adModel : adModelMap.values()) {
                if (adModel != null && packageName.equals(adModel.getPackageName())) {
                    return adModel;
                }
            }
        }
        return null;
    }

    private AdDownloadCache() {

    }

    /**
     * Never returns null, but model stays null when none was put for this id, and isInvalid on the
     * result is then true. A missing config or controller is replaced by an empty implementation.
     */
    @NonNull
    public AdDownloadBundle getBundle(long downloadId) {
        AdDownloadBundle wrapper = new AdDownloadBundle();
        wrapper.id = downloadId;
        wrapper.model = getDownloadModel(downloadId);

        wrapper.eventConfig = getEventConfig(downloadId);
        if (wrapper.eventConfig == null) {
            wrapper.eventConfig = new EmptyDownloadEventConfig();
        }

        wrapper.controller = getController(downloadId);
        if (wrapper.controller == null) {
            wrapper.controller = new EmptyDownloadController();
        }

        return wrapper;
    }

    /**
     * The instance is created when the holder class is first loaded, and class initialisation
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static AdDownloadCache INSTANCE = new AdDownloadCache();
    }

    public static AdDownloadCache getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the live map, so changes made through it skip the dispatcher mirroring done by
     * putAdModel and removeAll.
     */
    public ConcurrentHashMap<Long, DownloadAdInfo> getAdModelMap() {
        return adModelMap;
    }

    private final ConcurrentHashMap<Long, DownloadModel> modelMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadEventConfig> eventConfigMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadController> controllerMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadAdInfo> adModelMap = new ConcurrentHashMap<>();

    public void putController(long downloadId, DownloadController controller) {
        if (controller != null) {
            controllerMap.put(downloadId, controller);
        }
    }

    /**
     * Keyed by the model's own id. A deep link on the model gets the same id and package name, so
     * it can be matched back to the model.
     */
    public void putModel(DownloadModel model) {
        if (model != null) {
            modelMap.put(model.getId(), model);
            if (model.getDeepLink() != null) {
                model.getDeepLink().setId(model.getId());
                model.getDeepLink().setPackageName(model.getPackageName());
            }
        }
    }

    public DownloadEventConfig getEventConfig(long downloadId) {
        return eventConfigMap.get(downloadId);
    }

    public void putEventConfig(long downloadId, DownloadEventConfig downloadEventConfig) {
        if (downloadEventConfig != null) {
            eventConfigMap.put(downloadId, downloadEventConfig);
        }
    }

    public DownloadModel getDownloadModel(long downloadId) {
        return modelMap.get(downloadId);
    }

    public DownloadAdInfo getAdModel(long downloadId) {
        return adModelMap.get(downloadId);
    }

    public DownloadAdInfo getByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (DownloadAdInfo adModel : adModelMap.values()) {
                if (adModel != null && url.equals(adModel.getDownloadUrl())) {
                    return adModel;
                }
            }
        }
        return null;
    }

    /**
     * Tries three passes in order: a position equal to the DownloadInfo id, then a long read from
     * the extra JSON under a fixed key and compared with getAdId, then an equal download URL. A
     * non-zero id with no match is reported to AdErrorLogger before the URL pass runs. Malformed
     * extra JSON is printed and also falls through to the URL pass.
     */
    public DownloadAdInfo findByDownloadInfo(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            for (DownloadAdInfo adModel : adModelMap.values()) {
                if (adModel != null && adModel.getPosition() == downloadInfo.getId()) {
                    return adModel;
                }
            }

            if (!TextUtils.isEmpty(downloadInfo.getExtra())) {
                try {
                    JSONObject json = new JSONObject(downloadInfo.getExtra());
                    long adId = AppUtils.getJsonLong(json, decode(0, 5, 9214));
                    if (adId != 0) {
                        for (DownloadAdInfo adModel : adModelMap.values()) {
                            if (adModel != null && adModel.getAdId() == adId) {
                                return adModel;
                            }
                        }

                        AdErrorLogger.getInstance().reportError(decode(5, 25, 699));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (DownloadAdInfo adModel : adModelMap.values()) {
                if (adModel != null) {
                    if (TextUtils.equals(adModel.getDownloadUrl(), downloadInfo.getUrl())) {
                        return adModel;
                    }
                }
            }
        }
        return null;
    }

    @NonNull
    public Map<Long, DownloadAdInfo> retargetByUrl(String url, String targetPackageName) {
        Map<Long, DownloadAdInfo> result = new HashMap<>();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(targetPackageName)) {
            for (DownloadAdInfo adModel : adModelMap.values()) {
                if (adModel != null) {
                    if (TextUtils.equals(adModel.getDownloadUrl(), url)) {
                        adModel.setPackageName(targetPackageName);
                        result.put(adModel.getAdId(), adModel);
                    }
                }
            }
        }
        return result;
    }

    public void removeAll(List<Long> ids){
        // Ids are turned into strings for the dispatcher keys. The same lock as putAdModel is
        // held, so a put and a remove can't interleave between the map and the dispatcher.
        synchronized (this) {
            List<String> keys = new ArrayList<>();
            for(long id: ids){
                keys.add(String.valueOf(id));
                adModelMap.remove(id);
            }
            AdEventDispatcher.getInstance().removeByKeys(keys);
        }
    }

    public void putAdModel(DownloadAdInfo adModel) {
        synchronized (this) {
            if (adModel != null) {
                adModelMap.put(adModel.getAdId(), adModel);
                AdEventDispatcher.getInstance().save(adModel);
            }
        }
    }

    public void loadFromStore() {
        // Concurrent calls load at most once because of the double check. putAll replaces any
        // in-memory record that has the same ad id with the loaded copy.
        DownloadThreadManager.getInstance().executeOnAsyncPool(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    synchronized (AdDownloadCache.class) {
                        if (!loaded) {
                            adModelMap.putAll(AdEventDispatcher.getInstance().loadAll());
                            loaded = true;
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * Clears only the three bundle maps and leaves any ad info for this id in place.
     */
    public void removeById(long downloadId) {
        modelMap.remove(downloadId);
        eventConfigMap.remove(downloadId);
        controllerMap.remove(downloadId);
    }

    /**
     * Compares model_type with each record's getPosition and returns the first equal one, or null.
     */
    public DownloadAdInfo findByModelType(int model_type) {
        for (DownloadAdInfo adInfo : adModelMap.values()) {
            if (adInfo == null || adInfo.getPosition() != model_type) {
                continue;
            }
            return adInfo;
        }
        return null;
    }

    /**
     * Builds a string from ENCODED between the two indices, XOR-ing each value with the key.
     */
    private static String decode(int i1, int i2, int i3) {
        char[] cs = new char[i2 - i1];
        for (int i4 = 0; i4 < i2 - i1; i4++) {
            cs[i4] = (char) (ENCODED[i1 + i4] ^ i3);
        }
        return new String(cs);
    }

}
