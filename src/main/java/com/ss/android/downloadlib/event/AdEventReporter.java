/*
 * Builds analytics events for ad-driven downloads and hands them to the globally registered
 * download config. Every public entry point funnels into the private six-argument sendEvent. That
 * method rejects a null or invalid data source, fills an AdEvent with tag, label, ad id, log extra
 * and a payload from buildEventJson merged with caller JSON, and lets dispatchEvent pick the v3 or
 * legacy callback. Lifecycle hooks look up state in AdDownloadCache by id or DownloadInfo and add
 * their own fields; the begin and failure hooks also update the record and persist it through
 * AdEventDispatcher after sending. Every key and default label comes from decode over the static
 * short table, which the class initializer fills before any method can run.
 */
package com.ss.android.downloadlib.event;

import android.os.Build;
import android.support.annotation.NonNull;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.AdEvent;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdEventDispatcher;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.EventExtras;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionDialog;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the shared string table, so the single instance from getInstance can be
 * used from any caller.
 */
public class AdEventReporter {

    /**
     * Written once by the static block and only read afterwards by decode; each string is a
     * contiguous slice of this array paired with its own key at the call site.
     */
    private static short[] encodedStrings;

    /**
     * Private so that SingletonHolder is the only place an instance is created.
     */
    private AdEventReporter() {

    }

    /**
     * The holder class is initialized only on first use, and JVM class initialization makes that
     * creation happen once even with concurrent callers.
     */
    public static AdEventReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Unlike the other overloads, this routes through sendLabelEvent, so the given label ends up
     * inside the JSON payload while the event itself uses the fixed tag and label chosen there.
     */
    public void sendEvent(String label, AdDataSource entry) {
        sendLabelEvent(label, (JSONObject) null, entry);
    }

    /**
     * Keeps the caller's tag and label and sends no extra JSON.
     */
    public void sendEvent(String tag, String label, AdDataSource entry) {
        sendEvent(tag, label, null, entry);
    }

    /**
     * A null tag makes the full send fall back to the entry's button tag, then to the fixed
     * default.
     */
    public void sendEventWithJson(String label, JSONObject json, AdDataSource entry) {
        sendEvent(null, label, json, entry);
    }

    /**
     * Both tag and JSON are null, so only the label and the entry's own data are reported.
     */
    public void sendEventWithLabel(String label, AdDataSource entry) {
        sendEvent(null, label, entry);
    }

    /**
     * Passes zero for the ext value and event source so that the full send substitutes the entry's
     * ext value and source 2.
     */
    public void sendEvent(String tag, String label, JSONObject json, AdDataSource entry) {
        sendEvent(tag, label, json, 0L, 0, entry);
    }

    /**
     * Never throws: a null entry, an invalid bundle, or any exception while building the event is
     * reported to AdErrorLogger, and no event is sent in those cases.
     */
    private void sendEvent(String tag, String label, JSONObject json, long extValue, int eventSource, AdDataSource entry) {
        if (entry == null) {
            AdErrorLogger.getInstance().reportError(decode(88, 105, 5319));
        } else if ((entry instanceof AdDownloadBundle) && ((AdDownloadBundle) entry).isInvalid()) {
            AdErrorLogger.getInstance().reportError(decode(105, 130, 7708));
        } else {
            try {
                // Tag falls back in order: explicit tag, the entry's click button tag, then a
                // fixed default. An extValue of 0 uses the entry's own value, while
                // sendEventWithType with 5 sends 5. An eventSource of 0 becomes 2, and
                // onButtonClick passes 1.
                dispatchEvent(new AdEvent.Builder().setTag(AppUtils.firstNonNull(new String[]{tag, entry.getClickButtonTag(), decode(130, 140, 4199)})).setLabel(label).setIsAd(entry.isAd()).setAdId(entry.getAdId()).setLogExtra(entry.getLogExtra()).setExtValue(extValue > 0 ? extValue : entry.getExtraValue()).setRefer(entry.getRefer()).setClickTrackUrls(entry.getClickTrackUrl()).setExtJson(AppUtils.mergeJsonArray(new JSONObject[]{buildEventJson(entry), json})).setParamsJson(entry.getParamsJson()).setExtraObject(entry.getExtraEventObject()).setEventSource(eventSource > 0 ? eventSource : 2).setV3(entry.isEnableV3Event()).build());
            } catch (Exception e) {
                AdErrorLogger.getInstance().reportException(e, decode(140, 147, 8882));
            }
        }
    }

