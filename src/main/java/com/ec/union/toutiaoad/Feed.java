/*
 * Shows template feed ads from TTAdSdk in a host container. Each ad sits at the bottom of the
 * container inside a white rounded frame, with an animated GIF around it. Both load and show go
 * through request, which reads size and offset percentages from show_param and turns them into
 * pixel sizes from the screen. request then starts the SDK through Entry.adInit and fills a shared
 * cache list with ads. setVisibility(true) takes an ad from that cache through showAd and
 * getTTNativeExpressAd, which also refill the cache in the background. Hiding, a click, a dislike
 * choice and onDestroy all remove the view through closeView, and results reach the host through
 * the listener of the latest request.
 */
package com.ec.union.toutiaoad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAd;
import com.ec.union.ad.sdk.platform.IECAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * One instance holds one container, one listener, one position id and one ad cache. Every request
 * overwrites all of these except the cache, so later callbacks report to the listener and
 * container of the most recent call.
 */
public class Feed implements IECAd
{
    /**
     * Encoded text for log messages and show_param keys. It is only read through decode, with a
     * start index, an exclusive end index and a key for each use, and those ranges must stay in
     * step with the array contents.
     */
    private static final short[] STRINGS = {31749, 31750, 31750, 31751, 31811, 31765, 31754, 31750, 31764, 31811, 31765, 31754,
            31760, 31754, 31745, 31754, 31759, 31754, 31767, 31770, 31838, 28944, 28947, 28947, 28946, 29014, 28928,
            28959, 28947, 28929, 29014, 28960, 28991, 28965, 28991, 28980, 28986, 28979, 29014, 28321, 28322, 28322,
            28323, 28391, 28337, 28334, 28322, 28336, 28391, 28320, 28328, 28329, 28322, -10962, -10951, -10992, -10992,
            -11003, -10989, -11006, -10970, -10989, -11004, -10987, -10989, -10984, -11006, -10274, -10296, -10271,
            -10271, -10252, -10270, -10253, -10281, -10270, -10251, -10268, -10270, -10263, -10253, -12540, -12518,
            -12521, -12537, -12517, -12512, -12518, -12535, -12522, -12509, -12522, -12543, -12528, -12522, -12515,
            -12537, -12427, -12441, -12444, -12431, -12425, -12448, -12474, -12427, -12448, -12419, -12421, -15069,
            -15072, -15072, -15071, -15003, -15053, -15060, -15072, -15054, -15003, -15054, -15060, -15071, -15055,
            -15059, -14977, -8928, -8915, -8927, -8913, -8928, -8900, -8846, -10807, -10806, -10806, -10805, -10865,
            -10803, -10816, -10789, -10789, -10816, -10814, -10782, -10802, -10787, -10808, -10810, -10815, -10859,
            -161, -164, -164, -163, -231, -182, -179, -168, -181, -179, -140, -168, -181, -162, -176, -169, -253};

    /**
     * Encoded texts used by the first load, each read by decode with its own range and key.
     */
    private static final short[] LOAD_STRINGS = {-2298, -2297, -2265, -2296, -2275, -2304, -2273, -2292, -2260, -2287,
            -2279, -2277, -2292, -2278, -2278, -2264, -2291, -2267, -2298, -2296, -2291, -2221, -2231,
            -2296, -2291, -2231, -2304, -2278, -2231, -2292, -2300, -2279, -2275, -2288, -2233, -7035,
            -7040, -7000, -7027, -7017, -7024, -6966, -7017, -7027, -7010, -7039, -6951};

    /**
     * Encoded log texts for the video callbacks, read through decode by range and key.
     */
    private static final short[] VIDEO_STRINGS = {7881, 7880, 7909, 7882, 7887, 7877, 7885, 7924, 7875, 7890, 7892,
            7903, 24015, 19608, -20316, -20169, -28795, -18919, -27324, -31725, 25189, 25199, 30767,
            31164, -10900, -15301, 14888, 3318, 14343, 14740, -28349, -32748, 18309, 16718, 31784,
            32187, 18740, 22627, -23457, -23092, 21995, 19229, 16360, -16233, -16256, -16256,
            -16227, -16256, -16207, -16227, -16234, -16233, -16177, -12279, -12224, -12195, -12207,
            -12201, -12220, -12186, -12214, -12223, -12224, -12264, 21008, 17223, -30346, 21675,
            -17978, -30391};

