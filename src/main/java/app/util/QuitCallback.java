/*
 * Handles the action button of the prompt. It finishes the current activity if that activity is
 * not already finishing, then ends the whole process, whatever exitApp holds.
 */
package app.util;

import android.util.Log;

import com.bb.dialog.lib.OnPromptClickListener;

class QuitCallback implements OnPromptClickListener {
    private static short[] encodedChars = { 7325, 7325, 7313, 7344, 7339, 7350, 7356, 7354, 3950, 3916, 3907, 3918, 3912, 3905, 3950, 3905, 3908, 3918, 3910, 3843, 3843 };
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
        Log.d(decode(0, 8, 7391), decode(8, 21, 3885));
        if (!DialogHelper.currentActivity.isFinishing()) {
            DialogHelper.finishActivity();
        }
        // Unlike ExitCallback, nothing is written to preferences before the process ends.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        DialogHelper.dialog = null;
    }

    /**
     * Keeps the task that built the dialog.
     */
    QuitCallback(ShowDialogTask owner) {
        this.owner = owner;
    }
}
