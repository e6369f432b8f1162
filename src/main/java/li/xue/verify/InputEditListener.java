/*
 * Handles submission of the input dialog. The name is checked with Validator.validateByPattern
 * and, only if it passes, the ID number with validateIdCard. The first error found opens a
 * separate error dialog and leaves the input dialog as it is. On success the input dialog becomes
 * a progress dialog, and an IdentifyResultHandler built from this listener and that dialog
 * receives the server reply.
 */
package li.xue.verify;

import android.content.Context;

import com.identify.api.IdentifyListener;
import com.identify.bb.dialog.SweetAlertDialog;

/**
 * Validates the entered name and ID, then sends them through IdentifyManager, and carries the
 * settings needed to reopen the dialog on retry.
 */
final class InputEditListener implements SweetAlertDialog.OnSweetEditListener {
    private static short[] encoded = {-30749, -17496, 26404, 26433, -4948, 26487, -26995, -18290, -4866, -32076, 28697, 32652,
            24954, -18845, 17833};
    final Context activity;
    final IdentifyListener listener;
    final Context context;
    /**
     * Stores the constructor's cancelable flag; RetryOnClickListener passes it back as
     * showIdentifyDialog's cancelable.
     */
    final boolean isStrict;
    /**
     * The token from showIdentifyDialog, reused as dialog content when the dialog is rebuilt.
     */
    final String message;

    @Override
    public void onEdit(SweetAlertDialog sweetAlertDialog, String name, String idNum) {
        // The checks below treat null as valid input and any string as the message to show.
        String errorInfo = Validator.validateByPattern(name);
        if (errorInfo == null) {
            errorInfo = Validator.validateIdCard(idNum);
        }
        if (errorInfo != null) {
            SweetAlertDialog errorDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setAlertTitle(decode(9, 13, -5483))
                    .setAlertContent(errorInfo)
                    .setConfirmButtonText(decode(13, 15, -12787))
                    .setConfirmButtonListener(null);
            errorDialog.show();
            return;
        }
        // Switching to progress before sending keeps the spinner up while the request is queued
        // and answered.
        IdentifyDialogs.updateDialog(activity, sweetAlertDialog, decode(0, 9, -4992));
        IdentifyRequest req = new IdentifyRequest();
        req.name = sweetAlertDialog.getEnteredName();
        req.idNumber = sweetAlertDialog.getEnteredIdNumber();
        // activity serves as the context for the request queue.
        IdentifyManager.sendRequest(activity, req, new IdentifyResultHandler(this, sweetAlertDialog));
    }

    InputEditListener(Context activity, IdentifyListener listener, Context context, boolean cancelable, String token) {
        this.activity = activity;
        this.listener = listener;
        this.context = context;
        isStrict = cancelable;
        message = token;
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
