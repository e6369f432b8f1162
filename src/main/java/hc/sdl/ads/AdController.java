package hc.sdl.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A floating promo button on an activity's window, built by AdDialogBuilder: its icon is docked on
 * the left or right edge a third of the way down, and a menu's items open in a row beside it when
 * the icon is tapped, and close on the next tap. A tapped item closes the menu and hands its index
 * and key to the ActionCallback. A single icon runs the retry callback when tapped.
 */
final class AdController implements View.OnClickListener {
    private final Activity activity;
    private final ActionCallback callback;
    private final ViewGroup window;
    private final int size;
    private final ImageView icon;
    private final FrameLayout row;
    private final FrameLayout.LayoutParams params;
    private final FrameLayout.LayoutParams rowParams;
    private AdDialogBuilder builder;

    AdController(AdDialogBuilder builder, ActionCallback callback) {
        activity = builder.activity;
        this.callback = callback;
        window = (ViewGroup) activity.getWindow().getDecorView();
        // 48 dp in pixels, shared by the icon and every item; at density 2.75 this is 132 px.
        size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        icon = new ImageView(activity);
        icon.setImageBitmap(builder.icon);
        icon.setOnClickListener(this);
        row = new FrameLayout(activity);
        row.setVisibility(View.GONE);
        if (builder.drawBackground) {
            icon.setBackgroundColor(builder.backgroundColor);
            row.setBackground(builder.backgroundDrawable);
        }
        if (builder.showBadge) {
            ShapeDrawable badge = new ShapeDrawable(new OvalShape());
            badge.getPaint().setColor(Color.RED);
            // A dot a quarter of the icon wide in its top-right corner: for size 132, from (99, 0)
            // to (132, 33).
            badge.setBounds(size * 3 / 4, 0, size, size / 4);
            icon.getOverlay().add(badge);
        }
        params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        // Width 0 until onConfigurationChanged sets it from the item count.
        rowParams = new FrameLayout.LayoutParams(0, size, Gravity.TOP | Gravity.LEFT);
        // The row is added before the icon so the icon draws over it.
        window.addView(row, rowParams);
        window.addView(icon, params);
        // Items and positions are set before the show callback is posted.
        update(builder);
        if (builder.showCallback != null) {
            final ShowCallback showCallback = builder.showCallback;
            // Posted, so it runs on the UI thread after this constructor returns.
            icon.post(new Runnable() {
                @Override
                public void run() {
                    showCallback.show();
                }
            });
        }
        // With an interval of zero or less the icon stays, since remove is only called from here.
        if (builder.timerEnabled && builder.interval > 0) {
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            }, builder.interval);
        }
    }

    /**
     * Rebuilds the menu's items from the builder's.
     */
    void update(AdDialogBuilder builder) {
        this.builder = builder;
        row.removeAllViews();
        for (int i = 0; i < builder.items.size(); i++) {
            // Item i sits at i times size in the row: the third item at 2 * 132 = 264.
            Entry entry = new Entry(activity, builder.items.get(i), size);
            entry.setOnClickListener(this);
            row.addView(entry, new FrameLayout.LayoutParams(size, size));
            entry.backToOriPos(i);
        }
        // The row's width depends on the item count, so it is laid out again.
        onConfigurationChanged();
    }

    /**
     * Opens the menu at once.
     */
    void setAutoTrigger(boolean autoTrigger) {
        // A single icon never opens, an open menu is not animated again, and false closes nothing.
        if (autoTrigger && !builder.singleIcon && row.getVisibility() != View.VISIBLE) {
            open();
        }
    }

    /**
     * Docks the icon and the row again on the screen's current size.
     */
    void onConfigurationChanged() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // On the right the icon ends at the screen's edge: 1080 - 132 = 948; the top is a third
        // down, 2400 / 3 = 800.
        params.leftMargin = isOnRight() ? metrics.widthPixels - size : 0;
        params.topMargin = metrics.heightPixels / 3;
        // No items gives an empty row of width 0.
        rowParams.width = builder.items.size() * size;
        // On the right the row ends where the icon starts (three items: 948 - 396 = 552); on the
        // left it starts just past the icon.
        rowParams.leftMargin = isOnRight() ? params.leftMargin - rowParams.width : size;
        rowParams.topMargin = params.topMargin;
        icon.setLayoutParams(params);
        row.setLayoutParams(rowParams);
    }

    FrameLayout.LayoutParams getLayoutParams() {
        return params;
    }

    int getX() {
        return params.leftMargin;
    }

    int getY() {
        return params.topMargin;
    }

    int getSize() {
        return size;
    }

    boolean isOnRight() {
        // Any position other than 1 counts as the left edge.
        return builder.position == 1;
    }

    private void open() {
        row.setVisibility(View.VISIBLE);
        // The icon's x in row coordinates: just past the row's end on the right, one size before
        // its start on the left. Each item slides from there, so on the left item 2 starts at -132
        // - 264 = -396 from its place.
        float iconX = isOnRight() ? rowParams.width : -size;
        for (int i = 0; i < row.getChildCount(); i++) {
            ((Entry) row.getChildAt(i)).slideIn(i, iconX - i * size);
        }
    }

    private void remove() {
        window.removeView(row);
        window.removeView(icon);
    }

    @Override
    public void onClick(View view) {
        // Every other view with this listener is an Entry from update, so the cast holds; an item
        // tap closes the menu without onClose.
        if (view != icon) {
            row.setVisibility(View.GONE);
            callback.onAction(row.indexOfChild(view), ((Entry) view).item.key);
        } else if (builder.singleIcon) {
            if (builder.retryCallback != null) {
                builder.retryCallback.onRetry();
            }
        } else if (row.getVisibility() == View.VISIBLE) {
            row.setVisibility(View.GONE);
            callback.onClose();
        } else {
            open();
        }
    }
}