    private void dispatchEvent(AdEvent event) {
        // When no download config is registered, the event is built but dropped without any
        // report.
        if (AdDownloadGlobals.getDownloadConfig() != null) {
            // The event's v3 flag comes from entry.isEnableV3Event, so each data source decides
            // which callback receives it.
            if (event.isV3()) {
                AdDownloadGlobals.getDownloadConfig().onV3Event(event);
            } else {
                AdDownloadGlobals.getDownloadConfig().onEvent(event);
            }
        }
    }

    /**
     * Starts from copies of the entry's extra JSON and download extra JSON, then adds URL,
     * package, SDK level, ROM type and version, a constant 1 and the download mode. A failure part
     * way through is passed to the default exception handler, and whatever was filled so far is
     * still returned.
     */
    private JSONObject buildEventJson(AdDataSource entry) {
        JSONObject json = new JSONObject();
        try {
            AppUtils.mergeJsonPair(entry.getExtraJson(), json);
            AppUtils.mergeJsonPair(entry.getDownloadExtraJson(), json);
            // putOpt leaves the key out when the value is null, so a missing URL or package name
            // simply does not appear.
            json.putOpt(decode(0, 12, 9466), entry.getDownloadUrl());
            json.putOpt(decode(12, 24, 8159), entry.getPackageName());
            json.putOpt(decode(24, 35, 5695), Build.VERSION.SDK_INT);
            json.putOpt(decode(35, 43, 6992), RomUtils.getRomType());
            json.putOpt(decode(43, 54, 2386), RomUtils.getRomVersion());
            json.putOpt(decode(54, 66, 857), 1);
            json.putOpt(decode(66, 77, 1612), entry.getDownloadMode());
            // Package details are added only for download mode 2; every other mode carries just
            // the mode number.
            if (entry.getDownloadMode() == 2) {
                EventExtras.putPackageInfo(json, entry);
            }
        } catch (Exception e) {
            AdDownloadGlobals.getDefaultExceptionHandler().handleException(e, decode(77, 88, 3403));
        }
        return json;
    }

    // Wraps the label into the json and reports it under a fixed tag and label.
    public void sendLabelEvent(String label, JSONObject json, AdDataSource entry) {
        JSONObject labelJson = new JSONObject();
        // The caller's label is stored under a fixed key, because the event's own tag and label
        // are overwritten with fixed values below.
        AppUtils.putJsonSafely(labelJson, decode(753, 764, 513), label);
        // The caller's JSON, which may be null from the two-argument sendEvent, is merged with the
        // label JSON before sending.
        sendEvent(decode(764, 774, 8182), decode(774, 792, 4265), AppUtils.mergeJsonPair(json, labelJson), entry);
    }

    public void sendModelEvent(JSONObject json, @NonNull DownloadAdInfo record) {
        // Uses a fixed label and the record's own button tag; the caller only supplies extra JSON.
        sendEvent(record.getClickButtonTag(), decode(792, 806, 4133), json, record);
    }

    /**
     * Prefers the cached DownloadAdInfo for the id and falls back to the cached bundle; an invalid
     * bundle is then reported by the full sendEvent instead of being sent.
     */
    public void sendEventByDownloadId(String label, long id) {
        DownloadAdInfo record = AdDownloadCache.getInstance().getAdModel(id);
        if (record != null) {
            sendEventWithLabel(label, record);
        } else {
            sendEventWithLabel(label, AdDownloadCache.getInstance().getBundle(id));
        }
    }

