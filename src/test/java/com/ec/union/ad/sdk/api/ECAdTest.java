package com.ec.union.ad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ec.ke.shen.CodeInfo;
import com.ec.ke.shen.ConfigEnvelope;
import com.ec.ke.shen.RequestManager;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.ec.union.testad.RecordingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ECAdTest {
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();
    /**
     * This aliases the listener's builder, so clearing events also resets what the listener
     * recorded.
     */
    private final StringBuilder events = listener.events;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ECAdEntryMgr.initEntries(activity.getApplication(), Ut.toBean(
                "{'payloads':[{'part1':'com.ec.union.testad.Entry'}]}", CodeInfo.class).getPayloads());
    }

    @After
    public void tearDown() {
        // slotAnswer is static; leaving it set would answer the next test's requests.
        RequestManager.slotAnswer = null;
    }

    /** A bad slot gives 105, no slot configuration 108, no network 114. */
    @Test
    public void aRequestFailsWithTheCheckThatDoesNotPass() {
        ECAd ad = new ECAd(activity, listener, ECAdType.INTERSTITIAL);
        // An empty slot name fails with 105 before anything else is checked.
        ad.showAd("");
        // With no slot answer configured, the request fails with 108.
        ad.loadAd("slot");
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The slot answer is still missing here, yet the code is 114. So the network check runs
        // before the configuration check.
        shadowOf(manager).setActiveNetworkInfo(null);
        ad.showAd("slot");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed 105 failed 108 failed 114 ", events.toString());
    }

    /** The first source fails, so the next one shows; a slot whose sources all fail reports the failure once. */
    @Test
    public void aFailureMovesDownTheWaterfallAndTheShownAdReachesTheListener() {
        RequestManager.slotAnswer = Ut.toBean("{'productId':'p','data':{'extra':{},'slots':"
                + "[{'comId':'testad','adId':'fails'},{'comId':'testad','adId':'shows'}]}}", ConfigEnvelope.class);
        new ECAd(activity, listener, ECAdType.INTERSTITIAL).showAd("slot");
        shadowOf(Looper.getMainLooper()).idle();
        // Only one ready: the failing first source sends nothing to the listener, and the second
        // source shows.
        assertEquals("ready show dismissed ", events.toString());

        events.setLength(0);
        RequestManager.slotAnswer = Ut.toBean("{'productId':'p','data':{'extra':{},'slots':"
                + "[{'comId':'testad','adId':'fails'}]}}", ConfigEnvelope.class);
        new ECAd(activity, listener, ECAdType.INTERSTITIAL).showAd("slot");
        shadowOf(Looper.getMainLooper()).idle();
        // When every source fails, the listener hears a single failure, 110, not one per source.
        assertEquals("failed 110 ", events.toString());
    }
}
