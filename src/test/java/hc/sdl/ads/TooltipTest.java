package hc.sdl.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make draw give real pixels, which the spotlight test compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TooltipTest implements OnShowListener, OnDismissListener {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Button anchor = new Button(activity);
    private final List<String> calls = new ArrayList<>();

    @Override
    public void onShow(Tooltip tooltip) {
        calls.add("show");
    }

    @Override
    public void onDismiss(Tooltip tooltip) {
        calls.add("dismiss");
    }

    private View window() {
        // A fixed, centred anchor leaves room above it for the bubble and a corner well away from
        // it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(120, 60, Gravity.CENTER);
        // A coloured anchor makes the pixels inside the hole differ from the dimmed ones.
        anchor.setBackgroundColor(Color.rgb(255, 200, 0));
        activity.setContentView(anchor, params);
        // Idling runs layout, so the window rects below are set.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    private static void touch(View window) {
        long now = SystemClock.uptimeMillis();
        // A single down event at (5, 5), outside the centred anchor.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    private static Bitmap draw(View window) {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void tooltipShowsItsTextAboveTheAnchorWithTheArrowBelowAndGoesOnATouch() {
        View window = window();
        new TooltipBuilder(activity).setAnchorView(anchor).setText("Tap here").setGravity(Gravity.TOP)
                .setOnShowListener(this).setOnDismissListener(this).build();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show"), calls);
        // The tooltip's layer is the window's last child.
        ViewGroup layer = (ViewGroup) ((ViewGroup) window).getChildAt(((ViewGroup) window).getChildCount() - 1);
        LinearLayout bubble = (LinearLayout) layer.getChildAt(0);
        TextView text = (TextView) bubble.getChildAt(0);
        ImageView arrow = (ImageView) bubble.getChildAt(1);
        assertEquals("Tap here", text.getText().toString());
        assertTrue(arrow.getDrawable() instanceof ArrowDrawable);
        RectF bubbleRect = ViewUtils.getWindowRect(bubble);
        RectF anchorRect = ViewUtils.getWindowRect(anchor);
        assertTrue(bubbleRect + " above " + anchorRect, bubbleRect.bottom <= anchorRect.top);
        assertTrue(ViewUtils.getWindowRect(arrow).top >= ViewUtils.getWindowRect(text).bottom);
        // The arrow is centred on the anchor to within 1 px.
        assertEquals(anchorRect.centerX(), ViewUtils.getWindowRect(arrow).centerX(), 1f);

        touch(window);
        // Tooltips are cancelable unless set otherwise, so the touch removes the layer.
        assertNull(layer.getParent());
        assertEquals(List.of("show", "dismiss"), calls);

        // One that is not cancelable stays.
        new TooltipBuilder(activity).setAnchorView(anchor).setText("Stay").setCancelable(false).build();
        shadowOf(Looper.getMainLooper()).idle();
        View stays = ((ViewGroup) window).getChildAt(((ViewGroup) window).getChildCount() - 1);
        touch(window);
        assertNotNull(stays.getParent());
    }

    @Test
    public void fullscreenTooltipDimsTheWindowButForAHoleAroundTheAnchor() throws Exception {
        View window = window();
        Bitmap before = draw(window);
        new TooltipBuilder(activity).setAnchorView(anchor).setText("Look").setFullscreen(true).build();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap after = draw(window);
        // The drawn frame is written out as a PNG; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/spotlight.png")) {
            after.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RectF anchorRect = ViewUtils.getWindowRect(anchor);
        int x = (int) anchorRect.centerX();
        int y = (int) anchorRect.centerY();
        // The anchor's centre is left undimmed.
        assertEquals(before.getPixel(x, y), after.getPixel(x, y));
        // A corner far from the anchor is darker than before.
        assertTrue(Color.red(after.getPixel(5, window.getHeight() - 5)) < Color.red(before.getPixel(5, window.getHeight() - 5)));
    }
}
