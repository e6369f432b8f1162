package com.ec.union.ad.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ec.ke.shen.CodeInfo;
import com.ec.ke.shen.ConfigEnvelope;
import com.ec.ke.shen.RequestManager;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.recy.sloit.BBActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash starts the activity named in the manifest (here a plain Activity) and finishes. */
@RunWith(RobolectricTestRunner.class)
public class ECSplashActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The splash reads the next activity's class from this manifest meta-data key. Here it is
        // a plain Activity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(Ut.ENTRY_CLS_NAME_KEY, Activity.class.getName());
        ECAdEntryMgr.initEntries(app, Ut.toBean(
                "{'payloads':[{'part1':'com.ec.union.testad.Entry'}]}", CodeInfo.class).getPayloads());
    }

    @After
    public void tearDown() {
        RequestManager.slotAnswer = null;
    }

    private Activity startSplash(String adId) {
        // A null adId leaves no slot answer, so the splash's ad request fails.
        RequestManager.slotAnswer = adId == null ? null : Ut.toBean("{'data':{'extra':{},'slots':"
                + "[{'comId':'testad','adId':'" + adId + "'}]}}", ConfigEnvelope.class);
        Activity splash = Robolectric.buildActivity(ECSplashActivity.class).setup().get();
        // 4000 ms covers the fail and dismiss paths but not the timeout. The silent test needs
        // 2000 ms more, so the timeout falls between 4 and 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        return splash;
    }

    /** The next started activity but the notice plug-in's screen, which it may open over the splash. */
    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Skips BBActivity starts, recursively, so several notice screens are skipped. Returns
        // null when nothing else was started.
        return next != null && BBActivity.class.getName().equals(next.getComponent().getClassName()) ? nextStarted() : next;
    }

    private void assertNextStarted(Activity splash) {
        Intent next = nextStarted();
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theNextActivityStartsWhenTheAdFails() {
        assertNextStarted(startSplash(null));
    }

    @Test
    public void theNextActivityStartsWhenTheAdIsDismissed() {
        assertNextStarted(startSplash("shows"));
    }

    @Test
    public void theNextActivityStartsAfterTheTimeoutWhenTheAdDoesNotAnswer() {
        Activity splash = startSplash("silent");
        // At 4 s a silent ad has not yet moved the splash on.
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNextStarted(splash);
    }
}
