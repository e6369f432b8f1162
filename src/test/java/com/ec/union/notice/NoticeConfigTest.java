package com.ec.union.notice;

import android.app.Activity;
import android.content.Context;

import com.ec.union.ad.sdk.Ut;
import com.ec.union.ecdialog.DialogConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeConfigTest {
    /** The prefs file the two configs read, as the program names it. */
    private static final String PREFS = "BAEmBAYNAA==";

    /**
     * Both configs cache what they read in static fields. Clearing them after each test makes the
     * next test read the prefs again, not an earlier test's config.
     */
    @After
    public void clearCaches() {
        NoticeConfig.cachedConfig = null;
        DialogConfig.cachedConfig = null;
    }

    /**
     * One config entry: q1 holds the entry's name and q3 its JSON, Base64-encoded from UTF-8, so
     * the JSON's own quotes need no escaping in the outer string.
     */
    static String entry(String name, String json) {
        return "{\"q1\":\"" + name + "\",\"q3\":\""
                + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    /** Stores the remote UI config with these entries as the program does (RC4, under the package's key). */
    static void store(Context context, String... entries) {
        String stored = "{\"data\":{\"q\":[" + String.join(",", entries) + "]}}";
        Ut.setStringParam(context, PREFS, Ut.getSHA(context.getPackageName() + 1), Ut.encry_RC4_string(stored), 1);
    }

    @Test
    public void theStoredUiConfigGivesFlagsAndValuesToBothReaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // With nothing stored yet, the flag reads false and the value null.
        assertFalse(NoticeConfig.isFirstFlagSet(activity));
        assertNull(NoticeConfig.getFirstConfigValue(activity));

        // "Other" comes first with is_show_notice false, so the readers must pick their entry by
        // name, not by position.
        store(activity, entry("Other", "{\"is_show_notice\":false}"),
                entry("Notice", "{\"is_show_notice\":true,\"title\":\"Hello\",\"is_link_out\":false}"),
                entry("ECDialogTool", "{\"is_show_entry\":true,\"title\":\"Dialog\"}"));

        assertTrue(NoticeConfig.isFirstFlagSet(activity));
        assertFalse(NoticeConfig.isFifthFlagSet(activity));
        assertFalse(NoticeConfig.isSecondFlagSet(activity));
        assertEquals("Hello", NoticeConfig.getFirstConfigValue(activity));
        // The second value is not in the stored entry and reads as "", while an empty store gave
        // null above.
        assertEquals("", NoticeConfig.getSecondConfigValue(activity));
        assertTrue(DialogConfig.isEnabled(activity));
        assertEquals("Dialog", DialogConfig.getConfigKeyA(activity));
    }
}
