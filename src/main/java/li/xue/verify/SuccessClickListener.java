/*
 * Click handler for the success dialog's confirm button; it holds the IdentifyResultHandler that
 * owns the dialog.
 */
package li.xue.verify;

import com.identify.bb.dialog.SweetAlertDialog;

/**
 * Confirm button of the success dialog: the identity is verified and the dialog closes.
 */
class SuccessClickListener implements SweetAlertDialog.OnSweetClickListener {
    final IdentifyResultHandler parent;

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // Dismisses the parent's dialog field, not the dialog passed in.
        parent.dialog.dismiss();
    }

    SuccessClickListener(IdentifyResultHandler parent) {
        this.parent = parent;
    }
}
