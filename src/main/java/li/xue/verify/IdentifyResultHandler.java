/*
 * Receives the server's answer to the identity request and turns the progress dialog from
 * updateDialog into the result. ret 0 stores data.age as AppConfig.identifyToken and reports
 * success. ret 1 reports failure and offers only an exit, and any other ret offers a retry. When a
 * listener is present it is told before the dialog changes, and the dialog's confirm handler then
 * decides what happens next.
 */
package li.xue.verify;

import com.identify.api.FailResult;
import com.identify.api.SuccessResult;
import com.identify.bb.dialog.SweetAlertDialog;

class IdentifyResultHandler implements IdentifyCallback {
    private static short[] encoded = {2863, 2844, 2827, 2832, 2847, 2816, 2859, 2844, 2826, 2877, 2840, 2829, 2840, 2883,
            -24905, -24878, 30467, 18316, 5426, 22777, 22771, 18470, 17425, -31670, -31697, 22239, -32053, 4047, 26773,
            27617, -25065, 24557, -32163, -32200, 20680, -31524, 2520, -26454, 27863, -32061, -32090, 2508, 2514, 2506,
            2462, 2519, 2509, 2462, 2512, 2507, 2514, 2514};
    /**
     * The InputEditListener that sent the request; ExitOnClickListener and RetryOnClickListener
     * read its saved settings.
     */
    final InputEditListener parent;
    /**
     * The same dialog the user typed into, reused to show the outcome, so no new window opens.
     */
    final SweetAlertDialog dialog;

    @Override
    public void onResult(ServerData data) {
        // A null result, as sent by IdentifyErrorListener, is logged and the dialog offers a
        // retry.
        if (data != null) {
            Logger.logDebug(decode(0, 14, 2937) + data.toString());
            if (data.ret == 0) {
                AppConfig.identifyToken = data.age;
                // The listener is null only when doVerifiedUser was given none.
                if (parent.listener != null) {
                    parent.listener.onSuccess(new SuccessResult(data.age));
                }
                // Confirm leads to SuccessClickListener, which holds this handler.
                dialog.setAlertTitle(decode(14, 19, 5395)).setConfirmButtonText(decode(19, 23, 9758)).setConfirmButtonListener(new SuccessClickListener(this)).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            } else if (1 == data.ret) {
                if (parent.listener != null) {
                    parent.listener.onFailure(new FailResult(data.ret, data.msg));
                }
                // ret 1 ends the flow: the server message is shown, and confirming finishes the
                // activity and exits the process.
                dialog.setAlertTitle(decode(23, 28, 4078)).setAlertContent(data.msg).setConfirmButtonText(decode(28, 32, 3607)).setConfirmButtonListener(new ExitOnClickListener(this)).changeAlertType(SweetAlertDialog.WARNING_TYPE);
            } else {
                if (parent.listener != null) {
                    parent.listener.onFailure(new FailResult(data.ret, data.msg));
                }
                // Uses the same title and button slices as the null branch below, so both retry
                // views differ only in content.
                dialog.setAlertTitle(decode(32, 37, 2553)).setAlertContent(data.msg).setConfirmButtonText(decode(37, 41, 2407)).setConfirmButtonListener(new RetryOnClickListener(this)).changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }
        } else {
            Logger.logError(decode(41, 52, 2494));
            // The slice that was just logged is also shown as the content.
            dialog.setAlertTitle(decode(32, 37, 2553)).setAlertContent(decode(41, 52, 2494)).setConfirmButtonText(decode(37, 41, 2407)).setConfirmButtonListener(new RetryOnClickListener(this)).changeAlertType(SweetAlertDialog.ERROR_TYPE);
        }
    }

    IdentifyResultHandler(InputEditListener parent, SweetAlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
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
