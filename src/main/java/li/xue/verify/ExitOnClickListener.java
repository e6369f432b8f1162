/*
 * Confirm handler for the warning shown when the server returns ret 1: it finishes the owning
 * InputEditListener's context if that is an Activity, then ends the process.
 */
package li.xue.verify;

import android.app.Activity;

import com.identify.bb.dialog.SweetAlertDialog;

class ExitOnClickListener implements SweetAlertDialog.OnSweetClickListener {
    final IdentifyResultHandler parent;

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        // Only an Activity context can be finished; any other context goes straight to
        // System.exit(0), which ends the process in both cases.
        if (parent.parent.context != null && parent.parent.context instanceof Activity) {
            ((Activity) parent.parent.context).finish();
        }
        System.exit(0);
    }

    ExitOnClickListener(IdentifyResultHandler parent) {
        this.parent = parent;
    }
}
