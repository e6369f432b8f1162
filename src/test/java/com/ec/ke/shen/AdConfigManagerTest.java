package com.ec.ke.shen;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Every payload of the shipped settings names a plug-in Entry of the build, with JSON params. */
    @Test
    public void initReadsBothAssetsAndYieldsThePluginPayloads() throws Exception {
        AdConfigManager manager = AdConfigManager.getInstance();
        // init reads the bundled assets; the manager is a shared singleton.
        manager.init(context);

        assertNotNull(manager.getStrategy());
        List<EncodedPayload> payloads = manager.getSettings().getPayloads();
        assertEquals("com.ec.union.notice.Entry", payloads.get(0).getPart1());
        for (EncodedPayload payload : payloads) {
            // These are the real checks: Class.forName throws if the named class is not in the
            // build, and new JSONObject throws if the decoded data is not a JSON object.
            Class.forName(payload.getPart1());
            new JSONObject(payload.decodeData());
        }
    }
}
