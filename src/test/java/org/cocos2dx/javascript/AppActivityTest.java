/*
 * Runs AppActivity under Robolectric and calls its static entry points the way the game script
 * does, then compares what reaches the script or the log. setUp registers a test ad entry and a
 * slot answer naming it, so ad requests resolve to that source. Results are posted to the main
 * looper, so each call is followed by idle, and scriptsOf captures what
 * Cocos2dxJavascriptJavaBridge recorded in between. The QuitListenerReached shadow replaces the
 * process-ending onQuit. tearDown clears the static slot answer, the scripts and the reached
 * listener so that no test sees another's state.
 */
package org.cocos2dx.javascript;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ec.ke.shen.CodeInfo;
import com.ec.ke.shen.ConfigEnvelope;
import com.ec.ke.shen.RequestManager;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.platform.IECAdListener;
import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.ks.jndnw.R;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppActivity as the game script drives it. The notice plug-in's redirect (100 ms after create)
 * does not run here: no test moves the clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.QuitListenerReached.class, instrumentedPackages = "org.cocos2dx.javascript")
public class AppActivityTest {
    /**
     * System property holding the pay server's address; the pay test points it at a local server
     * and restores the build default afterwards.
     */
    private static final String PAY_SERVER = "com.ec.ke.shen.pay.server";
    private AppActivity activity;

    @Before
    public void setUp() {
        // The test ad's entry class must be registered before the activity is built, since the
        // slot answer below names it by its comId.
        ECAdEntryMgr.initEntries(RuntimeEnvironment.getApplication(), Ut.toBean(
                "{'payloads':[{'part1':'com.ec.union.testad.Entry'}]}", CodeInfo.class).getPayloads());
        // Every slot request is answered with this envelope: one slot on the testad source with
        // adId shows.
        RequestManager.slotAnswer = Ut.toBean("{'productId':'p','data':{'extra':{},'slots':"
                + "[{'comId':'testad','adId':'shows'}]}}", ConfigEnvelope.class);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs only what is already due on the paused main looper, so delayed posts from creation
        // stay pending.
        idle();
    }

