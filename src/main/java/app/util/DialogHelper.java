/*
 * Keeps one prompt dialog and its settings in static fields, which ShowDialogTask, ExitCallback
 * and QuitCallback share. show records the caller's activity and texts, may skip the prompt when a
 * stored flag is set, and otherwise posts MSG_SHOW to a main-looper handler after one second.
 * showOnUiThread then runs ShowDialogTask on that activity's UI thread. dismissDialog and
 * finishActivity tear the state down. All state is static, so a later show call overwrites what an
 * earlier pending one will display.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class DialogHelper {

    // Must be declared before the fields below that are initialised through decode()
    private static short[] encodedChars = { 17475, 18548, 31511, 32305, 32623, 31305, 32646, 30138, 22611, 27984, 21033, 29368, 29362, 19686, 22247, 25572, 4977, 4977, 4989, 4956, 4935, 4954, 4944, 4950, 6217, 6166, 4462, 4462, 4461, 4431, 4440, 4421, 4442, 4421, 4440, 4437, 5487, 5487, 5484, 5454, 5465, 5444, 5467, 5444, 5465, 5460, 8542, 8542, 8530, 8563, 8552, 8565, 8575, 8569, 6202, 6197, 6194, 6197, 6191, 6196, 6268, 6254, 6258, 6258, 6258, 4182, 4189, 4183, 4158, 4138, 4133, 8283, 8283, 8279, 8310, 8301, 8304, 8314, 8316, 5290, 5296, 5260, 5293, 5295, 5306, 5260, 5293, 5286, 5357, 5357, 2815, 2804, 2814, 2675, 2663, 2664, 2988, 2988, 2976, 2945, 2970, 2951, 2957, 2955, 5288, 5298, 5255, 5288, 5295, 5288, 5298, 5289, 5288, 5295, 5286, 5359, 5359, 1474, 1474, 1486, 1519, 1524, 1513, 1507, 1509, 433, 433, 445, 412, 391, 410, 400, 406 };

    /**
     * Single shared instance; ShowDialogTask builds a new one only while this is null, so it must
     * be cleared before new texts take effect.
     */
    static com.bb.dialog.lib.PromptDialog dialog;
    public static String tag = decode(125, 133, 499);
    static String message = decode(0, 4, 10875);
    static String title;
    static String buttonText = decode(4, 8, 11779);
    static boolean exitApp = false;
    static boolean restartApp = false;
    static String closeText = decode(8, 13, 3167);
    static boolean showAction = false;
    static String actionText = decode(13, 16, 747);

    /**
     * The activity the next dialog is built on; show replaces it on every call, and finishActivity
     * finishes and clears it.
     */
    static Activity currentActivity;

    private final static int MSG_SHOW = 0;
    private final static int MSG_DISMISS = 1;
    private final static long DELAY_MS = 1000L;

    private static Handler handler = new ActivityWatcher(
            Looper.getMainLooper());

    public static void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.d(decode(16, 24, 4915), decode(24, 26, 6188) + e);
        } finally {
            // Cleared in finally as well, so a dialog that was never shown, or whose dismiss
            // threw, is still dropped.
            dialog = null;
        }
    }
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }
    public static boolean isDialogFlagSet(Activity activity) {
        boolean shown = false;
        // With the library disabled, the flag is reported unset without reading preferences.
        // Otherwise the stored value is read at version 1, with false as the default.
        if (com.bb.dialog.lib.DialogSettings.enabled) {
            shown = PrefReader.getBoolean(activity, decode(90, 93, 2695), decode(93, 96, 2571), false, 1);
        }
        return shown;
    }

    /**
     * True when the host may go on at once: the library is off or the notice was already
     * accepted. Otherwise the notice is shown, and the host goes on once it returns from it.
     */
    public static boolean shouldShow(Activity activity) {
        if (!com.bb.dialog.lib.DialogSettings.enabled || isDialogFlagSet(activity)) {
            return true;
        }
        com.ks.actv.notice.NoticeHelper.showNoticeIfPresent(activity);
        return false;
    }

    public static void show(Activity activity, String message, String title, String buttonText, boolean exitApp, final boolean checkPref, String closeText, boolean showAction, String actionText, boolean restartApp) {
        // When both the incoming and the current activity have one fixed simple class name, the
        // old activity is finished and its dialog dismissed before it is replaced.
        if (activity != null
                && decode(26, 36, 4396).equals(activity.getClass().getSimpleName())
                && currentActivity != null
                && decode(36, 46, 5421).equals(currentActivity.getClass().getSimpleName())) {
            Log.i(decode(46, 54, 8476), decode(54, 65, 6236));
            finishActivity();
        }
        currentActivity = activity;
        // Null or empty texts keep the value from the previous call or the field default; the
        // booleans are always overwritten.
        DialogHelper.message = !TextUtils.isEmpty(message) ? message
                : DialogHelper.message;
        DialogHelper.title = !TextUtils.isEmpty(title) ? title
                : DialogHelper.title;
        DialogHelper.buttonText = !TextUtils.isEmpty(buttonText) ? buttonText
                : DialogHelper.buttonText;
        DialogHelper.exitApp = exitApp;
        DialogHelper.restartApp = restartApp;
        DialogHelper.closeText = !TextUtils.isEmpty(closeText) ? closeText
                : DialogHelper.closeText;

        DialogHelper.showAction = showAction;
        DialogHelper.actionText = !TextUtils.isEmpty(actionText) ? actionText
                : DialogHelper.actionText;

        boolean shown = false;
        // The stored flag is read only when checkPref is set. A stored true suppresses the prompt,
        // but the fields above have already been updated.
        if (checkPref) {
            shown = PrefReader.getBoolean(currentActivity, decode(65, 68, 4142), decode(68, 71, 4166), false, 1);
        }
        Log.d(decode(71, 79, 8217), decode(79, 90, 5315) + checkPref);
        if (!shown) {
            // Each call that gets this far queues its own MSG_SHOW, DELAY_MS (one second) later.
            handler.sendEmptyMessageDelayed(MSG_SHOW, DELAY_MS);
        }
    }

    public static void showSimple(Activity activity, String message, String buttonText) {
        // Passes the current closeText field back in, so the confirm text stays as it was; the
        // null title likewise keeps the previous title.
        DialogHelper
                .showWithDefaults(activity, message, null, buttonText, false, false, closeText);
    }

    static void showOnUiThread() {
        try {
            // A null currentActivity throws here and is caught below, so nothing is shown.
            if (!currentActivity.isFinishing()) {
                currentActivity.runOnUiThread(new ShowDialogTask());
            } else {
                Log.d(decode(96, 104, 3054), decode(104, 117, 5313));
            }
        } catch (Exception e) {
            Log.d(decode(117, 125, 1408), e.getMessage());
        }
    }

    public static void showWithDefaults(Activity activity, String message, String title, String buttonText, boolean exitApp, final boolean checkPref, String closeText) {
        // Fixes showAction and restartApp to false; the empty actionText leaves the stored action
        // text unchanged.
        DialogHelper.show(activity, message, title, buttonText,
                exitApp, checkPref, closeText, false, "", false);
    }

    static void finishActivity() {
        // Dismisses before finishing; with no current activity, only the dialog is cleared.
        dismissDialog();
        if (currentActivity != null) {
            currentActivity.finish();
            currentActivity = null;
        }
    }
}
