package com.ec.union.toutiaoad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;
import com.ec.union.ad.sdk.platform.banner.BaseBanner;

import java.util.List;

import org.json.JSONObject;

/**
 * The platform's express banner: show loads one at the screen's width and renders it into the
 * container, at the top or bottom as the extras say. An interstitial on screen hides it and
 * restores it through mVisibility and isHiddenBannerExternal.
 */
public class Banner extends BaseBanner {

    public boolean mVisibility = true;
    public boolean isHiddenBannerExternal;
    private ViewGroup mContainer;
    private TTNativeExpressAd mBannerAd;

    @Override
    public void show(final Activity activity, ViewGroup parent, final String placementId, final JSONObject extrasObj, final IECAdListener l) {
        // Stored in Entry so that code outside this class can hide and restore the banner while an
        // interstitial is on screen.
        Entry.adBanner = this;
        // Kept before init so that setVisibility works even before an ad has loaded.
        mContainer = parent;
        Entry.adInit(activity, new Entry.IAdInitListener() {
            @Override
            public void onSuccess() {
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(placementId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(Ut.px2dip(activity, activity.getResources().getDisplayMetrics().widthPixels), 0)
                        .build();
                TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (l != null) l.onAdFailed(new ECAdError(code, message));
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty list is reported as a load failure, so the listener
                        // always hears back.
                        if (ads == null || ads.isEmpty()) {
                            if (l != null) l.onAdFailed(new ECAdError(ECAdError.AD_LOAD_FAIL, "no banner ad"));
                            return;
                        }
                        render(activity, ads.get(0), extrasObj, l);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                if (l != null) l.onAdFailed(new ECAdError(msg));
            }
        });
    }

    private void render(Activity activity, TTNativeExpressAd ad, final JSONObject extrasObj, final IECAdListener l) {
        // The previous banner is destroyed before it is replaced, so repeated show calls keep only
        // one live ad.
        if (mBannerAd != null) mBannerAd.destroy();
        mBannerAd = ad;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (l != null) l.onAdClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                if (l != null) l.onAdShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (l != null) l.onAdFailed(new ECAdError(code, msg));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The container is cleared so that it holds only the new banner.
                mContainer.removeAllViews();
                ViewGroup.LayoutParams lp = genLayoutParams(mContainer, extrasObj);
                // Null layout params mean the container's defaults; otherwise the params place the
                // banner at the top or bottom.
                if (lp != null) mContainer.addView(view, lp);
                else mContainer.addView(view);
                // Reapplies the stored state, so a hide that came before rendering still holds.
                setVisibility(mVisibility);
                // Ready is reported only after rendering succeeds, not on load.
                if (l != null) l.onAdReady();
            }
        });
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // A dislike removes the banner and counts as dismissed.
                mContainer.removeAllViews();
                if (l != null) l.onAdDismissed();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
        // Rendering ends in onRenderSuccess or onRenderFail above.
        ad.render();
    }

    @Override
    public void setVisibility(boolean visible) {
        mVisibility = visible;
        // GONE, not INVISIBLE, so a hidden banner takes no layout space.
        if (mContainer != null) mContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Destroys the ad and clears its reference, so a later render does not destroy it again.
        if (mBannerAd != null) mBannerAd.destroy();
        mBannerAd = null;
        if (mContainer != null) mContainer.removeAllViews();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
