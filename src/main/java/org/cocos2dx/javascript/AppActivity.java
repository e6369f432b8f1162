/*
 * Bridges the game script to the ECUnionSDK ad and account services. onCreate stores the activity
 * in a static field, creates six ECAd objects (three of them in containers laid over the game
 * view) and preloads the two video ads. The script's static calls act on that stored activity,
 * mostly by posting a task to the UI thread. Listeners report back through invokeJsbCallBack,
 * which runs script on the engine's GL thread. The visibility flags tie both directions together:
 * the script sets them, and a listener reads them when its ad gets ready.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ec.union.ad.sdk.api.ECAd;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ecu.pub.ECUnionSDK;
import com.ec.union.ecu.spg.model.PayInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. The engine runs the game script; the script calls the static methods
 * below for ads, login, pay and the order queries, and the ads' results go back to it through
 * invokeJsbCallBack. Every lifecycle call goes on to ECUnionSDK, and back asks ECUnionSDK to quit.
 * This class has no anonymous or inner classes: its listeners and tasks are top-level classes of
 * this package, named for what they serve.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Public so that the listener classes in this package log under the same tag.
     */
    public static final String TAG = "AppActivity";

    /**
     * The slots this activity asks for, one per ad.
     */
    private static final String BANNER_POS_ID = "banner";
    private static final String INTERSTITIAL_POS_ID = "interstitial";
    private static final String REWARD_VIDEO_POS_ID = "reward_video";
    private static final String FULL_VIDEO_POS_ID = "full_video";
    /**
     * The in-feed ad has no slot id in this class; it is only shown or hidden through
     * setInfeedShow.
     */
    private static final String FEED_POS_ID = "feed";

    /**
     * The running game activity, which the script's static calls act on.
     */
    static AppActivity mGameMainActivity;

    /**
     * Set by the video ads' listeners when they show, close or reward.
     */
    static boolean m_bResumeSkipSplash;

    /**
     * The visibility the script last asked for; an ad that gets ready takes it.
     */
    boolean mBannerIsShow;
    boolean mFeedIsShow;
    boolean mInfeedIsShow;

    /**
     * Created once in onCreate and never replaced; a static call that arrives before onCreate
     * finds mGameMainActivity null and throws.
     */
    private ECAd mBannerAd;
    private ECAd mInterstitialAd;
    private ECAd mRewardVideoAd;
    private ECAd mFullVideoAd;
    private ECAd mFeedAd;
    private ECAd mInfeedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the ads are created, since listeners and static calls reach the activity
        // only through this field.
        mGameMainActivity = this;
        ECUnionSDK.onMainActivityCreate(this);
        // The banner and each feed show in a container of their own over the game's view: an ad
        // hides its container and a feed empties it, so the game's view stays. The feed places its
        // frame by RelativeLayout rules.
        mBannerAd = new ECAd(this, addAdContainer(new FrameLayout(this)), new BannerAdListener(this), ECAdType.BANNER);
        mInterstitialAd = new ECAd(this, new InterstitialAdListener(this), ECAdType.INTERSTITIAL);
        mRewardVideoAd = new ECAd(this, new RewardVideoAdListener(this), ECAdType.REWARDVIDEO);
        mFullVideoAd = new ECAd(this, new FullVideoAdListener(this), ECAdType.FULLVIDEO);
        // The feed and in-feed ads each get their own RelativeLayout, although both use the FEED
        // type.
        mFeedAd = new ECAd(this, addAdContainer(new RelativeLayout(this)), new FeedAdListener(this), ECAdType.FEED);
        mInfeedAd = new ECAd(this, addAdContainer(new RelativeLayout(this)), new InfeedAdListener(this), ECAdType.FEED);
        // The videos are loaded ahead; their listeners load the next one when one closes.
        mRewardVideoAd.loadAd(REWARD_VIDEO_POS_ID);
        mFullVideoAd.loadAd(FULL_VIDEO_POS_ID);
    }

    /**
     * Adds the container over the window's content (the game's view), the window's size.
     */
    private ViewGroup addAdContainer(ViewGroup container) {
        // Each call stacks a new container above the earlier ones, so the in-feed container, added
        // last, lies over the feed and the banner.
        addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ECUnionSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ECUnionSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ECUnionSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ECUnionSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ECUnionSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ECUnionSDK.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ECUnionSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ECUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ECUnionSDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ECUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Back asks ECUnionSDK to quit; its listener ends the game once the player confirms.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the activity by itself.
        ECUnionSDK.quit(this, new QuitListener(this));
    }

    // Called by the game script, on the engine's thread: each goes on on the UI thread.

    public static void showAdForPosition(String szPosition) {
        // Each of these posts its task and returns at once; the task runs later, so the script
        // gets no result from the call.
        mGameMainActivity.runOnUiThread(new ShowAdForPositionTask(szPosition));
    }

    public static void showBannerAd(boolean bShow) {
        mGameMainActivity.runOnUiThread(new BannerVisibilityTask(bShow));
    }

    public static void showFeedAd(boolean bShow) {
        mGameMainActivity.runOnUiThread(new FeedVisibilityTask(bShow));
    }

    public static void login() {
        // The account and pay calls are not posted: they run on the calling thread, and their
        // listeners, not this method, report the result.
        ECUnionSDK.login(mGameMainActivity, new LoginResultListener());
    }

    public static void pay(String payCode, String cpOrderId) {
        // payCode and cpOrderId go into PayInfo as they are; nothing here checks them for null or
        // empty.
        ECUnionSDK.pay(mGameMainActivity, new PayInfo(payCode, cpOrderId), new PayResultListener());
    }

    public static void checkMissingOrders() {
        ECUnionSDK.checkMissingOrders(mGameMainActivity, new MissingOrdersListener());
    }

    public static void querySubscriptionStatus() {
        ECUnionSDK.querySubscriptionStatus(mGameMainActivity, new SubscriptionStatusListener());
    }

    public static void querySubscriptionRecords() {
        ECUnionSDK.querySubscriptionRecords(mGameMainActivity, new SubscriptionRecordsListener());
    }

    // The ads, on the UI thread.

    public static void showRewardVideoAd() {
        // These post nothing; they run on the caller's thread.
        mGameMainActivity.mRewardVideoAd.showAd(REWARD_VIDEO_POS_ID);
    }

    public static void showFullVideoAd() {
        mGameMainActivity.mFullVideoAd.showAd(FULL_VIDEO_POS_ID);
    }

    public static void showInterstitialAd() {
        mGameMainActivity.mInterstitialAd.showAd(INTERSTITIAL_POS_ID);
    }

    /**
     * true shows a banner, false hides it; a banner that gets ready later takes the last choice.
     */
    public static void showBannerAdForVisibility(boolean bShow) {
        // The flag is stored before showAd, so when the ad reports ready, BannerAdListener reads
        // the newest choice. For example, true followed by false before the ad is ready leaves the
        // flag false, and onAdReady then hides the banner.
        mGameMainActivity.mBannerIsShow = bShow;
        if (bShow) {
            mGameMainActivity.mBannerAd.showAd(BANNER_POS_ID);
        } else {
            // Hiding calls no showAd; it only sets the banner's visibility through setBannerShow.
            setBannerShow(false);
        }
    }

    /**
     * The same scheme as showBannerAdForVisibility, applied to the feed ad and mFeedIsShow.
     */
    public static void showFeedAdForVisibility(boolean bShow) {
        mGameMainActivity.mFeedIsShow = bShow;
        if (bShow) {
            mGameMainActivity.mFeedAd.showAd(FEED_POS_ID);
        } else {
            setFeedShow(false);
        }
    }

    /**
     * The three setters only change visibility and leave the stored flags untouched, so a listener
     * that calls them does not change what the script last asked for.
     */
    public static void setBannerShow(boolean bShow) {
        mGameMainActivity.mBannerAd.setVisibility(bShow);
    }

    public static void setFeedShow(boolean bShow) {
        mGameMainActivity.mFeedAd.setVisibility(bShow);
    }

    public static void setInfeedShow(boolean bShow) {
        mGameMainActivity.mInfeedAd.setVisibility(bShow);
    }

    /**
     * Package-level accessors that let listener classes reach the private video ads, for example
     * to load the next one.
     */
    static ECAd getRewardVideoAdFromActivity(AppActivity activity) {
        return activity.mRewardVideoAd;
    }

    static ECAd getFullVideoAdFromActivity(AppActivity activity) {
        return activity.mFullVideoAd;
    }

    // Back to the game script.

    /**
     * Evaluates the script on the engine's thread.
     */
    public static void invokeJsbCallBack(String js) {
        // Posts to the GL thread rather than running inline, so any thread can call this; the
        // script runs after it returns.
        mGameMainActivity.runOnGLThread(new EvalScriptTask(js));
    }

    public static void requestJsbCallBack(String js) {
        // The same as invokeJsbCallBack, under a second name.
        invokeJsbCallBack(js);
    }
}
