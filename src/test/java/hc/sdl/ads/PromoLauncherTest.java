package hc.sdl.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ec.union.ad.sdk.platform.ECAdError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoLauncherTest {
    /**
     * Closing with exitOnClose finishes the activity, then ends the process: this activity stops
     * the close at its finish, so that the test's JVM goes on.
     */
    public static class StopAtFinish extends Activity {
        @Override
        public void finish() {
            // The activity is marked finishing before the throw, so isFinishing still reports the
            // close.
            super.finish();
            throw new IllegalStateException("finish");
        }
    }

    private final Activity activity = Robolectric.buildActivity(StopAtFinish.class).setup().get();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        // Only visible views are collected, searching through every nested group.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // Empty texts are skipped, so a blank field gives no entry.
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The texts of the dialog on screen, which is then dismissed; none without one. */
    private static List<String> shownTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            texts = texts(dialog);
            // Dismissed so later checks of the latest dialog do not see this one still showing.
            dialog.dismiss();
        }
        return texts;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void reset() {
        // These are static and outlive a test, so each test starts with no menu, overlay or
        // builder.
        PromoLauncher.interstitialController = null;
        PromoLauncher.overlayController = null;
        PromoLauncher.adBuilder = null;
    }

    @Test
    public void noticeShowsAfterItsDelayAndAcceptingWritesTheFlagAndFinishes() {
        PromoLauncher.configure(activity, "Heading", "Later", "Body text", false, false, "OK");
        // The notice is posted with a delay: nothing at 40 ms, shown by 50 ms.
        idle(40);
        assertTrue(shownTexts().isEmpty());
        idle(10);
        assertEquals(List.of("Heading", "Later", "Body text", "OK"), shownTexts());

        // showDialog takes no button label, yet "OK" still appears.
        PromoLauncher.showDialog(activity, "Notice", "Not now", "Read this");
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Button> buttons = find(dialog.getWindow().getDecorView(), Button.class, new ArrayList<>());
        assertEquals(List.of("Notice", "Not now", "Read this", "OK"), texts(dialog));

        // Accepting: the flag is written and the dialog closes; without exitOnClose, that is all.
        buttons.get(0).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The flag is read back with the launcher's game and channel ids, default false.
        assertTrue(PrefsReader.getBooleanPref(activity, PromoLauncher.gameId, PromoLauncher.channelId, false, 1));

        // Empty texts and exitOnClose set: accepting now reaches finish, which StopAtFinish cuts
        // short.
        PromoLauncher.configure(activity, "", "", "", true, false, "");
        idle(50);
        dialog = ShadowDialog.getLatestDialog();
        buttons = find(dialog.getWindow().getDecorView(), Button.class, new ArrayList<>());
        // The throw from StopAtFinish is expected; the checks after it hold either way.
        try {
            buttons.get(0).performClick();
        } catch (IllegalStateException stoppedAtFinish) {
            assertEquals("finish", stoppedAtFinish.getMessage());
        }
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuIsBuiltOnceAndEachItemRunsItsAction() {
        PromoLauncher.showAdBanners(activity, false, true, true, true, true, "Jump", "Later", "Go there", "OK", "slot");
        AdController menu = PromoLauncher.interstitialController;
        PromoLauncher.showAdBanners(activity, false, true, false, false, false, "", "", "", "", "");
        // A second call with other settings keeps the menu already built.
        assertSame(menu, PromoLauncher.interstitialController);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The window holds the activity's views, then the menu's row, then its icon.
        View icon = decor.getChildAt(2);
        icon.performClick();
        idle(500);
        List<Entry> items = find(decor, Entry.class, new ArrayList<>());
        // The first call's settings give the menu four items.
        assertEquals(4, items.size());

        List<List<String>> dialogs = new ArrayList<>();
        for (Entry item : items) {
            // Cleared for each item so the log counts belong to that tap alone.
            ShadowLog.clear();
            item.performClick();
            idle(100);
            dialogs.add(shownTexts());
            if (item == items.get(1)) {
                assertEquals(1, ShadowLog.getLogsForTag("ChannelDelegate").size());
            } else if (item == items.get(2)) {
                String failure = new ECAdError(ECAdError.AD_GET_CONFIG_FAIL, "").toString();
                // The error's text is matched without its last two characters.
                assertTrue(logged(failure.substring(0, failure.length() - 2)));
            } else if (item == items.get(3)) {
                assertEquals(1, ShadowLog.getLogsForTag("ExclusiveAgent").size());
            }
            // A tap on an item closes the row, so it is opened again before the next one.
            icon.performClick();
            idle(500);
        }
        // Only the first item shows a dialog; the others only log.
        assertEquals(List.of(List.of("Jump", "Later", "Go there", "OK"), List.of(), List.of(), List.of()), dialogs);
    }

    @Test
    public void theOverlayIconSlidesACopyOntoTheMenuWhichThenHoldsIt() {
        PromoLauncher.showAdBanners(activity, false, true, false, false, false, "", "", "", "", "");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The count before the overlay, to check that the copy's layer is gone again afterwards.
        int layers = content.getChildCount();
        PromoLauncher.showOverlay(activity, 12, "Overlay heading", "Overlay body", "Overlay OK", 0);
        // The window holds the activity's views, the menu's row and icon, then the overlay's.
        assertEquals(5, decor.getChildCount());
        assertEquals(0, PromoLauncher.overlayController.getX());
        List<View> added = new ArrayList<>();
        // Installed after showOverlay, so only layers added during the slide are counted.
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // 1000 ms lets the copy's slide onto the menu finish.
        idle(1000);
        // The copy's layer came and went; the menu now holds the copy as its second item.
        assertEquals(1, added.size());
        assertEquals(layers, content.getChildCount());
        decor.getChildAt(2).performClick();
        idle(500);
        List<Entry> items = find(decor, Entry.class, new ArrayList<>());
        assertEquals(2, items.size());
        items.get(1).performClick();
        idle(100);
        assertTrue(shownTexts().containsAll(List.of("Overlay heading", "Overlay body", "Overlay OK")));
    }
}
