package com.ss.android.socialbase.downloader.lifecycle;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitorTest {

    @Test
    public void reportsForegroundAndBackgroundAsActivitiesStartAndStop() throws Exception {
        ForegroundMonitor monitor = ForegroundMonitor.getInstance();
        // The monitor keeps the first Application of the process; each test has an Application of its own.
        Field app = ForegroundMonitor.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(monitor, null);
        monitor.init(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<>();
        ForegroundMonitor.ForegroundListener listener = new ForegroundMonitor.ForegroundListener() {
            @Override
            public void onForeground() {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }
        };
        // The monitor is process-wide, so the listener is removed in finally to keep it out of
        // later tests.
        monitor.addListener(listener);
        try {
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
            // Starting the first activity reports foreground once.
            assertEquals(Arrays.asList("foreground"), events);
            assertTrue(monitor.isActivityVisible());

            // Going from one activity to the next: the next starts before the first stops, so nothing is reported.
            first.pause();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
            first.stop();
            assertEquals(Arrays.asList("foreground"), events);
            assertTrue(monitor.isForeground());

            // Background is reported only when the last started activity stops.
            second.pause().stop();
            assertEquals(Arrays.asList("foreground", "background"), events);
            assertFalse(monitor.isForeground());

            // Starting again reports foreground again.
            second.start();
            assertEquals(Arrays.asList("foreground", "background", "foreground"), events);
        } finally {
            monitor.removeListener(listener);
        }
    }
}
