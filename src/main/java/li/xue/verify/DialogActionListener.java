/*
 * Confirm handler for IdentifyManager's error dialog: it closes that dialog, shows the loading
 * dialog and then retries the step named by action.
 */
package li.xue.verify;

import com.identify.bb.dialog.SweetAlertDialog;

final class DialogActionListener implements SweetAlertDialog.OnSweetClickListener {
    final int action;

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        IdentifyManager.dismissError();
        IdentifyManager.showLoading(IdentifyManager.appContext);
        // Action 1 repeats the device request and action 2 reruns start; any other value leaves
        // only the loading dialog on screen.
        if (1 == action) {
            IdentifyManager.sendDeviceRequest();
        } else if (2 == action) {
            IdentifyManager.start(IdentifyManager.appContext, IdentifyManager.listener);
        }
    }

    DialogActionListener(int action) {
        this.action = action;
    }
}
