package com.ec.union.notice;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ec.union.PluginStart;
import com.ks.actv.notice.Game3dXStartActivity;
import com.recy.sloit.BBActivity;

import org.json.JSONObject;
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

import app.util.BBLauncher;
import app.util.DialogHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notice plug-in, 100 ms after an activity is created, with the params each test sets. */
@RunWith(RobolectricTestRunner.class)
public class NoticePluginTest {
    /**
     * Every test starts the plug-in on this one application, so the started-activity queue is
     * shared between steps.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These are static, so an earlier test's flag, cached config or open dialog would change
        // what this test sees.
        Entry.showOnStart = false;
        NoticeConfig.cachedConfig = null;
        DialogHelper.dismissDialog();
    }

    private void start(String params) throws Exception {
        // No init listener is passed, so the start reports its result to no one.
        PluginStart.start(new Entry(), app, new JSONObject(params), null);
    }

    /** Creates an activity, lets the plug-in act and returns the first activity started since. */
    private Intent createAndWait(Class<? extends Activity> cls) {
        // Drops starts from earlier steps, so the intent returned is one this activity caused.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(cls).setup();
        // 200 ms covers the plug-in's 100 ms delay after create.
        idle(200);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds every notice screen started so far, in the order they were started. */
    private List<BBActivity> openNotices() {
        List<BBActivity> notices = new ArrayList<>();
        List<Intent> started = new ArrayList<>();
        // The queue hands back the latest start first; inserting each at index 0 puts them back in
        // start order.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            if (BBActivity.class.getName().equals(next.getComponent().getClassName())) {
                notices.add(Robolectric.buildActivity(BBActivity.class, next).setup().get());
            }
        }
        // Advances the main looper 1.5 s so whatever the notice screens posted has run before the
        // test looks.
        idle(1500);
        return notices;
    }

    private static List<Dialog> showing() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog also keeps dialogs already dismissed; only those still showing count.
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private static void buttons(View view, List<Button> out) {
        // Hidden buttons are skipped, so the last button collected is the last visible one.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theBuiltInNoticeGetsEachParamInItsSlotOnEveryNewActivity() throws Exception {
        // JSONObject accepts single quotes, so the params need no escaping.
        start("{'is_show_notice':true,'is_exit_game':true,'is_only_one':false,'is_show_exit_btn':true,"
                + "'is_link_out':false,'title':'Heading','confirm_text':'Agree','exit_btn_text':'Quit'}");
        Intent notice = createAndWait(Activity.class);
        assertEquals(BBActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Heading", notice.getStringExtra(BBLauncher.EXTRA_MESSAGE));
        assertEquals("Agree", notice.getStringExtra(BBLauncher.EXTRA_CLOSE_TEXT));
        assertEquals("Quit", notice.getStringExtra(BBLauncher.EXTRA_ACTION_TEXT));
        assertTrue(notice.getBooleanExtra(BBLauncher.EXTRA_EXIT_APP, false));
        assertFalse(notice.getBooleanExtra(BBLauncher.EXTRA_CHECK_PREF, true));
        assertTrue(notice.getBooleanExtra(BBLauncher.EXTRA_SHOW_ACTION, false));
        assertFalse(notice.getBooleanExtra(BBLauncher.EXTRA_RESTART_APP, true));
        // With is_only_one false, a second new activity gets the notice again.
        assertEquals(BBActivity.class.getName(), createAndWait(Activity.class).getComponent().getClassName());
    }

    @Test
    public void theStoredRemoteTextsShowWhenTheBuiltInNoticeIsOff() throws Exception {
        NoticeConfigTest.store(app, NoticeConfigTest.entry("Notice",
                "{'is_show_notice':true,'title':'Stored','is_exit_game':true}".replace('\'', '"')));
        // Empty params leave the built-in notice off, so the stored remote entry drives the
        // notice.
        start("{}");
        Intent notice = createAndWait(Activity.class);
        assertEquals("Stored", notice.getStringExtra(BBLauncher.EXTRA_MESSAGE));
        assertTrue(notice.getBooleanExtra(BBLauncher.EXTRA_EXIT_APP, false));
    }

    @Test
    public void withNoNoticeTheManifestsActivityStartsOnceAndTheCurrentOneFinishes() throws Exception {
        // ec_game_main in the application's meta-data names the activity started when no notice is
        // shown.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ec_game_main", Activity.class.getName());
        start("{}");
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        idle(200);
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.get().isFinishing());
        // Only the first activity triggers that start; a second one starts nothing.
        assertNull(createAndWait(Activity.class));
    }

    /** The shipped params with the launcher's consent: one dialog, and once accepted nothing covers the game. */
    @Test
    public void withTheShippedParamsOneNoticeGatesTheGameAndNothingStaysOverIt() throws Exception {
        start(PluginStart.shippedParams(Entry.class).toString());
        Robolectric.buildActivity(Game3dXStartActivity.class).setup();
        idle(200);
        List<BBActivity> notices = openNotices();
        // Several notice screens are started, yet only one dialog is showing.
        assertTrue(notices.size() > 1);
        assertEquals(1, showing().size());
        List<Button> buttons = new ArrayList<>();
        buttons(showing().get(0).getWindow().getDecorView(), buttons);
        // The last visible button of that dialog is the one that accepts.
        buttons.get(buttons.size() - 1).performClick();
        assertTrue(DialogHelper.isDialogFlagSet(notices.get(0)));
        for (BBActivity notice : notices) {
            assertTrue(notice.isFinishing());
        }

        // After acceptance a new activity still starts notice screens, but each finishes and no
        // dialog shows.
        Robolectric.buildActivity(Activity.class).setup();
        idle(200);
        notices = openNotices();
        assertFalse(notices.isEmpty());
        for (BBActivity notice : notices) {
            assertTrue(notice.isFinishing());
        }
        assertTrue(showing().isEmpty());
    }
}
