package com.ec.union.enhancesp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ec.union.PluginStart;
import com.ec.union.ad.sdk.api.ECSplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resume-splash plug-in with the shipped params (60 s), over the start's splash and game. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ec.union.enhancesp")
public class ResumeSplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These are static and survive between tests, so each test starts from zero.
        Entry.activeCount = 0;
        Entry.lastPauseTime = 0;
        Entry.splashClass = null;
    }

    /** Whether the splash was started since the last call. */
    private boolean splashStarted() {
        boolean started = false;
        // Drains every pending start, so the next call sees only activities started after this
        // one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started |= ECSplashActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return started;
    }

    private static void background(ActivityController<? extends Activity> game, int seconds) {
        game.pause();
        // The clock only moves while the game is paused, which is the time counted as background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        game.resume();
    }

    @Test
    public void theLastSplashComesBackAfterMoreThanTheIntervalInTheBackgroundAndNotBefore() throws Exception {
        PluginStart.start(new Entry(), app, PluginStart.shippedParams(Entry.class), null);
        // The start's splash: its ad fails (108), so it goes on to the game at once.
        ActivityController<ECSplashActivity> splash = Robolectric.buildActivity(ECSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // Follows Android's order: the splash pauses, the game is set up and resumes, then the
        // splash stops.
        splash.pause();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        splash.stop().destroy();
        // Discards the starts so far, so only a splash brought back by the background check is
        // counted.
        splashStarted();
        // 50 s is under the 60 s interval, so no splash comes back.
        background(game, 50);
        assertFalse(splashStarted());
        // 61 s is past the interval, so the splash is started again.
        background(game, 61);
        assertTrue(splashStarted());
    }
}
