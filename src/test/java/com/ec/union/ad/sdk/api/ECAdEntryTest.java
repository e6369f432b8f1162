package com.ec.union.ad.sdk.api;

import android.app.Activity;
import android.app.Application;

import com.ec.ke.shen.CodeInfo;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.ec.union.ecu.pub.ECUnionSDK;
import com.ec.union.testad.Entry;
import com.ks.jndnw.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ECAdEntryTest {

    /**
     * The app's start attaches the settings' entry; activity hooks past create, and the
     * Application's low memory, reach only entries whose init succeeded.
     */
    @Test
    public void theStartAttachesTheConfiguredEntriesAndHooksReachTheInitialisedOnes() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the manifest's Application, so GameApplication's start has already
        // run and attached the settings' entries.
        assertTrue(app instanceof GameApplication);
        assertTrue(ECAdEntryMgr.hasSuccessEntry(new com.ec.union.notice.Entry().getSdkNm()));

        ECAdEntryMgr.initEntries(app, Ut.toBean("{'payloads':[{'part1':'com.ec.union.testad.Entry'},"
                + "{'part1':'com.ec.union.testad.FailingEntry'}]}", CodeInfo.class).getPayloads());
        assertTrue(ECAdEntryMgr.hasSuccessEntry("testad"));
        // FailingEntry's init does not succeed, and it is listed under the name testfail.
        assertTrue(ECAdEntryMgr.getFailedEntries().containsKey("testfail"));

        // hooks is static, so earlier calls must be cleared before recording.
        Entry.hooks.setLength(0);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ECUnionSDK.onMainActivityCreate(activity);
        ECUnionSDK.onResume(activity);
        String hooks = Entry.hooks.toString();
        // Create reaches every attached entry, including the one whose init failed.
        assertTrue(hooks, hooks.contains("testad:create") && hooks.contains("testfail:create"));
        assertTrue(hooks, hooks.endsWith("testad:resume "));
        // Exactly one resume in the log: the failed entry gets no resume.
        assertEquals(hooks, 1, hooks.split("resume").length - 1);

        // The Application's own hooks reach the entries too.
        Entry.hooks.setLength(0);
        // Low memory comes through the Application, not an activity, and still reaches only
        // testad.
        app.onLowMemory();
        assertEquals("testad:lowmemory ", Entry.hooks.toString());
    }
}
