package com.ec.union.ecdialog.lib;

import android.app.Activity;

import com.bb.dialog.lib.PromptDialog;

/**
 * The dialog library's prompt under the name hc.sdl.ads builds it by. It is the same widget as
 * PromptDialog; its callers use PromptDialog's setters with the same slots as app.util's notice:
 * the heading, the subtitle, the body (HTML allowed) and the accept label.
 */
public class j extends PromptDialog {
    /**
     * type goes unchanged to PromptDialog's constructor.
     */
    public j(Activity activity, int type) {
        super(activity, type);
    }
}
