package hc.sdl.ads;

/**
 * Told by AdController when its single floating icon is tapped.
 */
interface RetryCallback {
    /**
     * Called from the icon's click handler on the UI thread; no menu is involved.
     */
    void onRetry();
}
