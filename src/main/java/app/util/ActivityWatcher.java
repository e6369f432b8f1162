package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * DialogHelper's handler: message 0 shows the dialog, message 1 dismisses it.
 */
class ActivityWatcher extends Handler {
    ActivityWatcher(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored; both actions run on this handler's looper.
        if (msg.what == 0) {
            DialogHelper.showOnUiThread();
        } else if (msg.what == 1) {
            DialogHelper.dismissDialog();
        }
    }
}