    /**
     * Encoded texts for the interaction callbacks and for the GIF asset name, read through decode
     * by range and key.
     */
    private static final short[] INTERACTION_STRINGS = {-421, -422, -395, -432, -393, -424, -419, -425, -417, -431, -432, 27840,
            27841, 27886, 27851, 27900, 27847, 27840, 27864, 13367, 13344, 13355, 13345, 13344, 13367,
            13413, 13347, 13348, 13356, 13353, 13439, 4508, 4496, 4563, 4575, 4564, 4565, 4490, -19693,
            -19693, -19641, -19711, -19710, -19710, -19709, -19641, -19695, -19698, -19710, -19696,
            -19619, -19641, -14021, -16166, -15079, -2666, -22743, -22658, -22688, -22675, -22659,
            -22687, -22732, -32486, -32490, -32418, -32429, -32417, -32431, -32418, -32446, -32501,
            -22824, -22821, -22828, -22828, -22817, -22840, -22886, -22825, -22821, -22834, -22830,
            -22905, -17326, -17326, -17315, -17342, -17341, -17297, -17326, -17327, -17314, -17314,
            -17323, -17342, -17297, -17326, -17321, -17297, -17342, -17323, -17341, -17377, -17326,
            -17321, -31514, -31569, -31583, -31570, -17874, -17920, -17905, -17875, -17893, -17912,
            -17890, -17912, -17909, -17915, -17908, -17847, -17876, -17903, -17910, -17908, -17895,
            -17891, -17920, -17914, -17913, -17836};

    /**
     * Encoded log texts for the dislike callback.
     */
    private static final short[] DISLIKE_STRINGS = {20758, 28756, 29305, 19495, 29875, 22001, 1066, 1146, 1125, 1145, 1123,
            1150, 1123, 1125, 1124, 1079, 6209, 6221, 6171, 6156, 6145, 6168, 6152};

    /**
     * Encoded log texts for the background refill load.
     */
    private static final short[] RELOAD_STRINGS = {-23692, -23689, -23687, -23684, -23732, -23732, -23722, -23687, -23700,
            -23695, -23698, -23683, -23715, -23712, -23704, -23702, -23683, -23701, -23701, -23719, -23684,
            -23752, -23689, -23690, -23715, -23702, -23702, -23689, -23702, -23771, -32300, -32296, -32359,
            -32367, -32377, -32377, -32363, -32365, -32367, -32311, -1083, -1082, -1080, -1075, -1027,
            -1027, -1049, -1080, -1059, -1088, -1057, -1076, -1044, -1071, -1063, -1061, -1076, -1062,
            -1062, -1048, -1075, -1143, -1080, -1075, -1051, -1088, -1062, -1059, -1145, -1062, -1088,
            -1069, -1076, -1132};

    /**
     * mWidth and mHeight are the pixel size of the ad view inside the frame, with the border
     * already taken off. mBottomMargin is the pixel gap between the frame and the bottom of the
     * container.
     */
    private int mWidth, mHeight,mBottomMargin,mStartMargin;
    /**
     * Defaults apply until show_param supplies a value: full screen width, no offsets, and a
     * width-to-height ratio of 1.78. Parsed values stay in these fields for later requests that
     * omit them.
     */
    private float mSizePercent = 100, mYOffsetPercent = 0, mXOffsetPercent = 0, mAspectRatio = 1.78f;
    private ViewGroup mContainer;
    private IECAdListener mAdListener;
    /**
     * Stores the last value given to setVisibility. It is kept even before a container exists, so
     * a show whose ads arrive later follows the latest choice.
     */
    public boolean mVisibility = true;
    private String mPosId;
    private Activity mActivity;
    /**
     * Ad cache shared by the first load and the background refill. showAd consumes it from index
     * 0, and isReady reports whether it holds anything.
     */
    private List<TTNativeExpressAd> ttNativeExpressAds = new ArrayList<>();
    private JSONObject mShowParam;
    private GifImageView mGifImageView;
    /**
     * Pixel border on each side between the white frame and the ad view; the GIF shows through
     * this gap.
     */
    private int mMargin = 18;
    /**
     * Corner radius passed to the GIF drawable.
     */
    private int mCornerRadius = 18;
    private GifDrawable mGifDrawable;
    /**
     * Set by the render callbacks: true after a successful render, false after a failure.
     */
    private boolean isRender;