    @After
    public void tearDown() {
        RequestManager.slotAnswer = null;
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        QuitListenerReached.reached = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears the recorded scripts, makes the call, idles so that posted callbacks run, and copies
     * the list because the next call clears it.
     */
    private static List<String> scriptsOf(Runnable call) {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        call.run();
        idle();
        return new ArrayList<>(Cocos2dxJavascriptJavaBridge.scripts);
    }

    /** What the listener itself sends to the script for the test ad's ready, show and dismiss. */
    private List<String> sentBy(Function<AppActivity, IECAdListener> listener) {
        IECAdListener l = listener.apply(activity);
        return scriptsOf(() -> {
            l.onAdReady();
            l.onAdShow();
            l.onAdDismissed();
        });
    }

    /** Each script entry point shows its ad; the ad's ready, show and dismiss come back to the script as its listener builds them. */
    @Test
    public void aScriptCallShowsTheAdAndItsResultComesBackToTheScript() {
        List<String> reward = scriptsOf(AppActivity::showRewardVideoAd);
        List<String> full = scriptsOf(AppActivity::showFullVideoAd);
        List<String> interstitial = scriptsOf(AppActivity::showInterstitialAd);
        List<String> banner = scriptsOf(() -> AppActivity.showBannerAd(true));
        List<String> feed = scriptsOf(() -> AppActivity.showFeedAd(true));
        // Showing the banner and the feed sets their flags on the activity.
        assertTrue(activity.mBannerIsShow && activity.mFeedIsShow);
        // Each list must be non-empty, so the equalities below cannot pass as empty against empty.
        assertFalse(reward.isEmpty() || full.isEmpty() || interstitial.isEmpty() || banner.isEmpty() || feed.isEmpty());
        // Equal lists mean the show path reported through the same script calls, in the same
        // order, as a RewardVideoAdListener built directly.
        assertEquals(sentBy(RewardVideoAdListener::new), reward);
        assertEquals(sentBy(FullVideoAdListener::new), full);
        assertEquals(sentBy(InterstitialAdListener::new), interstitial);
        assertEquals(sentBy(BannerAdListener::new), banner);
        assertEquals(sentBy(FeedAdListener::new), feed);
    }

    /**
     * The TT banner and feed (whose loads fail with the stand-in SDK) each have a container over
     * the game's view: hiding them leaves the game's view, and once ready they show it again.
     */
    @Test
    public void hidingTheBannerAndTheFeedLeavesTheGameViewAndAReadyAdShowsItsContainer() {
        // The slot answer now names the toutiao entry's SDK, so banner and feed go through that
        // source.
        RequestManager.slotAnswer = Ut.toBean("{'productId':'p','data':{'extra':{},'slots':[{'comId':'"
                + new com.ec.union.toutiaoad.Entry().getSdkNm() + "','adId':'code','keyValues':'{}'}]}}", ConfigEnvelope.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game's view is the first child of the content frame; the ad containers are added
        // after it.
        View game = content.getChildAt(0);
        AppActivity.showBannerAd(true);
        AppActivity.showFeedAd(true);
        idle();
        AppActivity.showBannerAd(false);
        AppActivity.showFeedAd(false);
        idle();
        // Hiding must neither remove nor reorder the game view, and it stays visible.
        assertSame(game, content.getChildAt(0));
        assertTrue(game.isShown());
        // isShown is true only if the view and all its ancestors are visible, so both containers
        // must actually be hidden.
        assertFalse(content.getChildAt(1).isShown() || content.getChildAt(2).isShown());

        AppActivity.showBannerAd(true);
        AppActivity.showFeedAd(true);
        idle();
        // Firing ready on fresh listeners stands in for a load success and must make both
        // containers visible again.
        new BannerAdListener(activity).onAdReady();
        new FeedAdListener(activity).onAdReady();
        idle();
        assertTrue(content.getChildAt(1).isShown() && content.getChildAt(2).isShown());
        assertTrue(game.isShown());
    }

    /** Login, pay, missing orders and both subscription queries end in their listeners' logs with the channel's answers. */
    @Test
    public void accountAndPayCallsLogTheChannelsAnswers() throws Exception {
        // Answers every path with 503 and no body; a length of -1 means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        // The pay calls go to this server for the duration of the try block.
        System.setProperty(PAY_SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ShadowLog.clear();
            AppActivity.login();
            AppActivity.pay("code-1", "order-1");
            AppActivity.checkMissingOrders();
            AppActivity.querySubscriptionStatus();
            AppActivity.querySubscriptionRecords();
            // Polls up to 500 × 20 ms, about 10 s, until all five calls have logged, idling each
            // round so that posted results run.
            for (int i = 0; i < 500 && ShadowLog.getLogsForTag(AppActivity.TAG).size() < 5; i++) {
                Thread.sleep(20);
                idle();
            }
        } finally {
            // Restored in finally so that a failing call cannot leave the property on a stopped
            // server.
            System.setProperty(PAY_SERVER, System.getProperty("local.server"));
            server.stop(0);
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivity.TAG)) {
            logged.add(item.msg);
        }
        // The whole log list is the failure message, which shows what was logged when the count is
        // wrong.
        assertEquals(logged.toString(), 5, logged.size());
        assertTrue(logged.get(0), logged.get(0).endsWith("not signed in: no sign-in service"));
        // Entries are in the order the answers were logged, not the order of the calls, so this
        // expects the missing-orders answer second.
        assertTrue(logged.get(1), logged.get(1).endsWith("no missing orders"));
    }

    /** Back asks through the exit dialog; its Quit reaches the quit listener the activity made for itself. */
    @Test
    public void backAsksToQuitAndQuitReachesTheActivitysQuitListener() {
        activity.onBackPressed();
        idle();
        // The exit dialog is the most recent dialog Robolectric saw created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // Finds the button by its confirm label; if no button has that label, findButton returns
        // null and performClick throws.
        findButton(dialog.getWindow().getDecorView(), activity.getString(R.string.ec_exit_confirm)).performClick();
        idle();
        // The listener that reached onQuit must be the one whose activity field is this activity.
        assertSame(activity, QuitListenerReached.reached.activity);
    }

    /**
     * Depth-first search that returns the first Button whose text equals text, or null when none
     * matches.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** QuitListener.onQuit ends the process: the test records that it is reached instead of running it. */
    @Implements(QuitListener.class)
    public static class QuitListenerReached {
        /**
         * Static because the shadow instance is not reachable from the test; tearDown resets it.
         */
        static QuitListener reached;

        @RealObject
        private QuitListener realListener;

        /**
         * Replaces the real onQuit body entirely and records only which listener was called.
         */
        @Implementation
        protected void onQuit() {
            reached = realListener;
        }
    }
}
