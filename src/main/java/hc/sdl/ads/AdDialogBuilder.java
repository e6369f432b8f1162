/*
 * Gathers the settings of a floating promo button through chained setters, each of which stores
 * one value and returns the same builder. It ends with showMenu or showIcon, which pass the
 * builder itself, not a copy, to a new AdController. The fields are package-visible and unchecked:
 * the activity, icon and callbacks may stay null, and position, interval and colour take any
 * value. Only the item list is owned by the builder; every other setter keeps the given reference
 * as it is.
 */
package hc.sdl.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a floating promo button: a menu icon whose items open beside it (showMenu), or a
 * single icon (showIcon). Position 0 docks it on the window's left edge, 1 on the right edge.
 */
final class AdDialogBuilder {
    Activity activity;
    Bitmap icon;
    boolean drawBackground;
    int backgroundColor;
    Drawable backgroundDrawable;
    /**
     * Final and created here, so setItems and addItem only change its contents; the list a caller
     * passes to setItems is copied, not kept.
     */
    final List<ImageEntry> items = new ArrayList<ImageEntry>();
    int position;
    boolean showBadge;
    boolean singleIcon;
    boolean timerEnabled;
    long interval;
    RetryCallback retryCallback;
    ShowCallback showCallback;

    AdDialogBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    AdDialogBuilder setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    /**
     * With a background, the icon is drawn over the background colour and the open menu over
     * the background drawable.
     */
    AdDialogBuilder setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        return this;
    }

    AdDialogBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    AdDialogBuilder setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        return this;
    }

    /**
     * Clears before copying, so a second call replaces the items rather than adding to them; a
     * null list throws from addAll after the old items are already gone.
     */
    AdDialogBuilder setItems(List<ImageEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        return this;
    }

    AdDialogBuilder addItem(ImageEntry item) {
        items.add(item);
        return this;
    }

    AdDialogBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * A red dot on the icon's corner.
     */
    AdDialogBuilder setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        return this;
    }

    /**
     * A single icon opens no menu: a tap on it runs the retry callback.
     */
    AdDialogBuilder setSingleIcon(boolean singleIcon) {
        this.singleIcon = singleIcon;
        return this;
    }

    /**
     * The icon goes away once the interval has passed (a positive interval only).
     */
    AdDialogBuilder enableTimer() {
        timerEnabled = true;
        return this;
    }

    AdDialogBuilder setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    AdDialogBuilder setRetryCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
        return this;
    }

    AdDialogBuilder setShowCallback(ShowCallback showCallback) {
        this.showCallback = showCallback;
        return this;
    }

    AdController showMenu(ActionCallback callback) {
        return new AdController(this, callback);
    }

    /**
     * Forces singleIcon on and passes a null ActionCallback, so a builder given
     * setSingleIcon(false) still yields a single icon here.
     */
    AdController showIcon() {
        singleIcon = true;
        return new AdController(this, null);
    }
}
