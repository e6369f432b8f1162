package li.xue.verify;

import com.identify.bb.dialog.SweetAlertDialog;

/**
 * Button of the alert that cannot be dismissed: the app cannot go on, so it ends.
 */
class AlertClickListener implements SweetAlertDialog.OnSweetClickListener {
    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // Ends the activity and then the process, like the strict cancel.
        StrictClickListener.exitApp();
    }
}
