/*
 * Checks when AdFrequencyController lets an ad show. Each test writes stored counters straight
 * into the controller's prefs file, then reads the outcome from its callback. findPrefsFile runs
 * one allowed start so that the file exists, then records its name. store looks up a key name
 * through reflection on the controller's static fields. Values stored in one step stay in place
 * for the later steps of the same test.
 */
package com.ec.ke.shen;

import android.content.Context;

import com.ec.union.ad.sdk.Ut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A refusal answers at once with the controller's own code; an allowed show runs the loader,
 * whose stand-in answers without a code. The counters are written into the controller's prefs
 * file (found where its day marker lands) under the controller's own keys.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFrequencyControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdSource slot = Ut.toBean("{\"slotId\":\"s1\"}", AdSource.class);
    private String prefsFile;

    @Before
    public void findPrefsFile() throws Exception {
        // Must be allowed, and must leave exactly one prefs file for findPrefsFile to pick up.
        assertTrue(allowed(true, 0, 1, 1));
        String[] files = new File(context.getDataDir(), "shared_prefs").list();
        assertEquals(1, files.length);
        prefsFile = files[0].replace(".xml", "");
    }

    private boolean allowed(boolean enabled, int interval, int limit, int retries) throws Exception {
        AdConfig config = Ut.toBean("{\"enabled\":" + enabled + ",\"crtSettings\":{\"interval\":" + interval
                + "},\"limit\":" + limit + ",\"retries\":" + retries + "}", AdConfig.class);
        AtomicReference<ApiResponse> result = new AtomicReference<>();
        new AdFrequencyController(context, slot, config, result::set).start();
        // Polls for up to 250 × 20 ms, about five seconds, since the callback may arrive after
        // start returns.
        for (int i = 0; i < 250 && result.get() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(result.get());
        return result.get().getCode() == null;
    }

    private void store(String keyField, String value) throws Exception {
        Field field = AdFrequencyController.class.getDeclaredField(keyField);
        field.setAccessible(true);
        Ut.setStringParam(context, prefsFile, (String) field.get(null), value, 1);
    }

    @Test
    public void aShowIsRefusedWhenDisabledInsideTheIntervalOrPastACapAndAllowedOtherwise() throws Exception {
        assertFalse(allowed(false, 0, 1, 1));

        store("lastShowTimeKey", String.valueOf(System.currentTimeMillis() - 1000));
        // The stored last show was 1000 ms ago, so it is refused under a 60000 ms interval and
        // allowed under a 500 ms one.
        assertFalse(allowed(true, 60000, 1, 1));
        assertTrue(allowed(true, 500, 1, 1));

        store("dailyCountKey", "2");
        // With a count of 2 stored, a limit of 2 refuses and a limit of 3 allows; the interval is
        // 0 from here on, so the stored show time no longer refuses.
        assertFalse(allowed(true, 0, 2, 1));
        assertTrue(allowed(true, 0, 3, 1));

        store("showCountsKey", "{\"s1\":\"1\",\"s2\":\"5\"}");
        // Slot s1 already has 1 show, so retries 1 refuses and retries 2 allows; the count of 5
        // stored for s2 does not block this slot.
        assertFalse(allowed(true, 0, 3, 1));
        assertTrue(allowed(true, 0, 3, 2));
    }
}
