package com.ss.android.download.api.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.download.api.config.AppConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;

/**
 * The UI used while the host sets no AppConfig: a plain AlertDialog (its context must be able to
 * show one, e.g. an Activity) and a Toast on the main thread.
 */
public class DefaultAppConfig implements AppConfig {
    @Override
    public Dialog showDialog(DownloadAlertDialogInfo info) {
        // This only adds show() to buildDialog, so both return null for a missing info or context.
        Dialog dialog = buildDialog(info);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public Dialog buildDialog(final DownloadAlertDialogInfo info) {
        // No AlertDialog can be built without info or its context. Null tells the caller that
        // nothing is shown.
        if (info == null || info.context == null) {
            return null;
        }
        // cancelable defaults to true in the Builder, so dialogs can be dismissed unless it was
        // set otherwise.
        AlertDialog.Builder builder = new AlertDialog.Builder(info.context).setTitle(info.title)
                .setMessage(info.message).setIcon(info.icon).setCancelable(info.cancelable);
        // Buttons and the cancel listener are set only when a listener exists; without one the
        // dialog has no buttons.
        final DownloadAlertDialogInfo.OnDialogClickListener listener = info.clickListener;
        if (listener != null) {
            builder.setPositiveButton(info.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onPositiveClick(dialog);
                }
            }).setNegativeButton(info.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNegativeClick(dialog);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCancel(dialog);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void showToast(int type, final Context context, DownloadModel model, final String message, Drawable icon,
            final int duration) {
        // Nothing is shown for a null context or a null or empty message.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Posted to the main looper because a Toast needs a Looper thread, and callers may be on
        // any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // duration 1 maps to LENGTH_LONG; any other value, including 0, gives
                // LENGTH_SHORT.
                Toast.makeText(context, message, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
