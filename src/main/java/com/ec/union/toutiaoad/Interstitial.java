/*
 * Loads and shows an interstitial ad through the ad SDK in one of two forms: an express
 * interaction ad, or a full-screen video ad, chosen by a boolean flag in the caller's JSON
 * parameters. Calling load first prepares the ad and reports onAdReady, and a later show displays
 * it. Calling show with no prior load loads the ad and displays it as soon as it is rendered or
 * cached. While the ad is on screen, visible banner and feed ads held by Entry are hidden, and on
 * dismissal the ones hidden here are restored. Both paths report failures, show, click and dismiss
 * events to the IECAdListener.
 */
package com.ec.union.toutiaoad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAd;
import com.ec.union.ad.sdk.platform.IECAdListener;

import java.util.List;

import org.json.JSONObject;

public class Interstitial implements IECAd {

    /**
     * Set true only once the express ad has rendered or the video has cached, and cleared on
     * errors, on express dismissal and when a video starts showing.
     */
    private boolean isReady;
    /**
     * Switches a finished load between auto-show (false) and reporting onAdReady (true). Only load
     * sets it, and nothing in this class clears it, so after the first load every later load only
     * reports readiness.
     */
    private boolean isRunLoad;
    /**
     * Holds the loaded express ad until it is shown. Each show path nulls it so the same ad is
     * never displayed twice.
     */
    private TTNativeExpressAd mTTNativeExpressAd;
    /**
     * Holds the full-screen video ad from its load callback until it is shown, then is nulled.
     */
    private TTFullScreenVideoAd mFullScreenVideoAd;
    /**
     * Picks the express interaction path (true) or the full-screen video path (false). It is read
     * from param at each show and load, so the last call wins.
     */
    private boolean isUseOldInterstitial;

    @Override
    public void show(final Activity activity, ViewGroup adContainer, final String codeId, final JSONObject param, final IECAdListener listener) {
        // Re-read on every show so that the auto-show path below loads the ad form the caller
        // asked for now.
        isUseOldInterstitial = param.optBoolean(decode(20, 40, -15549));
        // After load, show only displays what is already stored. If isReady is true but the
        // matching reference is null, for example after a second show, nothing happens and no
        // callback fires.
        if (isRunLoad) {
            if (isReady) {
                if (isUseOldInterstitial) {
                    if (mTTNativeExpressAd != null) {
                        mTTNativeExpressAd.showInteractionExpressAd(activity);
                        mTTNativeExpressAd = null;
                    }
                } else {
                    if (mFullScreenVideoAd != null) {
                        mFullScreenVideoAd.showFullScreenVideoAd(activity);
                        mFullScreenVideoAd = null;
                    }
                }
            } else {
                // Load was requested but nothing has rendered or cached yet, so the caller gets a
                // failure instead of a deferred show.
                listener.onAdFailed(new ECAdError(decode(40, 48, -13510)));
            }
        } else {
            // No prior load, so isRunLoad is false here and the callbacks will display the ad
            // themselves once it is ready.
            loadAd(activity, adContainer, codeId, param, listener);
        }
    }

