// Stand-in for the ad network SDK's ad manager (an ad service, not rebuilt): its ad loaders load
// no ad; every load calls the listener's onError on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    public static final int NO_AD = -1;
    public static final String NO_AD_MESSAGE = "no ad: the ad service is not part of this app";

    public TTAdNative createAdNative(Context context) {
        return new NoAdNative();
    }

    /**
     * Loads no ad, unlike the real SDK, which requests ads from its server.
     */
    private static class NoAdNative implements TTAdNative {
        @Override
        public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            fail(listener);
        }

        @Override
        public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            fail(listener);
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            fail(listener);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD, NO_AD_MESSAGE);
                }
            });
        }

        private static void fail(final NativeExpressAdListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD, NO_AD_MESSAGE);
                }
            });
        }
    }
}
