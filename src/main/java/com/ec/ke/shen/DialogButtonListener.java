package com.ec.ke.shen;

/**
 * A button action with no arguments; ExitDialog calls it only after the dialog has closed.
 */
public interface DialogButtonListener {
    void onClick();
}
