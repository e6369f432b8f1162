package com.ec.ke.shen;

import android.app.Activity;
import android.content.DialogInterface;

import com.bb.dialog.lib.OnPromptClickListener;
import com.bb.dialog.lib.PromptDialog;
import com.ks.jndnw.R;

/**
 * The quit confirmation: its quit button calls the confirm listener; its cancel button, back and a
 * touch outside call the cancel listener. Either way the dialog closes first.
 */
class ExitDialog extends PromptDialog {
    private DialogButtonListener confirmListener;
    private DialogButtonListener cancelListener;
    /**
     * Set only by the quit button and read in onDismiss to pick the listener. Back, cancel and a
     * touch outside leave it false.
     */
    private boolean confirmed;

    ExitDialog(Activity activity) {
        super(activity, 0);
        setTitleText(activity.getString(R.string.ec_exit_title));
        setCancelText(activity.getString(R.string.ec_exit_cancel));
        setConfirmText(activity.getString(R.string.ec_exit_confirm));
        setConfirmClickListener(new OnPromptClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                confirmed = true;
                // Dismissing here instead of calling the listener sends both outcomes through
                // onDismiss, so a listener always runs after the dialog is gone.
                dialog.dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Listeners are read at dismiss time, so setting them after show still takes
                // effect.
                DialogButtonListener listener = confirmed ? confirmListener : cancelListener;
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    void setOnConfirmListener(DialogButtonListener listener) {
        confirmListener = listener;
    }

    void setOnCancelListener(DialogButtonListener listener) {
        cancelListener = listener;
    }
}
