package app.util;

import android.util.Log;

/**
 * Runs on the UI thread. It builds the dialog once from DialogHelper's static settings, then shows
 * it if it is not already visible.
 */
final class ShowDialogTask implements Runnable {

    @Override
    public void run() {
        Log.d(decode(0, 8, -25632), decode(8, 13, -24893));
        // An existing dialog is kept as it is. Settings changed since it was built are not applied
        // until it is reset to null.
        if (DialogHelper.dialog == null) {
            Log.d(decode(13, 21, -16614), decode(21, 26, -25658));
            // The builder reads currentActivity at run time. If show() was called again before
            // this ran, the newer activity is used.
            // The callers pass the heading first, a subtitle second, the body third and the
            // accept label as closeText (NoticeHelper's consent notice, the notice plug-in's
            // title, sub_title and content), so they land in those slots here.
            DialogHelper.dialog = new com.bb.dialog.lib.PromptDialog(
                    DialogHelper.currentActivity,
                    0).setContentText(DialogHelper.buttonText)
                    .setTitleText(DialogHelper.message)
                    .setConfirmText(DialogHelper.closeText)
                    .setRestartApp(DialogHelper.restartApp)
                    .setConfirmClickListener(new ExitCallback(this));
            Log.d(decode(26, 34, -24413), decode(34, 43, -25711));
            DialogHelper.dialog.setSubTitleText(DialogHelper.title);
            // Back and outside touches cannot close the dialog. It closes only through its buttons
            // or dismissDialog().
            DialogHelper.dialog.setCancelable(false);
            DialogHelper.dialog.setCanceledOnTouchOutside(false);
            // The action button and its listener are attached only when showAction was set at
            // build time.
            if (DialogHelper.showAction) {
                DialogHelper.dialog.setActionText(DialogHelper.actionText).setActionClickListener(new QuitCallback(this));
            }
        }
        if (!DialogHelper.dialog.isShowing()) {
            Log.d(decode(43, 51, -19343), decode(51, 57, -24749));
            DialogHelper.dialog.show();
        }
    }
    private static short[] encodedChars = { -25694, -25694, -25682, -25713, -25708, -25719, -25725, -25723, -24911, -24906, -24915, -24851, -24851, -16552, -16552, -16556, -16523, -16530, -16525, -16519, -16513, -25688, -25693, -25679, -25624, -25624, -24351, -24351, -24339, -24372, -24361, -24374, -24384, -24378, -25630, -25612, -25627, -25627, -25608, -25601, -25610, -25665, -25665, -19405, -19405, -19393, -19426, -19451, -19432, -19438, -19436, -24800, -24773, -24772, -24796, -24707, -24707 };
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }
}
