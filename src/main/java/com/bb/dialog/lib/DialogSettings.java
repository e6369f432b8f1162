package com.bb.dialog.lib;

/**
 * Switches for the prompt dialog library. While enabled, the accepted flag that the confirm
 * button stores is honoured.
 */
public class DialogSettings {
    /**
     * Static and mutable, so a change applies to every dialog from then on.
     */
    public static boolean enabled = true;
}
