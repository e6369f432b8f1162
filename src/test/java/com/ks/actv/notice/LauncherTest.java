package com.ks.actv.notice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.dialog.lib.PromptDialog;
import com.ec.ke.shen.CodeInfo;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECSplashActivity;
import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.ec.union.testad.Entry;
import com.recy.sloit.BBActivity;
import com.recy.sloit.BBNoticeUtil;

import pl.droidsonroids.gif.GifDrawable;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.DialogHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * While live (the run's first test), the notice plug-in opens its own notice 100 ms after an
     * activity is created; let it act on a throwaway activity first, so the launcher's own gate runs.
     */
    @Before
    public void letTheNoticePluginActFirst() {
        // A throwaway activity gives the notice plug-in something to act on.
        Robolectric.buildActivity(Activity.class).setup();
        // One second covers the plug-in's 100 ms delay.
        idle(1);
        // getNextStartedActivity removes each intent it answers, so this empty loop drains the
        // queue; later checks see only the test's own starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<TextView> texts(View view, List<TextView> out) {
        // Only visible views count; Buttons are TextViews, so they are collected too, in
        // depth-first order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Opens BBActivity through BBNoticeUtil and returns the dialog it shows. */
    private PromptDialog showNotice(Activity host) {
        BBNoticeUtil.showDialog(host, "Heading", "", "Body text", false, true, "Agree", false, "", false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BBActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(BBActivity.class, started).setup();
        // One second lets BBActivity's posted work show the dialog.
        idle(1);
        return (PromptDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmingTheNoticeWritesTheFlagThatTheGateReads() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DialogHelper.isDialogFlagSet(host));
        PromptDialog dialog = showNotice(host);
        assertTrue(dialog.isShowing());
        List<String> shown = new ArrayList<>();
        for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            shown.add(view.getText().toString());
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("Heading", "Body text", "Agree")));
        Button agree = null;
        // The last view reading "Agree" wins; the cast fails if it is not a Button.
        for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            if ("Agree".contentEquals(view.getText())) {
                agree = (Button) view;
            }
        }
        agree.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(DialogHelper.isDialogFlagSet(host));
    }

    @Test
    public void launcherShowsTheNoticeFirstAndGoesOnThroughTheSplashToTheGame() {
        ActivityController<Game3dXStartActivity> launcher = Robolectric.buildActivity(Game3dXStartActivity.class).setup();
        View splash = launcher.get().findViewById(android.R.id.content);
        // Follows first children down to a leaf, which must be the splash image.
        while (splash instanceof ViewGroup) {
            splash = ((ViewGroup) splash).getChildAt(0);
        }
        assertTrue(((ImageView) splash).getDrawable() instanceof GifDrawable);
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(BBActivity.class.getName(), notice.getComponent().getClassName());
        // Until the notice is accepted, the launcher starts nothing past the notice.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Paused as the notice covers it; resume() below is what lets it go on to the splash.
        launcher.pause();
        ActivityController<BBActivity> bb = Robolectric.buildActivity(BBActivity.class, notice).setup();
        idle(1);
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        List<TextView> views = texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        // The last visible text in depth-first order is the accepting button.
        views.get(views.size() - 1).performClick();
        assertTrue(bb.get().isFinishing());
        launcher.resume();
        assertEquals(ECSplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Accepted once, the next start goes on at once to the splash; its ad fails (108: the ad
        // server's stand-in has no slot configuration), so it starts the game, whose hooks reach the SDK.
        ECAdEntryMgr.initEntries(app, Ut.toBean("{'payloads':[{'part1':'com.ec.union.testad.Entry'}]}",
                CodeInfo.class).getPayloads());
        // The notice plug-in, when live in this test, opened its screen over the launcher meanwhile.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(Game3dXStartActivity.class).setup();
        Intent splashAd = shadowOf(app).getNextStartedActivity();
        assertEquals(ECSplashActivity.class.getName(), splashAd.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(ECSplashActivity.class, splashAd).setup();
        // Runs the splash's posted work: its ad fails and it starts the game.
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Clears earlier hooks so only this activity's create and resume are checked.
        Entry.hooks.setLength(0);
        Robolectric.buildActivity(AppActivity.class, game).setup();
        assertTrue(Entry.hooks.toString(), Entry.hooks.toString().startsWith("testad:create testad:resume"));
    }
}
