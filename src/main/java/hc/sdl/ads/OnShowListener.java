package hc.sdl.ads;

/**
 * Tooltip 显示监听
 */
public interface OnShowListener {
    /**
     * Called when the tooltip has been shown.
     *
     * @param tooltip The tooltip.
     */
    void onShow(Tooltip tooltip);
}
