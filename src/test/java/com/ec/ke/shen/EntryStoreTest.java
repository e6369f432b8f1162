package com.ec.ke.shen;

import android.content.Context;

import com.ec.union.ad.sdk.pri.core.AdEventRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EntryStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** DbManager keeps the first context for the process; each test starts from its own. */
    @Before
    @After
    public void resetDbManager() throws Exception {
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void anImpressionIsStoredOncePerRequestAndPlatformAndCounted() {
        EntryStore.createDatabase(context);
        assertNull(EntryStore.queryEntry(context, "req-1", "tt"));

        AdEventRecord record = new AdEventRecord();
        record.platformId = "tt";
        record.slotId = "slot";
        record.appId = "app";
        record.channelId = "ch";
        record.placementId = "pos";
        record.adType = "Interstitial";
        record.requestId = "req-1";
        record.count = 1;
        EntryStore.insertEntry(context, record);

        AdEventRecord stored = EntryStore.queryEntry(context, "req-1", "tt");
        assertEquals("pos", stored.placementId);
        assertEquals("Interstitial", stored.adType);
        assertEquals(1, stored.count);

        stored.count++;
        EntryStore.updateEntry(context, stored);
        assertEquals(2, EntryStore.queryEntry(context, "req-1", "tt").count);
        assertNull(EntryStore.queryEntry(context, "req-1", "other"));
    }
}
