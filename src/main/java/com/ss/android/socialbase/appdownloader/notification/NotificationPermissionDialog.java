/*
 * Shows one shared dialog asking the user to allow notifications, and answers every caller that
 * asked while it was open. showDialog queues the caller's callback and builds the AlertDialog only
 * when none is showing, so concurrent requests share one dialog. The negative button, the Back key
 * and any error in showDialog call dismissDialog(false), which drains the queue and calls onCancel
 * on each callback. The positive button instead passes one callback to showFragmentDialog, which
 * attaches a fragment and asks it to request the permission; that path closes the dialog but
 * leaves the queue for a later dismissDialog call. All state is static, and showDialog and
 * dismissDialog lock on the class.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.view.KeyEvent;

import com.ss.android.socialbase.appdownloader.ResourceUtils;
import com.ss.android.socialbase.appdownloader.interfaces.ActivityDialogCallback;
import com.ss.android.socialbase.appdownloader.view.PermissionFragment;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;

import java.util.ArrayList;
import java.util.List;

public class NotificationPermissionDialog {

    /**
     * Looked up again by TAG on each showFragmentDialog call, so a fragment already attached to
     * the activity is reused.
     */
    private static PermissionFragment permissionFragment;
    /**
     * Non-null while a dialog built here is believed open; both the positive click and
     * dismissDialog reset it to null so the next showDialog builds a fresh one.
     */
    private static AlertDialog dialog = null;
    /**
     * Read only through decode, with the four lookups in showDialog using the back-to-back ranges
     * 0-43, 43-88, 88-133 and 133-177, each with its own key; the last range ends at the array's
     * length of 177.
     */
    private static short[] encodedChars = {2932, 2932, 2911, 2913, 2928, 2928, 2916, 2927, 2935, 2926, 2924, 2927, 2913, 2916,
            2917, 2930, 2911, 2926, 2927, 2932, 2921, 2918, 2921, 2915, 2913, 2932, 2921, 2927, 2926, 2911, 2930, 2917,
            2929, 2933, 2917, 2931, 2932, 2911, 2932, 2921, 2932, 2924, 2917, 4622, 4622, 4645, 4635, 4618, 4618, 4638,
            4629, 4621, 4628, 4630, 4629, 4635, 4638, 4639, 4616, 4645, 4628, 4629, 4622, 4627, 4636, 4627, 4633, 4635,
            4622, 4627, 4629, 4628, 4645, 4616, 4639, 4619, 4623, 4639, 4617, 4622, 4645, 4631, 4639, 4617, 4617, 4635,
            4637, 4639, 919, 919, 956, 898, 915, 915, 903, 908, 916, 909, 911, 908, 898, 903, 902, 913, 956, 909, 908,
            919, 906, 901, 906, 896, 898, 919, 906, 908, 909, 956, 913, 902, 914, 918, 902, 912, 919, 956, 897, 919,
            909, 956, 922, 902, 912, 5390, 5390, 5413, 5403, 5386, 5386, 5406, 5397, 5389, 5396, 5398, 5397, 5403, 5406,
            5407, 5384, 5413, 5396, 5397, 5390, 5395, 5404, 5395, 5401, 5403, 5390, 5395, 5397, 5396, 5413, 5384, 5407,
            5387, 5391, 5407, 5385, 5390, 5413, 5400, 5390, 5396, 5413, 5396, 5397};
    /**
     * Used as the fragment tag, so findFragmentByTag finds the fragment added on an earlier call.
     */
    private static final String TAG = NotificationPermissionDialog.class.getSimpleName();
    /**
     * Callbacks waiting for the current dialog's outcome; emptied only by dismissDialog.
     */
    private static List<ActivityDialogCallback> pendingCallbacks = new ArrayList<>();


    /**
     * A null callback makes the whole call a no-op; a null or finishing activity answers onCancel
     * at once without queueing the callback.
     */
    public synchronized static void showDialog(@NonNull final Activity activity, @NonNull final ActivityDialogCallback callback) {
        if (callback != null) {
            try {
                if (activity != null && !activity.isFinishing()) {
                    // Resource ids are looked up by name against the application context, not the
                    // activity.
                    int titleId = ResourceUtils.findResourceIdFromContext(DownloadConfig.getAppContext(), decode(0, 43, 2816));
                    int messageId = ResourceUtils.findResourceIdFromContext(DownloadConfig.getAppContext(), decode(43, 88, 4730));
                    int positiveTextId = ResourceUtils.findResourceIdFromContext(DownloadConfig.getAppContext(), decode(88, 133, 995));
                    int negativeTextId = ResourceUtils.findResourceIdFromContext(DownloadConfig.getAppContext(), decode(133, 177, 5498));
                    // Queued before the showing check, so a caller arriving while a dialog is open
                    // gets no second dialog but is answered when the open one is dismissed.
                    pendingCallbacks.add(callback);
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new AlertDialog.Builder(activity)
                                .setTitle(titleId)
                                .setMessage(messageId)
                                .setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the callback captured by the call that built this
                                        // dialog goes to the fragment path; a failure there calls
                                        // onConfirm on that callback alone.
                                        showFragmentDialog(activity, callback);
                                        dialog.cancel();
                                        // The queued callbacks are not answered here; clearing the
                                        // field only lets a later showDialog create a new dialog.
                                        NotificationPermissionDialog.dialog = null;
                                    }
                                })
                                .setNegativeButton(negativeTextId, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotificationPermissionDialog.dismissDialog(false);
                                    }
                                })
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Back is consumed on both down and up so the dialog never
                                        // closes by itself, but only the up event counts as a
                                        // denial, giving one onCancel per press.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                                dismissDialog(false);
                                            }
                                            return true;
                                        }
                                        return false;
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                } else {
                    callback.onCancel();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure while building or showing counts as a denial for every callback
                // already queued.
                dismissDialog(false);
            }
        }
    }


    /**
     * isAllow picks onConfirm or onCancel for every queued callback; with no dialog open it still
     * drains the queue, and with an empty queue it only closes the dialog.
     */
    public synchronized static void dismissDialog(boolean isAllow) {
        try {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            // Callbacks are taken out of pendingCallbacks before being notified.
            List<ActivityDialogCallback> callbacks = new ArrayList<>(pendingCallbacks);
            // Clearing before the loop means a callback that calls showDialog again from inside
            // onCancel is queued for the next dialog instead of being answered twice; the class
            // lock is reentrant, so that nested call does not block.
            pendingCallbacks.clear();
            for (ActivityDialogCallback callback : callbacks) {
                if (callback != null) {
                    if (isAllow) {
                        callback.onConfirm();
                    } else {
                        callback.onCancel();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at true, so a failure while querying the system reports notifications as enabled.
     */
    public static boolean isNotificationEnabled() {
        boolean hasEnable = true;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(DownloadConfig.getAppContext());
            hasEnable = manager.areNotificationsEnabled();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hasEnable;
    }

    /**
     * Not synchronized and does not touch pendingCallbacks; a null or finishing activity, or any
     * error, leads to onConfirm on the given callback.
     */
    public static void showFragmentDialog(@NonNull final Activity activity, @NonNull final ActivityDialogCallback callback) {
        try {
            try {
                if (activity != null && !activity.isFinishing()) {
                    FragmentManager fm = activity.getFragmentManager();
                    permissionFragment = (PermissionFragment) fm.findFragmentByTag(TAG);
                    if (permissionFragment == null) {
                        permissionFragment = new PermissionFragment();
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state.
                        fm.beginTransaction().add(permissionFragment, TAG).commitAllowingStateLoss();
                        try {
                            // Forces the add to finish at once so the fragment is attached before
                            // requestPermission; if that fails it is logged and the request is
                            // still made.
                            fm.executePendingTransactions();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    permissionFragment.requestPermission();
                } else {
                    callback.onConfirm();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                callback.onConfirm();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // Strings are kept XOR-encoded in encodedChars and decoded on demand
    private static String decode(int start, int end, int key) {
        // end is exclusive, so the result has end - start chars and requires 0 <= start <= end <=
        // 177; each short is XORed with key and narrowed to a char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
