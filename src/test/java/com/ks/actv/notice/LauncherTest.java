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
import com.recy.sloit.BBActivity;
import com.recy.sloit.BBNoticeUtil;

import pl.droidsonroids.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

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
    private static final String TARGET = "org.cocos2dx.javascript.AppActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<TextView> texts(View view, List<TextView> out) {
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
        idle(1);
        return (PromptDialog) ShadowDialog.getLatestDialog();
    }

    private boolean targetTried() {
        return ShadowLog.getLogs().stream().anyMatch(log -> TARGET.equals(log.msg));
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
    public void launcherShowsTheNoticeFirstAndGoesOnAfterItCloses() {
        ActivityController<Game3dXStartActivity> launcher = Robolectric.buildActivity(Game3dXStartActivity.class).setup();
        View splash = launcher.get().findViewById(android.R.id.content);
        while (splash instanceof ViewGroup) {
            splash = ((ViewGroup) splash).getChildAt(0);
        }
        assertTrue(((ImageView) splash).getDrawable() instanceof GifDrawable);
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(BBActivity.class.getName(), notice.getComponent().getClassName());
        assertFalse(targetTried());
        launcher.pause();
        ActivityController<BBActivity> bb = Robolectric.buildActivity(BBActivity.class, notice).setup();
        idle(1);
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        List<TextView> views = texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        views.get(views.size() - 1).performClick();
        assertTrue(bb.get().isFinishing());
        launcher.resume();
        assertTrue(targetTried());

        // Accepted once, the next start goes on at once.
        // The notice plug-in, when live in this test, opened its screen over the launcher meanwhile.
        shadowOf(app).clearNextStartedActivities();
        ShadowLog.clear();
        Robolectric.buildActivity(Game3dXStartActivity.class).setup();
        assertTrue(targetTried());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