    @Override
    public void load(final Activity activity,
                     final ViewGroup adContainer,
                     final String posId,
                     final JSONObject show_param,
                     final IECAdListener adListener)
    {
        // Loads as show does and keeps the ads for a later show.
        request(activity, adContainer, posId, show_param, adListener, false);
    }

    @Override
    public void show(final Activity activity,
                     final ViewGroup adContainer,
                     final String posId,
                     final JSONObject show_param,
                     final IECAdListener adListener)
    {
        // Passing true makes the load callback display the first cached ad right away, unless
        // setVisibility(false) was called first.
        request(activity, adContainer, posId, show_param, adListener, true);
    }

    private void request(final Activity activity,
                     final ViewGroup adContainer,
                     final String posId,
                     final JSONObject show_param,
                     final IECAdListener adListener,
                     final boolean showLoaded)
    {

        // Every show or load call registers this instance with Entry.
        Entry.adFeeds.add(this);

        // The fields are overwritten on every call, so callbacks still pending from an earlier
        // request use these new values.
        mPosId = posId;
        mActivity = activity;
        mShowParam = show_param;
        mAdListener = adListener;
        mContainer = adContainer;
        // The container is stretched to fill its parent, so the frame's bottom alignment and
        // bottom margin are measured against the whole parent area.
        ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mContainer.setLayoutParams(layoutParams);

        // Each of the four values is optional. If a value is empty, the field keeps its previous
        // value; if it does not parse as a float, only a stack trace is printed and the field
        // keeps its previous value too.
        String xOffsetPercent = show_param.optString(decode(STRINGS, 53, 67, -10890));
        if (!Ut.isStringEmpty(xOffsetPercent))
        {
            try
            {
                mXOffsetPercent = Float.parseFloat(xOffsetPercent);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        String yOffsetPercent = show_param.optString(decode(STRINGS, 67, 81, -10361));
        if (!Ut.isStringEmpty(yOffsetPercent))
        {
            try
            {
                mYOffsetPercent = Float.parseFloat(yOffsetPercent);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        String sizePercent = show_param.optString(decode(STRINGS, 81, 97, -12429));
        if (!Ut.isStringEmpty(sizePercent))
        {
            try
            {
                mSizePercent = Float.parseFloat(sizePercent);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        String aspectRatio = show_param.optString(decode(STRINGS, 97, 108, -12524));
        if (!Ut.isStringEmpty(aspectRatio))
        {
            try
            {
                mAspectRatio = Float.parseFloat(aspectRatio);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Sizes come from the whole display, not the container. For example, with 1080 x 1920
        // pixels, size 100 and ratio 1.78, the width is 1080 and the height is (int)(1080/1.78) =
        // 606. A y offset of 10 gives a bottom margin of 192.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        float sizeP = mSizePercent / 100f;
        float yOffsetP = mYOffsetPercent / 100f;
        float xOffsetP = mXOffsetPercent / 100.0f;

        // Percent values are not clamped. A size above 100 makes the frame wider than the screen,
        // and a ratio of 0 divides by zero in float arithmetic.
        int width = (int) (sizeP * displayMetrics.widthPixels);
        int height = (int) (width / mAspectRatio);
        Ut.logI(decode(STRINGS, 108, 124, -15035) + width + decode(STRINGS, 124, 131, -8888) + height);

        int yMargin = (int) (yOffsetP * displayMetrics.heightPixels);
        Ut.logI(decode(STRINGS, 131, 149, -10833) + yMargin);

        int xMargin = (int) (xOffsetP * displayMetrics.widthPixels);
        Ut.logI(decode(STRINGS, 149, 166, -199) + xMargin);

        // The border is taken off both sides. In the example above the ad view becomes 1044 x 570,
        // while the frame in showAd adds the 36 pixels back to 1080 x 606.
        mWidth = width - mMargin * 2;
        mHeight = height - mMargin * 2;
        mBottomMargin = yMargin;
        mStartMargin = xMargin;

        // Ads are requested only after Entry.adInit reports success. An init failure reaches the
        // listener as onAdFailed with the init error text.
        Entry.adInit(activity, new Entry.IAdInitListener()
        {
            @Override
            public void onSuccess()
            {

                // Three ads are requested at the ad view size, converted from pixels by Ut.px2dip,
                // so one load can fill the cache for several shows.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setSupportDeepLink(true)
                        .setAdCount(3)
                        .setExpressViewAcceptedSize(Ut.px2dip(activity, mWidth), Ut.px2dip(activity, mHeight)) //期望模板广告view的size,单位dp
                        .build();

                TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener()
                {
                    @Override

                    public void onError(int code, String message)
                    {
                        // An SDK load error is passed on with its code and message unchanged.
                        if (mAdListener != null)
                        {
                            mAdListener.onAdFailed(new ECAdError(code, message));
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
                    {
                        // A null or empty result counts as a failure and is reported with a fixed
                        // encoded message instead of the SDK text.
                        if (ads != null && !ads.isEmpty())
                        {
                            Ut.logI(decode(LOAD_STRINGS, 35, 47, -6940) + ads.size());
                            // Ads go into the shared cache before onAdReady. On show, a visible
                            // container then shows the first one at once through setVisibility.
                            ttNativeExpressAds.addAll(ads);
                            if (mAdListener != null)
                            {
                                mAdListener.onAdReady();
                            }
                            if (showLoaded)
                            {
                                setVisibility(mVisibility);
                            }
                        } else
                        {
                            if (mAdListener != null)
                            {
                                mAdListener.onAdFailed(new ECAdError(decode(LOAD_STRINGS, 0, 35, -2199)));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(String error)
            {
                if (mAdListener != null)
                {
                    mAdListener.onAdFailed(new ECAdError(error));
                }
            }
        });
    }

    @Override
    public void onStart(Activity activity)
    {

    }

    @Override
    public void onRestart(Activity activity)
    {

    }

    @Override
    public void onStop(Activity activity)
    {

    }

    @Override
    public void onPause(Activity activity)
    {

    }

    @Override
    public void onResume(Activity activity)
    {

    }

    @Override
    public void onDestroy(Activity activity)
    {

        closeView();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent)
    {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig)
    {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState)
    {

    }

    /**
     * True whenever the cache holds at least one ad. Showing an ad removes it, so repeated shows
     * can make this false until a refill arrives.
     */
    @Override
    public boolean isReady()
    {
        return ttNativeExpressAds.size() > 0;
    }

    /**
     * Showing only builds a new ad when the container is empty. A frame that is already present is
     * simply made visible again. Hiding always tears the view down, so the next show takes a fresh
     * ad from the cache.
     */
    @Override
    public void setVisibility(boolean visible)
    {

        Ut.logI(decode(STRINGS, 0, 21, 31843) + visible);
        mVisibility = visible;
        // With no container yet, only mVisibility is updated. The load callback of a show applies
        // it later.
        if (mContainer != null)
        {

            if (visible)
            {
                Ut.logI(decode(STRINGS, 21, 39, 29046) + mContainer.getChildCount());
                mContainer.setVisibility(View.VISIBLE);
                int childCount = mContainer.getChildCount();
                if (childCount == 0)
                {
                    showAd();
                }

            } else
            {
                Ut.logI(decode(STRINGS, 39, 53, 28359));
                closeView();
            }
        }

    }

    /**
     * The ad currently attached to the frame. It is destroyed only when getTTNativeExpressAd hands
     * out the next one.
     */
    private TTNativeExpressAd curNativeExpressAd;

    /**
     * Builds the white rounded frame, adds it to the container, and then wires and renders one
     * cached ad inside it. The ad view itself is added only in onRenderSuccess, so nothing but the
     * frame appears until rendering finishes.
     */
    private void showAd()
    {

        // Requires a prior request, since it needs the activity and position id stored there.
        if (mActivity != null && !TextUtils.isEmpty(mPosId))
        {

            // The frame is sized to the ad view plus the border on both sides, pinned to the
            // container bottom with mBottomMargin, and centred horizontally.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth + mMargin * 2, mHeight + mMargin * 2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = mBottomMargin;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(30f);
            drawable.setColor(Color.WHITE);

            RelativeLayout relativeLayout = new RelativeLayout(mActivity);
            relativeLayout.setBackground(drawable);
            mContainer.addView(relativeLayout, layoutParams);

            // When the cache is empty, this returns null and only starts a refill. The empty frame
            // then stays in the container, so a later setVisibility(true) will not build an ad
            // until the view is closed.
            TTNativeExpressAd ttNativeExpressAd = getTTNativeExpressAd();
            if (ttNativeExpressAd != null)
            {

                // The video listener is only attached for video-mode ads, and every one of its
                // callbacks only logs.
                if (ttNativeExpressAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO)
                {
                    ttNativeExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener()
                    {
                        @Override
                        public void onVideoLoad()
                        {
                            Ut.logI(decode(VIDEO_STRINGS, 64, 70, -9258));
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode)
                        {
                            Ut.logI(decode(VIDEO_STRINGS, 36, 53, -16142) + errorCode + decode(VIDEO_STRINGS, 53, 64, -12251) + extraCode);
                        }

                        @Override
                        public void onVideoAdStartPlay()
                        {
                            Ut.logI(decode(VIDEO_STRINGS, 30, 36, 6277));
                        }

                        @Override
                        public void onVideoAdPaused()
                        {
                            Ut.logI(decode(VIDEO_STRINGS, 24, 30, 23722));
                        }

                        @Override
                        public void onVideoAdContinuePlay()
                        {
                            Ut.logI(decode(VIDEO_STRINGS, 18, 24, 7298));
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration)
                        {

                        }

                        @Override
                        public void onVideoAdComplete()
                        {
                            Ut.logI(decode(VIDEO_STRINGS, 12, 18, -11255));

                        }

                        @Override
                        public void onClickRetry()
                        {
                            Ut.logI(decode(VIDEO_STRINGS, 0, 12, 7846));
                        }
                    });
                }

                ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener()
                {

                    // A click reports onAdClick, removes the view, and then reports onAdDismissed,
                    // in that order, so the host sees the dismissal after the view is gone.
                    @Override
                    public void onAdClicked(View view, int type)
                    {
                        Ut.logI(decode(INTERACTION_STRINGS, 0, 11, -460));
                        if (mAdListener != null)
                        {
                            mAdListener.onAdClick();
                        }

                        closeView();

                        if (mAdListener != null)
                        {
                            mAdListener.onAdDismissed();
                        }
                    }

                    // The show report goes to the host first, and then Ut.initVisual and
                    // Ut.startVisual are called for this position id with the stored show_param.
                    @Override
                    public void onAdShow(View view, int type)
                    {
                        Ut.logI(decode(INTERACTION_STRINGS, 11, 19, 27823));
                        if (mAdListener != null)
                        {
                            mAdListener.onAdShow();
                        }

                        Ut.initVisual(mActivity, mPosId, mShowParam, ECAdType.FEED.getAdType(), null);
                        Ut.startVisual(mPosId);
                    }

                    // A render failure goes to the host as onAdFailed. The empty frame stays in
                    // the container until closeView runs.
                    @Override
                    public void onRenderFail(View view, String msg, int code)
                    {
                        Ut.logI(decode(INTERACTION_STRINGS, 19, 31, 13381) + msg + decode(INTERACTION_STRINGS, 31, 38, 4528) + code);

                        isRender = false;

                        if (mAdListener != null)
                        {
                            mAdListener.onAdFailed(new ECAdError(code, msg));
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height)
                    {
                        isRender = true;
                        Ut.logI(decode(INTERACTION_STRINGS, 38, 52, -19609) + view);
                        Ut.logI(decode(INTERACTION_STRINGS, 52, 63, -22775) + width + decode(INTERACTION_STRINGS, 63, 72, -32458) + height);

                        // The ad view is added after the GIF, so in the RelativeLayout it is drawn
                        // on top. The GIF then shows only in the border around the centred ad
                        // view.
                        if (view != null)
                        {
                            relativeLayout.setBackgroundColor(Color.WHITE);
                            view.setBackgroundColor(Color.WHITE);

                            try
                            {
                                mGifImageView = new GifImageView(mActivity);
                                // (int)(1000 * Math.random()) gives 0 to 999, and % 4 maps it to 0
                                // to 3. For example, 537 gives 1, which selects one of four GIF
                                // assets by number.
                                int num = ((int) (1000 * Math.random())) % 4;
                                Ut.logI(decode(INTERACTION_STRINGS, 72, 84, -22854) + num);
                                mGifDrawable = new GifDrawable(mActivity.getAssets().open(decode(INTERACTION_STRINGS, 84, 106, -17360) + num + decode(INTERACTION_STRINGS, 106, 110, -31544)));

                                mGifDrawable.setCornerRadius(mCornerRadius);
                                mGifImageView.setBackground(mGifDrawable);
                                relativeLayout.addView(mGifImageView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                mGifDrawable.start();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                Ut.logI(decode(INTERACTION_STRINGS, 110, 132, -17815) + e.getMessage());
                            }

                            // The ad view uses the inner size, which leaves mMargin pixels of
                            // frame on each side when centred.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            relativeLayout.addView(view, layoutParams);


                        }


                    }
                });
                ttNativeExpressAd.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback()
                {
                    @Override
                    public void onSelected(int position, String value, boolean enforce)
                    {
                        // Choosing a dislike reason calls Ut.stopVisual, removes the view and
                        // reports onAdDismissed. Cancelling the dialog only logs.
                        Ut.logI(decode(DISLIKE_STRINGS, 4, 16, 1034) + position + decode(DISLIKE_STRINGS, 16, 23, 6253) + value);

                        Ut.stopVisual(mPosId);

                        closeView();

                        if (mAdListener != null)
                        {
                            mAdListener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onCancel()
                    {
                        Ut.logI(decode(DISLIKE_STRINGS, 0, 4, 8623));
                    }

                    @Override
                    public void onShow()
                    {
                    }
                });

                // Rendering runs after all three listeners are set, so the render callbacks above
                // receive its result.
                ttNativeExpressAd.render();

            }
        }
    }

    /**
     * Takes the oldest cached ad and destroys the one shown before it. A background refill starts
     * when fewer than three ads are cached. For example, with 2 cached a refill starts and 1 is
     * left after the take; with 3 cached no refill starts and 2 are left; with 0 a refill starts
     * and null is returned.
     */
    private TTNativeExpressAd getTTNativeExpressAd()
    {

        TTNativeExpressAd ttNativeExpressAd = null;
        if (ttNativeExpressAds.size() > 0)
        {

            if (ttNativeExpressAds.size() < 3)
            {
                loadTTNativeExpressAd();
            }

            if (curNativeExpressAd != null)
            {
                curNativeExpressAd.destroy();
            }
            ttNativeExpressAd = ttNativeExpressAds.remove(0);
            curNativeExpressAd = ttNativeExpressAd;

        } else
        {
            loadTTNativeExpressAd();
        }

        return ttNativeExpressAd;
    }

    /**
     * Refills the cache with up to three more ads, using the ad view width and a height of 0 in
     * the accepted size. Errors are only logged and never reach the host listener.
     */
    private void loadTTNativeExpressAd()
    {

        if (mActivity != null && !TextUtils.isEmpty(mPosId))
        {

            int width = mWidth;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setAdCount(3)
                    .setExpressViewAcceptedSize(Ut.px2dip(mActivity, width), 0) //期望模板广告view的size,单位dp
                    .build();

            TTAdSdk.getAdManager().createAdNative(mActivity).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener()
            {

                @Override

                public void onError(int code, String message)
                {
                    Ut.logI(decode(RELOAD_STRINGS, 0, 30, -23784) + code + decode(RELOAD_STRINGS, 30, 40, -32268) + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
                {
                    // New ads are appended, so older cached ads are still shown first.
                    if (ads != null && !ads.isEmpty())
                    {
                        Ut.logI(decode(RELOAD_STRINGS, 40, 74, -1111) + ads.size());
                        ttNativeExpressAds.addAll(ads);
                    }
                }
            });
        }

    }

    /**
     * Undoes showAd: stops and recycles the GIF, then empties and hides the container. The emptied
     * container lets the next setVisibility(true) build a new ad, while curNativeExpressAd stays
     * alive until the next ad is taken. Every step checks for null, so calling this twice, or
     * before any show, does nothing extra.
     */
    private void closeView()
    {

        if (mGifImageView != null)
        {
            mGifImageView.setVisibility(View.GONE);
            mGifImageView = null;
        }

        if (mGifDrawable != null)
        {
            mGifDrawable.stop();
            mGifDrawable.recycle();
            mGifDrawable = null;
        }

        if (mContainer != null)
        {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
    }

    public boolean isHiddenFeedExternal;


    @Override
    public void entryAdScenario(String scenario)
    {
    }

    // Decodes the XOR-masked characters data[start..end) with the given key.
    private static String decode(short[] data, int start, int end, int key)
    {
        // The result has end - start characters, one per short in the range. For example, start 53
        // and end 67 give 14 characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++)
        {
            // Each short is XORed with the key and truncated to a 16-bit char, so the same key
            // must be used for every element of a range.
            chars[index] = (char) (data[start + index] ^ key);
        }
        return new String(chars);
    }

}
