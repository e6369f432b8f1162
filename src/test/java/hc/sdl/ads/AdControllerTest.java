package hc.sdl.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest implements ActionCallback, RetryCallback, ShowCallback {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Override
    public void onClose() {
        calls.add("close");
    }

    @Override
    public void onAction(int index, String type) {
        calls.add(index + " " + type);
    }

    @Override
    public void onRetry() {
        calls.add("retry");
    }

    @Override
    public void show() {
        calls.add("show");
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward, running any delayed posts and animations due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Only Entry views that are direct children of a visible window child count, so a hidden row
     * gives none.
     */
    private List<Entry> openItems() {
        List<Entry> items = new ArrayList<>();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
                    if (((ViewGroup) child).getChildAt(j) instanceof Entry) {
                        items.add((Entry) ((ViewGroup) child).getChildAt(j));
                    }
                }
            }
        }
        return items;
    }

    private static ImageEntry item(String key) {
        return new ImageEntry(key, 0x99ffffff, 0x99ffffff, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "");
    }

    @Test
    public void menuOpensItsItemsBesideTheIconAndHandsOnTheTappedKey() {
        List<ImageEntry> items = new ArrayList<>();
        items.add(item("first"));
        items.add(item("second"));
        AdDialogBuilder builder = new AdDialogBuilder().setActivity(activity)
                .setIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).setItems(items).setPosition(1);
        // Position 1 puts the menu on the right edge: x is the screen width less the menu size.
        AdController menu = builder.showMenu(this);
        idle(100);
        assertTrue(menu.isOnRight());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - menu.getSize(), menu.getX());
        // Items stay hidden until the icon is tapped.
        assertTrue(openItems().isEmpty());

        // The window holds the activity's views, then the menu's row, then its icon.
        View icon = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(2);
        icon.performClick();
        // 500 ms lets the opening animation finish.
        idle(500);
        List<Entry> open = openItems();
        assertEquals(2, open.size());
        assertTrue(open.get(1).animationFinished);
        // The second item sits one menu size along the row.
        assertEquals(menu.getSize(), open.get(1).getX(), 0f);
        // A tapped item reports its index and key, then the row closes.
        open.get(1).performClick();
        assertEquals(List.of("1 second"), calls);
        assertTrue(openItems().isEmpty());

        // One tap opens the row and the next closes it, which is reported as "close".
        icon.performClick();
        icon.performClick();
        assertEquals("close", calls.get(1));

        // An item added to the builder shows once the menu is updated with it.
        menu.update(builder.addItem(item("third")));
        icon.performClick();
        idle(500);
        assertEquals(3, openItems().size());
    }

    @Test
    public void singleIconTellsItIsShownRetriesOnATapAndGoesAfterItsInterval() {
        AdController icon = new AdDialogBuilder().setActivity(activity)
                .setIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).setSingleIcon(true)
                .enableTimer().setInterval(5000).setRetryCallback(this).setShowCallback(this)
                .setPosition(0).showIcon();
        // The show callback does not fire at once, only after the looper runs.
        assertTrue(calls.isEmpty());
        idle(100);
        assertEquals(List.of("show"), calls);
        // Position 0 puts the icon on the left edge.
        assertEquals(0, icon.getX());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The single icon is the window's last child.
        ImageView view = (ImageView) decor.getChildAt(decor.getChildCount() - 1);
        view.performClick();
        assertEquals(List.of("show", "retry"), calls);
        // After the 5000 ms interval the icon is taken off the window.
        idle(5000);
        assertNull(view.getParent());
    }
}
