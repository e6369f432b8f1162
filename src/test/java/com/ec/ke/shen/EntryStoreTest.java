package com.ec.ke.shen;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;

import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECAd;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.pri.core.AdEventRecord;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryStoreTest {
    private Activity activity;

    /** DbManager keeps the first context for the process; each test starts from its own. */
    @Before
    @After
    public void resetDbManager() throws Exception {
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // slotAnswer is static, so a slot set by one test would otherwise answer the next test's
        // request.
        RequestManager.slotAnswer = null;
    }

    /** The ad-event rows in the order they were written. */
    private SparseArray<AdEventRecord> rows() {
        // The row order is the insertion order, so index 0 is the first show and index 1 the
        // second.
        return DbManager.getInstance(activity).queryList("ad_event", null, null, null, null,
                cursor -> new AdEventRecord().fromCursor(cursor));
    }

    private void show(String adId) {
        // The slot answer must be in place before showAd runs, because the request reads it. The
        // adId is passed to the test plug-in as given.
        RequestManager.slotAnswer = Ut.toBean("{'productId':'p','data':{'extra':{},'slots':[{'comId':'testad',"
                + "'adId':'" + adId + "','platformId':'tp','appId':'app'}]}}", ConfigEnvelope.class);
        new ECAd(activity, new RecordingListener(), ECAdType.INTERSTITIAL).showAd("slot");
        // Runs the posted callbacks so that the show has written its row before the assertions
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An ad's show writes one row for its request and platform; a second show of the same request counts 2. */
    @Test
    public void eachShowOfAnAdIsCountedInTheRowOfItsRequest() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The store's database has to exist before the first show writes to it.
        EntryStore.createDatabase(activity);
        ECAdEntryMgr.initEntries(activity.getApplication(), Ut.toBean(
                "{'payloads':[{'part1':'com.ec.union.testad.Entry'}]}", CodeInfo.class).getPayloads());

        show("shows");
        assertEquals(1, rows().size());
        AdEventRecord row = rows().get(0);
        assertEquals("tp", row.platformId);
        assertEquals("slot", row.placementId);
        assertEquals(ECAdType.INTERSTITIAL.getAdType(), row.adType);
        assertEquals(1, row.count);

        show("shows twice");
        // The second show adds its own row rather than updating the first. That row, read directly
        // or through queryEntry by request and platform, counts 2.
        assertEquals(2, rows().size());
        assertEquals(2, rows().get(1).count);
        assertEquals(2, EntryStore.queryEntry(activity, rows().get(1).requestId, "tp").count);
    }
}
