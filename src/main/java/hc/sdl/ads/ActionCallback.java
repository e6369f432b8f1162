package hc.sdl.ads;

/**
 * Told by AdController's menu: a tapped item (its index and its ImageEntry key), or the menu
 * closed from its icon.
 */
interface ActionCallback {
    void onClose();

    /**
     * index is the item's position in the menu row, the same as in the builder's items.
     */
    void onAction(int index, String type);
}
