/*
 * Manages two shared dialogs on AppConfig.currentActivity: a plain alert and the identity input
 * dialog. showIdentifyDialog checks that the activity is not finishing, that AppConfig.initialized
 * is set and that AppConfig.identifying is not set. It then builds an INPUT_TYPE dialog whose edit
 * listener is InputEditListener. When the user submits, updateDialog turns that same dialog into a
 * progress spinner while the request runs. Both dialogs sit in static fields, so a call made while
 * one is showing does not stack another.
 */
package li.xue.verify;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.identify.api.IdentifyListener;
import com.identify.bb.dialog.SweetAlertDialog;

public class IdentifyDialogs {
    /**
     * Reused across calls; a new alert is built only when this is null or no longer showing.
     */
    private static SweetAlertDialog alertDialog;
    private static SweetAlertDialog identifyDialog;
    private static short[] encoded = {1350, 1348, 1363, 1358, 1361, 1358, 1363, 1374, 1287, 1358, 1364, 1377, 1358, 1353,
            1358, 1364, 1359, 1358, 1353, 1344, 1289, 1289, 9474, 9503, 9499, 9491, 9497, 9475, 9474, 9558, 9477, 9502,
            9497, 9473, 9503, 9496, 9489, 9560, 9560, 8651, 8649, 8670, 8643, 8668, 8643, 8670, 8659, 8586, 8643, 8665,
            8684, 8643, 8644, 8643, 8665, 8642, 8643, 8644, 8653, 8580, 8580, 2406, 2411, 2410, 2351, 2412, 2414, 2401,
            2344, 2427, 2351, 2396, 2407, 2400, 2424, 2337, 2337, 5578, 5575, 5574, 5507, 5589, 5574, 5585, 5578, 5573,
            5594, 5529, 7347, 7358, 7359, 7418, 7337, 7346, 7349, 7341, 7347, 7348, 7357, 7412, 7412, 4339, 4333, 4345,
            4260, -20948, -20865, -20966, 29141, 23356, 23350, 19427, 18388, 20941, 22278, -31383, -31476, -29155,
            -30087, 21647, 25922, 29550, 29429, 24180, 29550, 23609, 20967, -30466, -29542, 21100, 25505, 30093, -29278,
            19956, -30520, 20734, 31496, 26931, 27207, 23655, 25145, -26026, 23468, 25710, 26713};

    /**
     * Builds the alert on AppConfig.currentActivity, not on the passed context. With cancelable
     * true it is an error alert that back and outside touches cannot close, with
     * AlertClickListener on confirm. With false it is a warning alert that both can close.
     */
    public static void startIdentifyWithoutListener(Context activity, boolean cancelable, String title, String message) {
        // A finishing activity cannot host a dialog, so the call only logs and returns.
        if (AppConfig.currentActivity != null && AppConfig.currentActivity.isFinishing()) {
            Logger.logDebug(decode(0, 22, 1319) + AppConfig.currentActivity.getComponentName());
            return;
        }
        Activity currentActivity = AppConfig.currentActivity;
        if (alertDialog == null || !alertDialog.isShowing()) {
            if (cancelable) {
                alertDialog = new SweetAlertDialog(currentActivity, SweetAlertDialog.ERROR_TYPE).setAlertTitle(title).setAlertContent(message);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setConfirmButtonListener(new AlertClickListener());
                alertDialog.show();
                return;
            }
            alertDialog = new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE).setAlertTitle(title).setAlertContent(message);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
            return;
        }
        // Reached only when an alert is already showing; the new title and message are dropped.
        Logger.logDebug(decode(22, 39, 9590));
    }

    /**
     * Each early exit below only logs; none of them calls the listener.
     */
    static void showIdentifyDialog(Context context, IdentifyListener listener, boolean cancelable, String token) {
        if (AppConfig.currentActivity != null && AppConfig.currentActivity.isFinishing()) {
            Logger.logDebug(decode(39, 61, 8618) + AppConfig.currentActivity.getComponentName());
        } else if (!AppConfig.initialized) {
            Logger.logDebug(decode(61, 77, 2319));
        } else if (AppConfig.identifying) {
            Logger.logDebug(decode(77, 88, 5539) + AppConfig.identifying);
        } else {
            Activity activity = AppConfig.currentActivity;
            // Instead of opening a second input dialog, the call sets AppConfig.retryRequested and
            // returns.
            if (identifyDialog != null && identifyDialog.isShowing()) {
                Logger.logDebug(decode(88, 101, 7386));
                AppConfig.retryRequested = true;
                return;
            }
            Logger.logDebug(decode(101, 105, 4254) + token);
            // The listener keeps activity, listener, context, cancelable and token, so
            // RetryOnClickListener can rebuild this dialog with the same settings.
            identifyDialog = new SweetAlertDialog(activity, SweetAlertDialog.INPUT_TYPE).setEditListener(new InputEditListener(activity, listener, context, cancelable, token));
            identifyDialog.setAlertTitle(decode(105, 113, 9691));
            // A null or empty token leaves the dialog's default content in place.
            if (!TextUtils.isEmpty(token)) {
                identifyDialog.setAlertContent(token);
            }
            identifyDialog.setConfirmButtonText(decode(113, 117, 3789));
            identifyDialog.setNameHint(decode(117, 127, 1514));
            identifyDialog.setIdHint(decode(127, 137, 777));
            // cancelable false gets NonStrictClickListener on the cancel button and true gets
            // StrictClickListener. In both cases the dialog is made non-cancelable below, so back
            // and outside touches never close it.
            if (!cancelable) {
                identifyDialog.setCancelButtonText(decode(137, 141, 4017));
                identifyDialog.setCancelButtonListener(new NonStrictClickListener());
            } else {
                identifyDialog.setCancelButtonText(decode(141, 145, 2646));
                identifyDialog.setCancelButtonListener(new StrictClickListener());
            }
            identifyDialog.setCancelable(false);
            identifyDialog.setCanceledOnTouchOutside(false);
            identifyDialog.show();
        }
    }

    /**
     * Public entry that forwards unchanged; IdentifyHandler calls it with cancelable true and an
     * empty hint.
     */
    public static void startIdentify(Context context, IdentifyListener listener, boolean cancelable, String hint) {
        showIdentifyDialog(context, listener, cancelable, hint);
    }

    /**
     * Called by InputEditListener once validation passes: the input dialog becomes a
     * non-cancelable progress dialog with the new title. IdentifyResultHandler later changes its
     * type again to show the outcome.
     */
    public static void updateDialog(Context context, SweetAlertDialog dialog, String title) {
        dialog.setAlertTitle(title);
        dialog.setCancelable(false);
        dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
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
