package com.ss.android.download.api.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * A dialog the library asks the host's AppConfig to draw. dialogType tells which: 0 the download
 * confirmation, 1 the install guide, 3 the download engine's own dialogs.
 */
public class DownloadAlertDialogInfo {
    public final Context context;
    public final String title;
    public final String message;
    public final String positiveText;
    public final String negativeText;
    public final Drawable icon;
    public final boolean cancelable;
    public final OnDialogClickListener clickListener;
    public final int dialogType;

    /**
     * All fields are public and final, copied once from the builder, and never change after build.
     */
    private DownloadAlertDialogInfo(Builder builder) {
        context = builder.context;
        title = builder.title;
        message = builder.message;
        positiveText = builder.positiveText;
        negativeText = builder.negativeText;
        icon = builder.icon;
        cancelable = builder.cancelable;
        clickListener = builder.clickListener;
        dialogType = builder.dialogType;
    }

    /**
     * The host calls these with the dialog when a button is pressed or the dialog is cancelled.
     */
    public interface OnDialogClickListener {
        /**
         * Each call gets the dialog so it can be dismissed. DefaultAppConfig calls one method per
         * button, and onCancel when the dialog is cancelled.
         */
        void onPositiveClick(DialogInterface dialog);

        void onNegativeClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private Drawable icon;
        /**
         * Cancelable unless setCancelable(false) is called; DefaultAppConfig passes this value to
         * AlertDialog.
         */
        private boolean cancelable = true;
        /**
         * Without a listener, DefaultAppConfig sets no buttons, so positiveText and negativeText
         * go unused.
         */
        private OnDialogClickListener clickListener;
        /**
         * Defaults to 0, the download confirmation; set 1 or 3 for the other dialogs.
         */
        private int dialogType;

        /**
         * The context is fixed here; DefaultAppConfig builds no dialog when it is null.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setClickListener(OnDialogClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setDialogType(int dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public DownloadAlertDialogInfo build() {
            return new DownloadAlertDialogInfo(this);
        }
    }
}
