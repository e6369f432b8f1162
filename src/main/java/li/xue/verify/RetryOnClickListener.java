/*
 * Retry handler: dismisses the result dialog and opens a fresh input dialog with the activity,
 * listener, cancelable flag and token saved in the originating InputEditListener.
 */
package li.xue.verify;

import com.identify.bb.dialog.SweetAlertDialog;

class RetryOnClickListener implements SweetAlertDialog.OnSweetClickListener {
    final IdentifyResultHandler parent;

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        // This passes through showIdentifyDialog's checks again, so no dialog appears if the
        // activity is finishing or AppConfig.identifying is set.
        IdentifyDialogs.showIdentifyDialog(parent.parent.activity, parent.parent.listener, parent.parent.isStrict, parent.parent.message);
    }

    RetryOnClickListener(IdentifyResultHandler parent) {
        this.parent = parent;
    }
}
