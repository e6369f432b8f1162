package li.xue.verify;

import com.identify.bb.dialog.SweetAlertDialog;

/**
 * Cancel button of the strict identity dialog: the check cannot be put off, so leaving it ends the
 * app.
 */
class StrictClickListener implements SweetAlertDialog.OnSweetClickListener {
    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        exitApp();
    }

    static void exitApp() {
        if (AppConfig.currentActivity != null) {
            // Finished first, so the activity closes before the process exits.
            AppConfig.currentActivity.finish();
        }
        // Exits even when no activity is current.
        System.exit(0);
    }
}
