package com.ec.union.umeng;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.ec.union.PluginStart;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.InitListener;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.ULog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The analytics plug-in: pre-init at application create, init at the first activity, kill report at destroy. */
@RunWith(RobolectricTestRunner.class)
public class UmengPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StringBuilder result = new StringBuilder();
    private final InitListener listener = new InitListener() {
        @Override
        public void onSuccess() {
            result.append("ok");
        }

        @Override
        public void onFail(ECAdError error) {
            result.append(error.getErrorCode());
        }
    };

    @Before
    public void reset() {
        // isInit is static. Left over from an earlier test, it would skip this test's init.
        Entry.isInit = false;
    }

    @After
    public void logOff() {
        // ULog.enabled is static; turning it off keeps one test's logging out of the next.
        ULog.enabled = false;
    }

    @Test
    public void theShippedKeyPreInitsAtStartInitsAtTheFirstActivityAndReportsTheKillAtDestroy() throws Exception {
        JSONObject params = PluginStart.shippedParams(Entry.class).put("isDebug", true);
        Entry entry = PluginStart.start(new Entry(), app, params, listener);
        // The listener is called synchronously within start, so the result is there at once.
        assertEquals("ok", result.toString());
        SharedPreferences analytics = UMConfigure.prefs(app);
        assertEquals(params.getString("appKey"), analytics.getString(UMConfigure.KEY_APPKEY, null));
        assertFalse(analytics.getString(UMConfigure.KEY_CHANNEL, "").isEmpty());
        // No UMID yet: the pre-init at start does not do the full init.
        assertFalse(analytics.contains(UMConfigure.KEY_UMID));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The first activity create does the init that writes the UMID.
        entry.onActivityCreate(activity);
        assertTrue(analytics.contains(UMConfigure.KEY_UMID));
        entry.onDestroy(activity);
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> "onKillProcess".equals(log.msg)));
    }

    @Test
    public void withoutAKeyTheInitFailsWith111AndNothingStarts() {
        // Empty params carry no appKey: init fails with 111, and the later activity create does
        // not init either.
        Entry entry = PluginStart.start(new Entry(), app, new JSONObject(), listener);
        assertEquals("111", result.toString());
        entry.onActivityCreate(Robolectric.buildActivity(Activity.class).get());
        assertFalse(UMConfigure.prefs(app).contains(UMConfigure.KEY_UMID));
    }
}
