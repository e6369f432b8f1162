package com.bb.dialog.lib;

/**
 * Click callback of a PromptDialog button.
 */
public interface OnPromptClickListener {
    /**
     * Once a listener is set for a button, that click no longer closes the dialog; the listener
     * must call closeDialog.
     */
    void onClick(PromptDialog dialog);
}
