package com.bytedance.pangle.res.binary;

/**
 * Decides which plug-in zip entries get their resource ids rewritten, and the new id of each.
 */
interface IdRemapper {
    /**
     * Returns the id to write in place of the given one.
     */
    int remap(int id);

    /**
     * entryName is the path of a zip entry inside the plug-in.
     */
    boolean shouldPatch(String entryName);
}
