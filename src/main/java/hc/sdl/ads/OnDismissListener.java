package hc.sdl.ads;

/**
 * Tooltip 关闭监听
 */
public interface OnDismissListener {
    /**
     * Called when the tooltip has been dismissed.
     *
     * @param tooltip The tooltip.
     */
    void onDismiss(Tooltip tooltip);
}
