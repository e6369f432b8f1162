/*
 * Handles the confirm button of the prompt. It stores a true flag, closes the dialog and finishes
 * the current activity, and when DialogHelper.exitApp is set it also ends the process.
 */
package app.util;

import android.util.Log;

import com.bb.dialog.lib.OnPromptClickListener;

class ExitCallback implements OnPromptClickListener {
    private static short[] encodedChars = { 275, 275, 287, 318, 293, 312, 306, 308, 6711, 6683, 6682, 6674, 6685, 6662, 6681, 6711, 6680, 6685, 6679, 6687, 6746, 6746, 8556, 8551, 8557, 6765, 6777, 6774 };
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }
    final ShowDialogTask owner;

    @Override
    public void onClick(com.bb.dialog.lib.PromptDialog dialog) {
        Log.d(decode(0, 8, 337), decode(8, 22, 6772));
        // Written with version 1, which also becomes the version stamp of that whole preference
        // file.
        PrefWriter.putBoolean(DialogHelper.currentActivity, decode(22, 25, 8468),
                decode(25, 28, 6677), true, 1);
        dialog.closeDialog();
        if (!DialogHelper.currentActivity.isFinishing()) {
            DialogHelper.finishActivity();
        }
        // System.exit does not return, so the line after this block runs only when exitApp is
        // false.
        if (DialogHelper.exitApp) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        DialogHelper.dialog = null;

    }

    ExitCallback(ShowDialogTask owner) {
        this.owner = owner;
    }
}
