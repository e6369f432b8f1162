package hc.sdl.ads;

/**
 * Told by AdController once its floating icon is on the window.
 */
interface ShowCallback {
    /**
     * Posted from AdController's constructor, so it runs after that constructor returns.
     */
    void show();
}
