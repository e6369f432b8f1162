/*
 * Handles confirm on the notice dialog built by DialogShowTask. It writes a boolean preference
 * keyed by the stored game and channel ids, closes the dialog, and, when configure last set
 * exitOnClose, finishes the activity and ends the process.
 */
package hc.sdl.ads;

import android.os.Process;

class DialogCloseListener implements com.bb.dialog.lib.OnPromptClickListener {
    final DialogShowTask task;

    @Override
    public void onClick(com.bb.dialog.lib.PromptDialog dialog) {
        PrefsWriter.setBooleanPref(PromoLauncher.activity, PromoLauncher.gameId, PromoLauncher.channelId, true, PromoLauncher.sdkMode);
        dialog.closeDialog();
        // exitOnClose is read at click time, so a configure call made after the dialog appeared
        // still changes what confirming does.
        if (PromoLauncher.exitOnClose) {
            if (!PromoLauncher.activity.isFinishing())
                PromoLauncher.activity.finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    DialogCloseListener(DialogShowTask dialogShowTask) {
        task = dialogShowTask;
    }
}
