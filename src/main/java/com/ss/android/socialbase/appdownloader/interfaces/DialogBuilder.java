package com.ss.android.socialbase.appdownloader.interfaces;

import android.content.DialogInterface;

/**
 * Builds the download layer's dialogs; each setter returns this.
 */
public abstract class DialogBuilder {
    /**
     * Titles and button texts are resource ids; the message is plain text.
     */
    public abstract DialogBuilder setTitle(int titleId);

    public abstract DialogBuilder setMessage(String message);

    public abstract DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    public abstract DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    public abstract DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    public abstract DialogBuilder setCancelable(boolean cancelable);

    /**
     * Makes the dialog from the settings so far; the handle shows it.
     */
    public abstract DialogHandle build();
}