    /**
     * Same lookup order as sendEventByDownloadId, but checks the bundle's validity here and
     * reports a separate error before calling sendLabelEvent.
     */
    public void sendEventById(String label, JSONObject json, long id) {
        DownloadAdInfo record = AdDownloadCache.getInstance().getAdModel(id);
        if (record != null) {
            sendLabelEvent(label, json, record);
            return;
        }
        AdDownloadBundle bundle = AdDownloadCache.getInstance().getBundle(id);
        if (bundle.isInvalid()) {
            AdErrorLogger.getInstance().reportError(decode(721, 753, 6771));
        } else {
            sendLabelEvent(label, json, bundle);
        }
    }

    /**
     * The only public path that passes a caller-chosen ext value; a value of 0 or less still falls
     * back to the bundle's ext value.
     */
    public void sendEventWithType(String label, int extValue, AdDownloadBundle adDownloadBundle) {
        sendEvent(null, label, null, extValue, 0, adDownloadBundle);
    }

    /**
     * Does nothing for a null DownloadInfo, a DownloadInfo with no cached record, or a record
     * already marked finished. Otherwise it reports a status snapshot built from the download and
     * the record.
     */
    public void onDownloadStatus(DownloadInfo downloadInfo, BaseException e) {
        if (downloadInfo != null) {
            DownloadAdInfo record = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
            if (record != null && !record.finished.get()) {
                boolean flag = false;
                JSONObject json = new JSONObject();
                try {
                    EventExtras.putDownloadInfo(downloadInfo, json);
                    json.putOpt(decode(515, 526, 7350), record.getDownloadScene());
                    json.putOpt(decode(526, 534, 7842), record.getDownloadSource());
                    json.put(decode(534, 555, 3905), record.getFailCount());
                    // Progress is written only when the total is known. For example, 30 of 120
                    // bytes gives 0.25; a zero total would otherwise produce a non-finite ratio.
                    if (downloadInfo.getTotalBytes() > 0) {
                        json.put(decode(555, 571, 5336), (((double) downloadInfo.getCurBytes()) / ((double) downloadInfo.getTotalBytes())) + 0.0d);
                    }
                    json.put(decode(571, 586, 3839), downloadInfo.getStatus());
                    // One timestamp serves both durations, so they are measured against the same
                    // instant.
                    long currentTimeMillis = System.currentTimeMillis();
                    // Each duration is skipped while its start point is still 0; onDownloadBegin
                    // sets the start time.
                    if (record.getStartTime() > 0) {
                        json.put(decode(586, 610, 3579), currentTimeMillis - record.getStartTime());
                    }
                    if (record.getClickTime() > 0) {
                        json.put(decode(610, 635, 3475), currentTimeMillis - record.getClickTime());
                    }
                    // Booleans in these payloads are written as 1 for true and 2 for false, here
                    // whether the app is installed.
                    json.put(decode(635, 653, 6093), record.isAppInstalled() ? 1 : 2);
                    json.put(decode(653, 674, 2760), NotificationPermissionDialog.isNotificationEnabled() ? 1 : 2);
                    String key = decode(674, 706, 836);
                    if (record.userTriggered.get()) {
                        flag = true;
                    }
                    // Records whether the user triggered the download, using the same 1 and 2
                    // encoding.
                    json.put(key, !flag ? 2 : 1);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // Unlike onDownloadBegin and onDownloadFailed, the status event does not persist
                // the record afterwards.
                sendEvent(record.getClickButtonTag(), decode(706, 721, 8301), json, record);
            }
        }
    }

    /**
     * Looks up only the bundle for the id. A constant 0 is always written, and the error code and
     * message are added only when an exception is given. An invalid bundle is reported by the full
     * sendEvent.
     */
    public void onDownloadError(long id, BaseException e) {
        AdDownloadBundle bundle = AdDownloadCache.getInstance().getBundle(id);
        JSONObject json = new JSONObject();
        try {
            json.putOpt(decode(350, 363, 3554), Integer.valueOf(0));
            if (e != null) {
                json.putOpt(decode(363, 374, 1447), Integer.valueOf(e.getErrorCode()));
                json.putOpt(decode(374, 382, 7773), e.getErrorMessage());
            }
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        sendEventWithJson(decode(382, 397, 1416), json, bundle);
    }

    /**
     * Unlike the other DownloadInfo hooks, this one does not check for a null DownloadInfo or a
     * finished record; a missing record just skips the event.
     */
    public void onDownloadBegin(DownloadInfo downloadInfo) {
        DownloadAdInfo record = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
        if (record != null) {
            try {
                JSONObject json = new JSONObject();
                EventExtras.putDownloadInfo(downloadInfo, json);
                // The start time is set before sending, so later status events can report the
                // elapsed time since begin. The record is saved afterwards so that the time
                // survives.
                record.setStartTime(System.currentTimeMillis());
                sendEvent(record.getClickButtonTag(), decode(500, 515, 4790), json, record);
                AdEventDispatcher.getInstance().save(record);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * A missing record is reported as an error, while a finished record is silently skipped.
     * Otherwise the failure is counted, described and persisted.
     */
    public void onDownloadFailed(DownloadInfo downloadInfo, BaseException e) {
        if (downloadInfo != null) {
            DownloadAdInfo record = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
            if (record == null) {
                AdErrorLogger.getInstance().reportError(decode(806, 846, 287));
            } else if (!record.finished.get()) {
                JSONObject json = new JSONObject();
                boolean flag = false;
                try {
                    EventExtras.putDownloadInfo(downloadInfo, json);
                    EventExtras.putDownloadInfo(downloadInfo, json);
                    if (e != null) {
                        json.putOpt(decode(846, 857, 1070), Integer.valueOf(e.getErrorCode()));
                        json.putOpt(decode(857, 865, 2186), e.getErrorMessage());
                        // The last error code and message are kept on the record, so they persist
                        // with the save below.
                        record.setLastFailedErrorCode(e.getErrorCode());
                        record.setLastFailedErrorMsg(e.getErrorMessage());
                    }
                    // Incremented before being written, so the first failure reports a count of 1.
                    record.incrementFailCount();
                    json.put(decode(865, 886, 2295), record.getFailCount());
                    if (downloadInfo.getTotalBytes() > 0) {
                        json.put(decode(886, 902, 9976), (((double) downloadInfo.getCurBytes()) / ((double) downloadInfo.getTotalBytes())) + 0.0d);
                    }
                    json.put(decode(902, 934, 2845), record.userTriggered.get() ? 1 : 2);
                    EventExtras.putAdRecord(record, json);
                    String key = decode(934, 952, 1679);
                    // Installed state uses the same 1 for true and 2 for false encoding as
                    // onDownloadStatus.
                    if (record.isAppInstalled()) {
                        flag = true;
                    }
                    json.put(key, !flag ? 2 : 1);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                sendEvent(record.getClickButtonTag(), decode(952, 967, 6735), json, record);
                // Saved after sending so that the stored fail count matches the one just reported.
                AdEventDispatcher.getInstance().save(record);
            }
        }
    }

    /**
     * Passes a null DownloadInfo, so the per-type helpers below receive null.
     */
    public void onButtonClickSimple(long id, int clickType) {
        onButtonClick(id, clickType, null);
    }

    /**
     * Maps clickType to a label: 1 uses the storage-deny label, 2 start, 3 pause, 4 continue and 5
     * install. Each prefers the configured label and falls back to a fixed default. Any other type
     * leaves the label null.
     */
    public void onButtonClick(long id, int clickType, DownloadInfo downloadInfo) {
        AdDownloadBundle bundle = AdDownloadCache.getInstance().getBundle(id);
        if (bundle.isInvalid()) {
            AdErrorLogger.getInstance().reportError(decode(248, 275, 4010));
            return;
        }
        JSONObject json = new JSONObject();
        String label = null;
        // The download scene is recorded for every click type, before the type-specific fields.
        AppUtils.putJsonSafely(json, decode(275, 289, 1207), Integer.valueOf(bundle.getDownloadScene()));
        // Pause adds download statistics, while start and continue add the general download info.
        if (clickType == 3) {
            label = AppUtils.firstNonNull(new String[]{bundle.eventConfig.getClickPauseLabel(), decode(300, 311, 4448)});
            EventExtras.putDownloadStats(downloadInfo, json);
        } else if (clickType == 1) {
            label = AppUtils.firstNonNull(new String[]{bundle.eventConfig.getStorageDenyLabel(), decode(338, 350, 7650)});
        } else if (clickType != 2) {
            if (clickType == 4) {
                label = AppUtils.firstNonNull(new String[]{bundle.eventConfig.getClickContinueLabel(), decode(311, 325, 5234)});
                EventExtras.putDownloadInfo(downloadInfo, json);
            } else if (clickType == 5) {
                // App info is added only when a DownloadInfo is given; any Throwable just leaves
                // those fields out, so the click is still reported.
                if (downloadInfo != null) {
                    try {
                        EventExtras.putAppInfoList(json, downloadInfo.getId());
                        EventExtras.putDownloadState(downloadInfo, json);
                    } catch (Throwable unused) {
                    }
                }
                label = AppUtils.firstNonNull(new String[]{bundle.eventConfig.getClickInstallLabel(), decode(325, 338, 1439)});
            }
        } else {
            label = AppUtils.firstNonNull(new String[]{bundle.eventConfig.getClickStartLabel(), decode(289, 300, 7864)});
            EventExtras.putDownloadInfo(downloadInfo, json);
        }
        // Event source 1 marks these as button clicks, where other paths default to 2.
        sendEvent(null, label, json, 0L, 1, bundle);
    }

    /**
     * Reports a quick-app outcome for the cached bundle, but only when its model carries a quick
     * app model.
     */
    public void onQuickAppEvent(long id, boolean success, int type) {
        AdDownloadBundle bundle = AdDownloadCache.getInstance().getBundle(id);
        if (bundle.isInvalid()) {
            AdErrorLogger.getInstance().reportError(decode(397, 432, 6893));
        } else if (bundle.model.getQuickAppModel() != null) {
            // For AdDownloadModel instances, the funnel type is set to 3 before the event is
            // built, so the entry data reflects it.
            if (bundle.model instanceof AdDownloadModel) {
                ((AdDownloadModel) bundle.model).setFunnelType(3);
            }
            JSONObject json = new JSONObject();
            try {
                json.putOpt(decode(432, 451, 6664), Integer.valueOf(type));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // The success flag only selects between two fixed labels; the JSON carries the
            // caller's type.
            sendEventWithJson(success ? decode(451, 476, 2090) : decode(476, 500, 6585), json, bundle);
        }
    }

    /**
     * Wraps the given model, config and controller in a new bundle instead of looking one up by
     * id; the bundle's validity is still checked in sendEvent.
     */
    public void onDownloadStart(String label, @NonNull DownloadModel downloadModel, @NonNull DownloadEventConfig downloadEventConfig, @NonNull DownloadController downloadController) {
        sendEventWithLabel(label, new AdDownloadBundle(downloadModel.getId(), downloadModel, downloadEventConfig, downloadController));
    }

    /**
     * Sends nothing when the bundle is invalid, where it reports an error, or when click events
     * are disabled in its event config.
     */
    public void onClickEvent(long id, int clickType) {
        AdDownloadBundle bundle = AdDownloadCache.getInstance().getBundle(id);
        if (bundle.isInvalid()) {
            AdErrorLogger.getInstance().reportError(decode(147, 179, 1429));
        } else if (bundle.eventConfig.isEnableClickEvent()) {
            // Click type 1 reports with the item tag, any other with the button tag.
            String tag = clickType == 1 ? bundle.eventConfig.getClickItemTag() : bundle.eventConfig.getClickButtonTag();
            // A null configured click label falls back to a fixed default label.
            String label = AppUtils.firstNonNull(new String[]{bundle.eventConfig.getClickLabel(), decode(179, 184, 4812)});
            JSONObject json = new JSONObject();
            try {
                json.putOpt(decode(184, 203, 7024), clickType);
                // Notification permission and network state use the same encoding: 1 for enabled
                // or connected, 2 otherwise.
                json.putOpt(decode(203, 226, 7556), NotificationPermissionDialog.isNotificationEnabled() ? 1 : 2);
                json.putOpt(decode(226, 243, 5375), !DownloadUtils.isNetworkConnected(AdDownloadGlobals.getContext()) ? 2 : 1);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            sendEvent(tag, label, json, bundle);
            // After sending, when the effective label equals one fixed value and a model exists,
            // the model's log extra is stored under this id through DownloadSettings.
            if (decode(243, 248, 8203).equals(label) && bundle.model != null) {
                DownloadSettings.getInstance().saveRecord(id, bundle.model.getLogExtra());
            }
        }
    }

    /**
     * Holds the only instance; the class loads on the first getInstance call.
     */
    private static class SingletonHolder {
        private static AdEventReporter INSTANCE = new AdEventReporter();
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decode(int start, int end, int key) {
        // Reads the half-open range from start up to but not including end, so decode(0, 12, k)
        // yields 12 characters and equal bounds yield an empty string. Each short is XORed with
        // the key and cast to char, and a range outside the table throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder();
        while (start < end) {
            sb.append((char) (encodedStrings[start] ^ key));
            start++;
        }
        return sb.toString();
    }

    static {
        // Callers address this table by fixed start and end offsets. The slices they use are
        // adjacent, for example 0 to 12 and then 12 to 24, so inserting or removing values would
        // shift every later string.
        short[] sArr = {9374, 9365, 9357, 9364, 9366, 9365, 9371, 9374, 9381, 9359, 9352, 9366, 8111, 8126, 8124, 8116, 8126, 8120, 8122, 8064, 8113, 8126, 8114, 8122, 5726, 5713, 5723, 5709, 5712, 5718, 5723, 5728, 5718, 5713, 5707, 6946, 6975, 6973, 6927, 6974, 6961, 6973, 6965, 2336, 2365, 2367, 2317, 2340, 2359, 2336, 2337, 2363, 2365, 2364, 813, 813, 829, 822, 814, 823, 821, 822, 824, 829, 828, 811, 1578, 1593, 1570, 1570, 1577, 1568, 1555, 1592, 1589, 1596, 1577, 3372, 3374, 3391, 3337, 3370, 3384, 3374, 3329, 3384, 3364, 3365, 5288, 5289, 5250, 5297, 5282, 5289, 5299, 5351, 5283, 5286, 5299, 5286, 5351, 5289, 5298, 5291, 5291, 7795, 7794, 7769, 7786, 7801, 7794, 7784, 7740, 7761, 7795, 7800, 7801, 7792, 7774, 7795, 7780, 7740, 7794, 7795, 7784, 7754, 7805, 7792, 7797, 7800, 4098, 4106, 4101, 4098, 4099, 4098, 4099, 4152, 4102, 4099, 8925, 8924, 8951, 8900, 8919, 8924, 8902, 1510, 1520, 1531, 1521, 1494, 1529, 1532, 1526, 1534, 1488, 1507, 1520, 1531, 1505, 1461, 1496, 1530, 1521, 1520, 1529, 1495, 1530, 1517, 1461, 1531, 1530, 1505, 1475, 1524, 1529, 1532, 1521, 4783, 4768, 4773, 4783, 4775, 6932, 6943, 6919, 6942, 6940, 6943, 6929, 6932, 6959, 6931, 6940, 6937, 6931, 6939, 6959, 6916, 6921, 6912, 6933, 7668, 7649, 7670, 7657, 7661, 7671, 7671, 7661, 7659, 7658, 7643, 7658, 7659, 7664, 7661, 7650, 7661, 7655, 7653, 7664, 7661, 7659, 7658, 5265, 5274, 5259, 5256, 5264, 5261, 5268, 5280, 5278, 5257, 5278, 5270, 5267, 5278, 5277, 5267, 5274, 8296, 8295, 8290, 8296, 8288, 4057, 4047, 4036, 4046, 4079, 4060, 4047, 4036, 4062, 3978, 4071, 4037, 4046, 4047, 4038, 4072, 4037, 4050, 3978, 4036, 4037, 4062, 4092, 4043, 4038, 4035, 4046, 1235, 1240, 1216, 1241, 1243, 1240, 1238, 1235, 1256, 1220, 1236, 1234, 1241, 1234, 7899, 7892, 7889, 7899, 7891, 7911, 7883, 7884, 7897, 7882, 7884, 4355, 4364, 4361, 4355, 4363, 4415, 4368, 4353, 4373, 4371, 4357, 5137, 5150, 5147, 5137, 5145, 5165, 5137, 5149, 5148, 5126, 5147, 5148, 5127, 5143, 1532, 1523, 1526, 1532, 1524, 1472, 1526, 1521, 1516, 1515, 1534, 1523, 1523, 7569, 7574, 7565, 7568, 7555, 7557, 7559, 7613, 7558, 7559, 7564, 7579, 3462, 3469, 3477, 3468, 3470, 3469, 3459, 3462, 3517, 3478, 3467, 3471, 3463, 1473, 1478, 1486, 1483, 1528, 1492, 1491, 1478, 1491, 1490, 1492, 7739, 7740, 7732, 7729, 7682, 7728, 7726, 7738, 1516, 1511, 1535, 1510, 1508, 1511, 1513, 1516, 1495, 1518, 1513, 1505, 1508, 1517, 1516, 6814, 6792, 6787, 6793, 6844, 6808, 6788, 6798, 6790, 6828, 6813, 6813, 6824, 6811, 6792, 6787, 6809, 6861, 6816, 6786, 6793, 6792, 6785, 6831, 6786, 6805, 6861, 6787, 6786, 6809, 6843, 6796, 6785, 6788, 6793, 6764, 6759, 6783, 6758, 6756, 6759, 6761, 6764, 6743, 6763, 6756, 6753, 6763, 6755, 6743, 6780, 6769, 6776, 6765, 2126, 2127, 2127, 2138, 2118, 2115, 2116, 2113, 2165, 2139, 2143, 2115, 2121, 2113, 2123, 2138, 2138, 2165, 2137, 2143, 2121, 2121, 2127, 2137, 2137, 6621, 6620, 6620, 6601, 6613, 6608, 6615, 6610, 6630, 6600, 6604, 6608, 6618, 6610, 6616, 6601, 6601, 6630, 6623, 6616, 6608, 6613, 6620, 6621, 4818, 4825, 4801, 4824, 4826, 4825, 4823, 4818, 4841, 4804, 4819, 4805, 4803, 4827, 4819, 7376, 7383, 7391, 7386, 7401, 7365, 7362, 7383, 7362, 7363, 7365, 7876, 7875, 7883, 7886, 7933, 7887, 7889, 7877, 3877, 3886, 3894, 3887, 3885, 3886, 3872, 3877, 3870, 3879, 3872, 3880, 3885, 3876, 3877, 3870, 3893, 3880, 3884, 3876, 3890, 5308, 5303, 5295, 5302, 5300, 5303, 5305, 5308, 5255, 5288, 5309, 5290, 5307, 5309, 5302, 5292, 3739, 3728, 3720, 3729, 3731, 3728, 3742, 3739, 3744, 3724, 3723, 3742, 3723, 3722, 3724, 3471, 3474, 3478, 3486, 3492, 3485, 3465, 3476, 3478, 3492, 3464, 3471, 3482, 3465, 3471, 3492, 3487, 3476, 3468, 3477, 3479, 3476, 3482, 3487, 3559, 3578, 3582, 3574, 3532, 3573, 3553, 3580, 3582, 3532, 3575, 3580, 3556, 3581, 3583, 3580, 3570, 3575, 3532, 3553, 3574, 3552, 3558, 3582, 3574, 6052, 6078, 6034, 6072, 6077, 6057, 6060, 6073, 6056, 6034, 6057, 6050, 6074, 6051, 6049, 6050, 6060, 6057, 2731, 2729, 2726, 2711, 2747, 2720, 2727, 2751, 2711, 2726, 2727, 2748, 2721, 2734, 2721, 2731, 2729, 2748, 2721, 2727, 2726, 812, 805, 823, 795, 823, 801, 810, 800, 795, 800, 811, 819, 810, 808, 811, 805, 800, 795, 802, 805, 813, 808, 801, 800, 795, 802, 813, 810, 805, 808, 808, 829, 8201, 8194, 8218, 8195, 8193, 8194, 8204, 8201, 8242, 8206, 8204, 8195, 8206, 8200, 8193, 6656, 6678, 6685, 6679, 6694, 6685, 6682, 6663, 6666, 6710, 6661, 6678, 6685, 6663, 6739, 6718, 6684, 6679, 6678, 6687, 6705, 6684, 6667, 6739, 6685, 6684, 6663, 6693, 6674, 6687, 6682, 6679, 628, 623, 616, 629, 632, 606, 621, 608, 611, 612, 621, 8083, 8091, 8084, 8083, 8082, 8083, 8082, 8105, 8087, 8082, 4317, 4317, 4301, 4294, 4318, 4295, 4293, 4294, 4296, 4301, 4300, 4315, 4342, 4316, 4295, 4288, 4317, 4304, 4172, 4171, 4182, 4177, 4164, 4169, 4169, 4218, 4163, 4172, 4171, 4172, 4182, 4173, 364, 378, 369, 379, 347, 368, 360, 369, 371, 368, 382, 379, 345, 382, 374, 371, 378, 379, 346, 361, 378, 369, 363, 319, 369, 382, 363, 374, 361, 378, 338, 368, 379, 378, 371, 319, 369, 362, 371, 371, 1096, 1103, 1095, 1090, 1137, 1117, 1114, 1103, 1114, 1115, 1117, 2284, 2283, 2275, 2278, 2261, 2279, 2297, 2285, 2195, 2200, 2176, 2201, 2203, 2200, 2198, 2195, 2216, 2193, 2198, 2206, 2203, 2194, 2195, 2216, 2179, 2206, 2202, 2194, 2180, 9884, 9879, 9871, 9878, 9876, 9879, 9881, 9884, 9895, 9864, 9885, 9866, 9883, 9885, 9878, 9868, 2933, 2940, 2926, 2882, 2926, 2936, 2931, 2937, 2882, 2937, 2930, 2922, 2931, 2929, 2930, 2940, 2937, 2882, 2939, 2940, 2932, 2929, 2936, 2937, 2882, 2939, 2932, 2931, 2940, 2929, 2929, 2916, 1766, 1788, 1744, 1786, 1791, 1771, 1774, 1787, 1770, 1744, 1771, 1760, 1784, 1761, 1763, 1760, 1774, 1771, 6699, 6688, 6712, 6689, 6691, 6688, 6702, 6699, 6672, 6697, 6702, 6694, 6691, 6698, 6699};
        encodedStrings = sArr;
    }
}
