/*
 * Sits between an ad platform and the app's listener, turning each callback into an AdEventType
 * that fireEvent lets through once per event name per instance. A FAILED event while PayStateStore
 * still has sources for this ad type advances to the next source and asks the AdController to
 * retry, without telling the listener or reporting. Any other event is posted to the listener on
 * the UI thread and sent through reportEvent with this instance's requestId. Ready and dismiss
 * keep the controller's adCache and adKeys in step, keyed by placement, a separator and the scene
 * key. Each show also updates an impression row in EntryStore, and an interstitial show starts an
 * AdFrequencyController whose results go out as DATA reports until dismiss stops it.
 */
package com.ec.union.ad.sdk.pri.core;

import android.app.Activity;
import android.util.Log;

import com.ec.ke.shen.EntryStore;
import com.ec.ke.shen.AdConfig;
import com.ec.ke.shen.PayRequests;
import com.ec.ke.shen.PayStateStore;
import com.ec.ke.shen.AdFrequencyController;
import com.ec.ke.shen.AdSource;
import com.ec.ke.shen.AdEventReport;
import com.ec.ke.shen.PayloadResponse;
import com.ec.ke.shen.ApiResponse;
import com.ec.ke.shen.AdConfigResponse;
import com.ec.ke.shen.ResultCallback;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventHook implements IECAdListener {

    /**
     * Source of the separators and log text built by decode; the last three entries each give the
     * one-character separator used in an adKeys or adCache key.
     */
    private static short[] encoded = {5783, 5765, 5881, 5881, 3409, 3420, 3420, 3409, 3897, 3854, 3846, 3861, 3897, 3857,
            3953, 3856, 3892, 3857, 3858, 3889, 3892, 3901, 3884, 3881, 3897, 3953, 3888, 3896, 3897, 3857, 3949, 3850,
            3853, 3950, 3882, 3858, 4489, 4482, 4515, 4504, 4490, 4519, 4527, 4482, 4481, 4486, 4600, 4605, 6374, 6374,
            6388, 6381, 6387, 6348, 6354, 6370, 6388, 6361, 6285, 6280, -8370, -1521, -6122};

    private ECAdType adType;
    private Activity activity;
    private String placementId;
    private String sceneKey;
    private AdConfigResponse config;
    private IECAdListener listener;
    private AdController sessionManager;
    private String requestId;
    private Map<String, String> extras;

    /**
     * Passed back to performAction when a failure triggers a retry on the next source.
     */
    private int priority;
    /**
     * Captured once in the constructor, so reports and impression rows keep naming this source
     * even after PayStateStore advances.
     */
    private AdSource platform;

    /**
     * Created only on an interstitial show and stopped on dismiss.
     */
    private AdFrequencyController interstitialAd;
    private static final String TAG = EventHook.class.getSimpleName();

    public EventHook(Activity activity, ECAdType adType,
                     String placementId, AdConfigResponse config, IECAdListener listener,
                     AdController sessionManager, int priority, Map<String, String> extras, String sceneKey) {
        this.activity = activity;
        this.adType = adType;
        this.placementId = placementId;
        this.config = config;
        platform = PayStateStore
                .currentProduct(adType.getAdType());
        this.listener = listener;
        // A random UUID with one decoded substring replaced; it names this hook's impression row
        // and appears in every report it sends.
        requestId = UUID.randomUUID().toString().replace(Ut.deCode(decode(0, 4, 5828)), Ut.deCode(""));
        this.sessionManager = sessionManager;
        this.priority = priority;
        this.extras = extras;
        this.sceneKey = sceneKey;
        firedEvents.clear();
    }

    @Override
    public void onAdClick() {
        fireEvent(AdEventType.CLICK,null);
    }

    @Override
    public void onAdDismissed() {
        // Drops this placement and scene key from the controller's adKeys before the dismiss event
        // goes out.
        sessionManager.adKeys.remove(placementId + decode(60, 61, -8431) + sceneKey);
        fireEvent(AdEventType.DISMISS,null);
    }

    @Override
    public void onAdFailed(ECAdError error) {
        fireEvent(AdEventType.FAILED, error);
    }

    @Override
    public void onAdReady() {
        // Caches the controller's currentAd and records its key before the ready event, so the
        // controller knows a loaded ad exists for this placement and scene.
        sessionManager.adCache.put(placementId + decode(61, 62, -1456) + sceneKey, sessionManager.currentAd);
        sessionManager.adKeys.add(placementId + decode(62, 63, -6071) + sceneKey);
        fireEvent(AdEventType.READY,null);
    }

    @Override

    public void onAdShow() {
        // Every show is counted in the ad-event row of this request, before the event is passed on
        // (once).
        recordImpression();
        fireEvent(AdEventType.SHOW,null);
    }

    @Override
    public void onAdReward() {
        fireEvent(AdEventType.REWARD,null);
    }

    /**
     * Keyed by event name, so a second SHOW from the platform still runs recordImpression in
     * onAdShow but fires nothing further.
     */
    private Map<String, AdEventType> firedEvents = new HashMap<String, AdEventType>();

    private void fireEvent(final AdEventType type, final ECAdError error) {
        String key = type.getEventName();
        if (!firedEvents.containsKey(key)) {
            firedEvents.put(key, type);
        } else {
            return;
        }

        String rawType = adType.getAdType();
        // error is dereferenced here, so FAILED must come with a non-null error. Example: a
        // failure while sources remain logs, advances PayStateStore and calls performAction with
        // the new product list; only once isExhausted is true does a FAILED reach the listener and
        // a report.
        if (type == AdEventType.FAILED && !PayStateStore.isExhausted(rawType)) {
            String errorMsg = error.getErrorCode() + decode(4, 8, 3441) + error.getErrorMsg();
            Ut.logD(errorMsg);
            Ut.logD(Ut.deCode(decode(8, 36, 3934)));
            PayStateStore.advance(rawType);
            sessionManager.performAction(
                    PayStateStore.getProductList(rawType), errorMsg,
                    placementId, priority, extras);
        } else {
            if (listener != null) {
                // Listener calls are queued to the UI thread while the report below is sent at
                // once on the calling thread, so the report may go out before the listener runs.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (type) {
                            case READY:
                                listener.onAdReady();
                                break;
                            case SHOW:
                                listener.onAdShow();
                                // Starts frequency tracking only after the app listener has seen
                                // the show.
                                initInterstitial();
                                break;
                            case CLICK:
                                listener.onAdClick();
                                break;
                            case DISMISS:
                                listener.onAdDismissed();
                                closeInterstitial();
                                break;
                            case FAILED:
                                listener.onAdFailed(error);
                                break;
                            case REWARD:
                                listener.onAdReward();
                                break;

                        }
                    }
                });
            }

            // DATA is absent here and falls to default; it is reported only from the frequency
            // controller's callback, which bypasses fireEvent and its once-only check.
            switch (type) {
                case READY:
                case SHOW:
                case CLICK:
                case DISMISS:
                case REWARD:
                    reportEvent(type, Ut.deCode(""));
                    break;
                case FAILED:
                    // A failure report carries the error code and message, each preceded by a
                    // decoded label.
                    reportEvent(type, Ut.deCode(decode(36, 48, 4544)) + error.getErrorCode() + Ut.deCode
                            (decode(48, 60, 6325)) + error.getErrorMsg());
                    break;
                default:
                    break;

            }

        }
    }

    /**
     * Builds an AdEventReport from ad type, placement, captured source, requestId, event name and
     * detail, then sends it with PayRequests.payWithOrder; the callback only logs the result.
     */
    private void reportEvent(AdEventType type, String event) {
        AdEventReport request = new AdEventReport();
        request.setFirstValue(adType.getAdType());
        request.setSecondValue(placementId);
        request.setNestedValue(platform);
        request.setSixthValue(requestId);
        request.setThirdValue(type.getEventName());
        request.setFifthValue(event);
        PayRequests.payWithOrder(activity, request,
                new ResultCallback<PayloadResponse>() {
                    // Table for the callback's own log prefix, read only by its decode below.
                    private short[] encoded = {1359, 1382, 1362, 1353, 1359, 1400, 1404, 1374, 1359, 1356, 1287,
                            1373, 1359, 1356, 1311, 1404, 1359, 1283, 1370, 1305, 1359, 1356, 1287, 1386, 1359, 1372,
                            1311, 1306, 1359, 1287, 1374, 1309, 1392, 1375, 1301, 1301};

                    @Override
                    public void onResult(PayloadResponse result) {
                        Log.d(TAG, Ut.deCode(decode(0, 36, 1320)) + result);
                    }

                    // XOR-decodes a slice of the table above
                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (encoded[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
    }

    /**
     * Looks the row up by requestId and platform id: the first show inserts it with count 1 and
     * source details, and each later show for the same request adds one and updates it.
     */
    private void recordImpression() {
        AdEventRecord record = EntryStore.queryEntry(activity,
                requestId, (platform.getPlatformId()));
        if(record == null) {
            record = new AdEventRecord();
            record.platformId = platform.getPlatformId();
            record.slotId = platform.getTitle();
            record.appId = platform.getAppId();
            // The channel column is filled from the source's getDecodedImageData.
            record.channelId = platform.getDecodedImageData();
            record.placementId = placementId;
            record.count = 1;
            record.requestId = requestId;
            record.adType = adType.getAdType();
            EntryStore.insertEntry(activity, record);
        } else {
            record.count++;
            EntryStore.updateEntry(activity, record);
        }
    }

    private void initInterstitial() {
        if (config != null) {
            // This local AdConfig shadows the AdSource field and is read from PayStateStore at
            // show time, not at construction.
            AdConfig platform = PayStateStore.currentChannel(adType.getAdType());
            if (adType != null && adType == ECAdType.INTERSTITIAL && platform != null && platform.isEnabled()) {
                interstitialAd = new AdFrequencyController(activity
                        .getApplicationContext(), PayStateStore
                        .currentProduct(adType.getAdType()),
                        PayStateStore.currentChannel(adType.getAdType()),
                        new AdFrequencyController.ResultListener() {

                            @Override
                            public void onResult(ApiResponse response) {
                                // Each frequency result is serialized by Ut.toJson and reported as
                                // a DATA event under this request.
                                reportEvent(AdEventType.DATA, Ut.toJson(response));
                            }

                        });
                interstitialAd.start();
            }
        }
    }

    private void closeInterstitial() {
        if (adType != null && adType == ECAdType.INTERSTITIAL) {
            if (interstitialAd != null) {
                interstitialAd.stop();
            }
        }
    }

    // XOR-decodes a slice of the table above
    private static String decode(int start, int end, int key) {
        // Same scheme as the table's other decode: end - start chars, each table entry XORed with
        // key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
