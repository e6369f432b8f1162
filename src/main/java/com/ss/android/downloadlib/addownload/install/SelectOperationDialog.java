/*
 * A two-button dialog bound to an Activity that shows a message with confirm and cancel buttons.
 * Any dismissal finishes the activity and then reports to an ActionListener: onConfirm if the
 * confirm button was pressed, onCancel otherwise. The back key is swallowed, so the buttons, or a
 * touch outside when allowed, are the only ways to close it. Builder gathers the arguments and
 * passes them to the constructor.
 */
package com.ss.android.downloadlib.addownload.install;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.downloadlib.addownload.callback.ActionListener;

public class SelectOperationDialog extends Dialog {
    private String message;

    private ActionListener callback;
    /**
     * callback must be non-null because dismiss calls it without a check. cancelable only controls
     * cancel on outside touch.
     */
    public SelectOperationDialog(@NonNull Activity activity, String message, String confirm, String cancel, boolean cancelable, @NonNull ActionListener callback) {
        super(activity, R.style.ttdownloader_translucent_dialog);
        this.activity = activity;
        this.callback = callback;
        this.message = message;
        this.confirmText = confirm;
        this.cancelText = cancel;
        this.setCanceledOnTouchOutside(cancelable);
        this.initViews();
    }

    private void initViews() {
        // getLayoutId and the button-id getters are public and overridable, and they run during
        // construction, so a subclass's override must not rely on its own fields.
        setContentView(LayoutInflater.from(activity.getApplicationContext()).inflate(getLayoutId(), null));
        cancelView = findViewById(getCancelButtonId());
        confirmView = findViewById(getConfirmButtonId());
        messageView = findViewById(R.id.message_tv);
        // Null or empty texts keep the layout's default text.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onConfirm();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    public int getLayoutId() {
        return R.layout.ttdownloader_dialog_select_operation;
    }
    public int getConfirmButtonId() {
        return R.id.confirm_tv;
    }
    public int getCancelButtonId() {
        return R.id.cancel_tv;
    }

    /**
     * Set only by the confirm button. dismiss reads it to pick the callback.
     */
    private boolean confirmed;

    private void onConfirm() {
        confirmed = true;
        this.dismiss();
    }

    private void onCancel() {
        this.dismiss();
    }
    private String confirmText;
    private String cancelText;
    private TextView messageView;
    private TextView cancelView;
    private TextView confirmView;

    private Activity activity;

    /**
     * Every call finishes the host activity unless it is already finishing, then calls exactly one
     * callback method. Cancel by outside touch also ends up here through Dialog's cancel path.
     */
    public void dismiss() {
        super.dismiss();
        if (!activity.isFinishing()) {
            activity.finish();
        }

        if (confirmed) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }

    }

    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Returning true consumes it, so the back key neither
        // cancels nor dismisses.
        if (event.getKeyCode() == 4) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Fields left unset stay null. Null strings fall back to the layout defaults, but a null
     * callback reaches dismiss unchecked.
     */
    public static class Builder {
        private String message;
        private String confirm;
        private String cancel;
        private boolean cancelable;
        private ActionListener callback;
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message){
            this.message = message;
            return this;
        }

        public Builder setConfirmText(String confirm){
            this.confirm = confirm;
            return this;
        }

        public Builder setCancelText(String cancel){
            this.cancel = cancel;
            return this;
        }

        public Builder setCallback(ActionListener callback){
            this.callback = callback;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SelectOperationDialog build() {
            return new SelectOperationDialog(activity, message, confirm, cancel, cancelable, callback);
        }
    }
}
