package com.bytedance.pangle.report;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {
    @Test
    public void handsEachEventToEveryListener() throws Exception {
        List<String> got = new ArrayList<>();
        JSONObject value = new JSONObject().put("code", EventCenter.ErrorCode.errorCode21000);
        // This listener throws on purpose: the one registered after it must still be called, so
        // one listener's exception may not end the loop.
        EventListener failing = (tag, v, extra, tags) -> {
            got.add("failing " + tag);
            throw new IllegalStateException("listener fault");
        };
        EventListener recording = (tag, v, extra, tags) -> {
            assertSame(value, v);
            got.add("recording " + tag + " " + v.optInt("code"));
        };
        EventCenter center = EventCenter.getInstance();
        // listeners belongs to the shared singleton, so both are added under its lock and removed
        // in finally to leave other tests unaffected.
        synchronized (center.listeners) {
            center.listeners.add(failing);
            center.listeners.add(recording);
        }
        try {
            center.notifyListeners(EventCenter.firstEventTag, value, null, null);
        } finally {
            synchronized (center.listeners) {
                center.listeners.remove(failing);
                center.listeners.remove(recording);
            }
        }
        // Listeners are called in registration order.
        assertEquals(List.of("failing " + EventCenter.firstEventTag,
                "recording " + EventCenter.firstEventTag + " 21000"), got);
    }
}
