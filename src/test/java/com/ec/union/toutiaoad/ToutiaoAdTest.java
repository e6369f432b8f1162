package com.ec.union.toutiaoad;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ec.ke.shen.ConfigEnvelope;
import com.ec.ke.shen.RequestManager;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECAd;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.ec.union.testad.RecordingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToutiaoAdTest {
    private Activity activity;
    private FrameLayout container;
    private final RecordingListener listener = new RecordingListener();
    private final StringBuilder events = listener.events;

    @Before
    public void setUp() throws Exception {
        // The SDK's init state is static: each test starts before any init.
        for (String name : new String[]{"isInit", "isIniting"}) {
            // The init flags are private and static, so reflection resets them, with a null target
            // for static fields.
            Field field = Entry.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        container = new FrameLayout(activity);
        root.addView(container);
        activity.setContentView(root);
        // Every slot request gets this one slot, whose comId is this plug-in's name, so the ads
        // are sent to this entry. keyValues is itself a JSON string.
        RequestManager.slotAnswer = Ut.toBean("{'productId':'p','data':{'extra':{},'slots':[{'comId':'"
                + new Entry().getSdkNm() + "','adId':'code','keyValues':'{}'}]}}", ConfigEnvelope.class);
    }

    @After
    public void tearDown() {
        // slotAnswer is static; clearing it keeps later tests from getting this slot.
        RequestManager.slotAnswer = null;
    }

    /** The start's settings init the plug-in; the SDK starts once, and a second start while it is in flight fails at once. */
    @Test
    public void theEntryInitialisesOnceAndReportsSuccess() {
        // The start already counted this entry as a success before any test code ran.
        assertTrue(ECAdEntryMgr.hasSuccessEntry(new Entry().getSdkNm()));

        Entry.IAdInitListener initListener = new Entry.IAdInitListener() {
            public void onSuccess() { events.append("init "); }
            public void onFailed(String msg) { events.append("failed "); }
        };
        // The first call starts the SDK's init. The second arrives while that is in flight and
        // fails at once, before the first has succeeded.
        Entry.adInit(activity, initListener);
        Entry.adInit(activity, initListener);
        assertEquals("failed ", events.toString());
        // The success is posted to the main looper, so it shows up only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed init ", events.toString());
        // Once started, the success comes at once: the SDK's init is not called again.
        Entry.adInit(activity, initListener);
        assertEquals("failed init init ", events.toString());
    }

    /** An interstitial, a feed and a banner each ask the SDK for an ad; its load error reaches the app once the waterfall has no source left. */
    @Test
    public void eachLoadErrorReachesTheAppAsAdFailed() {
        new ECAd(activity, listener, ECAdType.INTERSTITIAL).loadAd("slot");
        shadowOf(Looper.getMainLooper()).idle();
        new ECAd(activity, container, listener, ECAdType.FEED).loadAd("slot");
        shadowOf(Looper.getMainLooper()).idle();
        new ECAd(activity, container, listener, ECAdType.BANNER).showAd("slot");
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three ads reports code -1 to the app, once the waterfall has no source left.
        assertEquals("failed -1 failed -1 failed -1 ", events.toString());
    }

    /** A banner and a feed hide their container and show it again. */
    @Test
    public void aBannerAndAFeedHideAndShowAgain() {
        for (ECAdType type : new ECAdType[]{ECAdType.BANNER, ECAdType.FEED}) {
            ECAd ad = new ECAd(activity, container, listener, type);
            ad.showAd("slot");
            shadowOf(Looper.getMainLooper()).idle();
            // Hiding makes the container GONE, not INVISIBLE.
            ad.setVisibility(false);
            // The type's name is the message, so a failure names the ad type.
            assertEquals(type.name(), View.GONE, container.getVisibility());
            ad.setVisibility(true);
            assertEquals(type.name(), View.VISIBLE, container.getVisibility());
        }
    }
}
