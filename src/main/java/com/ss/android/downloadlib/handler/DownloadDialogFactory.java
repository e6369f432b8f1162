/*
 * Supplies download-dialog builders for the appdownloader layer, routed through the host app's
 * dialog configuration. createDialog returns a builder that resolves resource ids to strings at
 * once and stores them in a DownloadAlertDialogInfo.Builder. Listener references are kept in
 * fields. build() attaches one click listener that forwards to those fields, logs an event and
 * sets dialog type 3. It then asks the app config for a Dialog and wraps it in a handle that shows
 * it immediately.
 */
package com.ss.android.downloadlib.handler;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.jump.EventLogger;
import com.ss.android.socialbase.appdownloader.interfaces.DialogHandle;
import com.ss.android.socialbase.appdownloader.interfaces.DialogBuilder;
import com.ss.android.socialbase.appdownloader.interfaces.DefaultFactory;

public class DownloadDialogFactory extends DefaultFactory {
    private static String TAG = DownloadDialogFactory.class.getSimpleName();

    /**
     * Always returns true, so this factory is reported as available unconditionally.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public DialogBuilder createDialog(final Context context) {

        // Each call yields a new builder with its own listener fields and alert builder. The
        // setters return this for chaining and may be called in any order before build().
        return new DialogBuilder() {
            private DialogInterface.OnCancelListener cancelListener;
            private DialogInterface.OnClickListener positiveListener, negativeListener;
            private com.ss.android.download.api.model.DownloadAlertDialogInfo.Builder builder = new com.ss.android.download.api.model.DownloadAlertDialogInfo.Builder(context);

            @Override
            public DialogHandle build() {
                // The bridging listener reads the fields when a click happens, so the current
                // field values at that time are used, not those captured at build().
                builder.setClickListener(new com.ss.android.download.api.model.DownloadAlertDialogInfo.OnDialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface di) {
                        if (positiveListener != null) {
                            positiveListener.onClick(di, DialogInterface.BUTTON_POSITIVE);
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface di) {
                        // A cancel is forwarded only when both a cancel listener is set and the
                        // DialogInterface is non-null.
                        if (cancelListener != null && di != null) {
                            cancelListener.onCancel(di);
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface di) {
                        if (negativeListener != null) {
                            negativeListener.onClick(di, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });

                EventLogger.sendEventType2(TAG, decodeString(0, 24, 8698), null);
                builder.setDialogType(3);
                // The app config decides how the Dialog is created and may return null. The
                // wrapper handles that by doing nothing.
                Dialog dialog = AdDownloadGlobals.getAppConfig().buildDialog(builder.build());
                return new DialogWrapper(dialog);
            }

            @Override
            public DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener negativeButtonListener) {

                // The resource id is resolved to a string here, so an unknown id throws
                // Resources.NotFoundException at this call rather than in build().
                builder.setNegativeText(context.getResources().getString(resId));
                negativeListener = negativeButtonListener;

                return this;
            }

            @Override
            public DialogBuilder setTitle(int resId) {

                builder.setTitle(context.getResources().getString(resId));

                return this;
            }

            @Override
            public DialogBuilder setCancelable(boolean cancelable) {

                builder.setCancelable(cancelable);

                return this;
            }

            @Override
            public DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener positiveButtonListener) {

                builder.setPositiveText(context.getResources().getString(resId));
                positiveListener = positiveButtonListener;

                return this;
            }

            @Override
            public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {

                cancelListener = onCancelListener;

                return this;
            }

            @Override
            public DialogBuilder setMessage(String message) {

                builder.setMessage(message);

                return this;
            }
            private short[] encodedChars = {8605, 8607, 8590, 8622, 8594, 8607, 8599, 8607, 8606, 8635, 8598, 8607, 8584,
                    8590, 8638, 8598, 8605, 8632, 8591, 8595, 8598, 8606, 8607, 8584};

            // XORs each table entry from beginIndex up to endIndex - 1 with key. It returns a
            // string of endIndex - beginIndex chars; (0, 24, k) covers the whole 24-entry table.
            private String decodeString(int beginIndex, int endIndex, int key) {

                char[] result = new char[endIndex - beginIndex];
                int index = 0;
                for (int i = beginIndex; i < endIndex; i++) {
                    result[index++] = (char) (encodedChars[i] ^ key);
                }
                return new String(result);
            }
        };
    }

    /**
     * A null dialog leaves the field unset: show() then does nothing and isShowing() returns
     * false.
     */
    private static class DialogWrapper implements DialogHandle {
        private Dialog dialog;

        public DialogWrapper(Dialog dialog) {
            if (dialog == null) {
                return;
            }
            this.dialog = dialog;
            // Constructing the wrapper displays the dialog, so build() shows the dialog without a
            // separate show() call.
            show();
        }

        @Override
        public void show() {
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }
    }
}
