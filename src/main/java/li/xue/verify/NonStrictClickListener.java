package li.xue.verify;

import com.identify.bb.dialog.SweetAlertDialog;

/**
 * Cancel button of the identity dialog that the server lets the user put off: it closes the
 * dialog, which opens again on a later check.
 */
class NonStrictClickListener implements SweetAlertDialog.OnSweetClickListener {
    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // Only closes the dialog; a later check asks again.
        sweetAlertDialog.dismiss();
    }
}