    /**
     * Initialises the SDK through Entry.adInit, then builds an AdSlot and requests one of the two
     * ad forms. All results come back through nested listeners that write the shared fields above
     * and call the caller's listener, which may be null.
     */
    private void loadAd(final Activity activity, ViewGroup adContainer, final String codeId, final JSONObject param, final IECAdListener listener) {
        Entry.adInit(activity, new Entry.IAdInitListener() {
            // Encoded data for this listener's own decode. This field shadows the class-level
            // table, so decode calls inside this listener read from here.
            private final short[] encodedStrings = {25174, 25163, 25155, 25153, 25174, 25152, 25152, 25189, 25178,
                    25174, 25156, 25188, 25178, 25175, 25159, 25179, 21158, 21179, 21171, 21169, 21158, 21168, 21168,
                    21141, 21162, 21158, 21172, 21131, 21158, 21162, 21156, 21163, 21175};

            @Override
            public void onSuccess() {
                TTAdNative ADManager = TTAdSdk.getAdManager().createAdNative(activity);
                // The default 500 by 500 express size is kept unless both width and height strings
                // are non-empty.
                float viewWidth = 500;
                float viewHeight = 500;
                try {
                    String width = param.optString(decode(0, 16, 25139));
                    String height = param.optString(decode(16, 33, 21187));
                    if (!Ut.isStringEmpty(width) && !Ut.isStringEmpty(height)) {
                        // Width is assigned before height is parsed. If width is "300" and height
                        // is "abc", viewWidth becomes 300 while viewHeight stays 500, because the
                        // exception is caught after the first assignment.
                        viewWidth = Float.parseFloat(width);
                        viewHeight = Float.parseFloat(height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 2 = landscape, 1 = portrait
                int viewOrientation = Ut.isScreenOriatationLandscape(activity) ? 2 : 1;
                // The same slot serves both ad forms. Deep links are enabled, and the express size
                // only affects how the express ad is rendered.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setExpressViewAcceptedSize(viewWidth, viewHeight)
                        .setOrientation(viewOrientation)
                        .build();
                if (isUseOldInterstitial) {
                    ADManager.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        // Separate encoded data read by this listener's decode, for its
                        // empty-result message.
                        private final short[] encodedStrings = {-5260, -5260, -5266, -5311, -5292, -5303, -5290,
                                -5307, -5275, -5288, -5296, -5294, -5307, -5293, -5293, -5279, -5308, -5376, -5303,
                                -5293, -5376, -5298, -5291, -5300, -5300, -5362};

                        @Override
                        public void onError(int code, String message) {
                            // Load errors clear readiness so a later show reports failure instead
                            // of showing a stale ad.
                            isReady = false;
                            if (listener != null) {
                                listener.onAdFailed(new ECAdError(code, message));
                            }
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            // A null or empty list counts as failure, just like onError.
                            if (ads == null || ads.size() == 0) {
                                isReady = false;
                                if (listener != null) {
                                    listener.onAdFailed(new ECAdError(decode(0, 26, -5344)));
                                }
                                return;
                            }
                            // Only the first ad in the list is kept; any others are ignored.
                            TTNativeExpressAd ad = ads.get(0);
                            mTTNativeExpressAd = ad;
                            // The listener must be attached before render() below, because render
                            // completion is reported through it.
                            ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                private final short[] encodedStrings = {13792, 13792, 13818, 13781, 13760, 13789,
                                        13762, 13777, 13809, 13772, 13764, 13766, 13777, 13767, 13767, 13813, 13776,
                                        13716, 13787, 13786, 13798, 13777, 13786, 13776, 13777, 13766, 13810, 13781,
                                        13789, 13784, 13722, 13716, 13785, 13767, 13779, 13705, 9514, 9510, 9573,
                                        9577, 9570, 9571, 9531};

                                @Override
                                public void onAdDismiss() {
                                    // Stops the tracking started in onAdShow for the same codeId.
                                    Ut.stopVisual(codeId);
                                    isReady = false;
                                    if (listener != null) {
                                        listener.onAdDismissed();
                                    }
                                    // Restores only the banner and feeds that onAdShow hid,
                                    // identified by their isHiddenBannerExternal and
                                    // isHiddenFeedExternal flags. Ads that the app had hidden
                                    // itself stay hidden.
                                    if (Entry.adBanner != null) {
                                        if (Entry.adBanner.isHiddenBannerExternal) {
                                            Entry.adBanner.isHiddenBannerExternal = false;
                                            Entry.adBanner.setVisibility(true);
                                        }
                                    }

                                    // Entry.adFeeds must not be null here, since size() is called
                                    // on it directly.
                                    if (Entry.adFeeds.size() > 0) {
                                        for (Feed feed : Entry.adFeeds) {
                                            if (feed.isHiddenFeedExternal) {
                                                feed.isHiddenFeedExternal = false;
                                                feed.setVisibility(true);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    if (listener != null) {
                                        listener.onAdShow();
                                    }
                                    // Tracking is set up and started only once the ad is actually
                                    // on screen, keyed by codeId so that dismissal can stop it.
                                    Ut.initVisual(activity, codeId, param, ECAdType.INTERSTITIAL.getAdType(), null);
                                    Ut.startVisual(codeId);
                                    // Hides the currently visible banner and marks it, so that
                                    // dismissal knows to bring it back.
                                    if (Entry.adBanner != null) {
                                        if (Entry.adBanner.mVisibility) {
                                            Entry.adBanner.isHiddenBannerExternal = true;
                                            Entry.adBanner.setVisibility(false);
                                        }
                                    }

                                    if (Entry.adFeeds.size() > 0) {
                                        for (Feed feed : Entry.adFeeds) {
                                            if (feed.mVisibility) {
                                                feed.isHiddenFeedExternal = true;
                                                feed.setVisibility(false);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    isReady = false;
                                    if (listener != null) {
                                        // The message is made of two decoded pieces with the SDK's
                                        // message and code placed between them.
                                        listener.onAdFailed(new ECAdError(decode(0, 36, 13748) + msg + decode(36, 43, 9478) + code));
                                    }
                                }

                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    isReady = true;
                                    // When the ad was requested through show, it is displayed
                                    // right away. When it was requested through load, the caller
                                    // is told it is ready and must call show.
                                    if (!isRunLoad) {
                                        // The display call is posted to the main looper so that it
                                        // runs on the UI thread, whichever thread delivered the
                                        // render callback.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The null check guards against show having already
                                                // consumed the ad before this posted task runs.
                                                if (mTTNativeExpressAd != null) {
                                                    mTTNativeExpressAd.showInteractionExpressAd(activity);
                                                    mTTNativeExpressAd = null;
                                                }
                                            }
                                        });
                                    } else {
                                        if (listener != null) {
                                            listener.onAdReady();
                                        }
                                    }
                                }

                                @Override
                                public void onAdClicked(View view, int type) {
                                    if (listener != null) {
                                        listener.onAdClick();
                                    }
                                }

                                // Builds a string of length end minus start by XOR-ing each
                                // element of this listener's encodedStrings with key; decode(0,
                                // 36, …) yields 36 chars. It has to stay local because the outer
                                // listeners' tables differ.
                                private String decode(int start, int end, int key) {
                                    char[] cs = new char[end - start];
                                    for (int i = 0; i < end - start; i++) {
                                        cs[i] = (char) (encodedStrings[start + i] ^ key);
                                    }
                                    return new String(cs);
                                }
                            });
                            // Starts rendering. Readiness is reported only through onRenderSuccess
                            // or onRenderFail.
                            ad.render();
                        }

                        // Same XOR routine as the others, but it reads the encoded table of the
                        // express-ad load listener.
                        private String decode(int start, int end, int key) {
                            char[] cs = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                cs[i] = (char) (encodedStrings[start + i] ^ key);
                            }
                            return new String(cs);
                        }
                    });
                } else {
                    ADManager.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                        // Encoded data for the video listener's empty-ad message, read only by the
                        // decode below.
                        private final short[] encodedStrings = {22073, 22073, 22027, 22072, 22049, 22049, 22046,
                                22062, 22079, 22056, 22056, 22051, 22043, 22052, 22057, 22056, 22050, 22028, 22057,
                                22125, 22052, 22078, 22125, 22051, 22072, 22049, 22049, 22115};

                        @Override
                        public void onError(int code, String message) {
                            isReady = false;
                            if (listener != null) {
                                listener.onAdFailed(new ECAdError(code, message));
                            }
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                            // A null ad is handled like a load error.
                            if (ad == null) {
                                isReady = false;
                                if (listener != null) {
                                    listener.onAdFailed(new ECAdError(decode(0, 28, 22093)));
                                }
                                return;
                            }
                            ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    // Readiness is cleared as soon as the video starts, unlike the
                                    // express path, which clears it on dismissal.
                                    isReady = false;
                                    if (listener != null) {
                                        listener.onAdShow();
                                    }
                                    Ut.initVisual(activity, codeId, param, ECAdType.INTERSTITIAL.getAdType(), null);
                                    Ut.startVisual(codeId);
                                    if (Entry.adBanner != null) {
                                        if (Entry.adBanner.mVisibility) {
                                            Entry.adBanner.isHiddenBannerExternal = true;
                                            Entry.adBanner.setVisibility(false);
                                        }
                                    }

                                    // Same hide-and-mark pass as the express path, so onAdClose
                                    // can restore exactly these feeds.
                                    if (Entry.adFeeds.size() > 0) {
                                        for (Feed feed : Entry.adFeeds) {
                                            if (feed.mVisibility) {
                                                feed.isHiddenFeedExternal = true;
                                                feed.setVisibility(false);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                    if (listener != null) {
                                        listener.onAdClick();
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    // Unlike the express dismissal, this does not clear isReady,
                                    // because onAdShow already did.
                                    Ut.stopVisual(codeId);
                                    if (listener != null) {
                                        listener.onAdDismissed();
                                    }
                                    if (Entry.adBanner != null) {
                                        if (Entry.adBanner.isHiddenBannerExternal) {
                                            Entry.adBanner.isHiddenBannerExternal = false;
                                            Entry.adBanner.setVisibility(true);
                                        }
                                    }

                                    if (Entry.adFeeds.size() > 0) {
                                        for (Feed feed : Entry.adFeeds) {
                                            if (feed.isHiddenFeedExternal) {
                                                feed.isHiddenFeedExternal = false;
                                                feed.setVisibility(true);
                                            }
                                        }
                                    }
                                }

                                // Video completion and skipping trigger nothing here; only close
                                // reports dismissal.
                                @Override
                                public void onVideoComplete() {

                                }

                                @Override
                                public void onSkippedVideo() {

                                }
                            });
                            // Stored only after the interaction listener is attached. If the
                            // cached callback arrived before this line ran, its auto-show would
                            // find null and do nothing.
                            mFullScreenVideoAd = ad;
                        }

                        @Override
                        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                            // The video counts as ready only once cached, not merely loaded.
                            isReady = true;
                            if (!isRunLoad) {
                                // The show is posted to the main thread, for the same reasons as
                                // on the express path.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFullScreenVideoAd != null) {
                                            mFullScreenVideoAd.showFullScreenVideoAd(activity);
                                            mFullScreenVideoAd = null;
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onAdReady();
                                }
                            }
                        }

                        @Override
                        public void onFullScreenVideoCached() {

                        }

                        // The XOR routine for the video listener's own encoded table.
                        private String decode(int start, int end, int key) {
                            char[] cs = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                cs[i] = (char) (encodedStrings[start + i] ^ key);
                            }
                            return new String(cs);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String msg) {
                // An SDK initialisation failure is reported with Entry's message, and no ad
                // request is made.
                if (listener != null) {
                    listener.onAdFailed(new ECAdError(msg));
                }
            }

            // The XOR routine for the init listener's table, used for the width and height
            // parameter keys.
            private String decode(int start, int end, int key) {
                char[] cs = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    cs[i] = (char) (encodedStrings[start + i] ^ key);
                }
                return new String(cs);
            }
        });
    }

    @Override
    public boolean isReady() {
        // Reflects only render or cache completion. It may still be true after the express ad has
        // been shown and before it is dismissed.
        return isReady;
    }

    @Override
    public void load(Activity activity, ViewGroup adContainer, String codeId, JSONObject param, IECAdListener listener) {
        // Uses a different slice and key than show, so the two calls read their flag independently
        // from param.
        isUseOldInterstitial = param.optBoolean(decode(0, 20, -7960));
        // Must be set before loadAd, because the callbacks read it to choose between onAdReady and
        // auto-show.
        isRunLoad = true;
        loadAd(activity, adContainer, codeId, param, listener);
    }

    @Override
    public void setVisibility(boolean visibility) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the express ad is destroyed here. It stays referenced only while it has not yet
        // been shown.
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void entryAdScenario(String scenario) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * The class-level XOR routine over the static table, used by show and load: each output char
     * is the element at start plus i XOR key, for end minus start chars.
     */
    private static String decode(final int start, final int end, final int key) {
        final char[] cs = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cs[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(cs);
    }

    /**
     * The static table read only by the class-level decode. Show reads the 20 entries from index
     * 20, load reads the first 20, and show's failure message reads indices 40 to 47.
     */
    private static short[] encodedStrings = new short[]{
            -8063, -8037, -8003, -8037, -8051, -8025, -8060, -8052, -8031, -8058, -8036, -8051,
            -8038, -8037, -8036, -8063, -8036, -8063, -8055, -8060, -15574, -15568, -15594, -15568, -15578, -15604,
            -15569, -15577, -15606, -15571, -15561, -15578, -15567, -15568, -15561, -15574, -15561, -15574, -15582,
            -15569, -22296, -26763, 17634, -22629, -25860, -28099, -28089, -1224};
}
