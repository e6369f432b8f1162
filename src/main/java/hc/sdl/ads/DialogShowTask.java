package hc.sdl.ads;

import android.util.Log;

/**
 * Builds and shows the notice dialog from the static PromoLauncher texts. It must run on the UI
 * thread.
 */
class DialogShowTask implements Runnable {
    final MainThreadHandler handler;

    @Override
    public void run() {
        Log.d(decodeString(0, 8, -17527), decodeString(8, 13, -20007));
        Log.d(decodeString(13, 21, -18964), decodeString(21, 26, -18983));
        // The dialog is stored statically, so each run replaces the reference to any dialog shown
        // earlier.
        // configure stores the heading first, the subtitle second, the body third and the
        // accept label last, the slots of app.util's notice.
        PromoLauncher.dialog = new com.bb.dialog.lib.PromptDialog(PromoLauncher.activity, 0);
        PromoLauncher.dialog.setTitleText(PromoLauncher.dialogMessage)
                .setSubTitleText(PromoLauncher.dialogTitle).setContentText(PromoLauncher.dialogConfirm)
                .setConfirmClickListener(new DialogCloseListener(this));
        Log.d(decodeString(26, 34, -23755), decodeString(34, 43, -23662));
        PromoLauncher.dialog.setConfirmText(PromoLauncher.dialogCancel);
        // The dialog cannot be dismissed by the back key or an outside touch, so it closes only
        // through its own buttons, which run DialogCloseListener.
        PromoLauncher.dialog.setCancelable(false);
        PromoLauncher.dialog.setCanceledOnTouchOutside(false);
        PromoLauncher.dialog.show();
    }

    DialogShowTask(MainThreadHandler mainThreadHandler) {
        handler = mainThreadHandler;
    }

    private static short[] encodedChars = new short[]{-17461, -17461, -17465, -17434, -17411, -17440, -17430, -17428, -20053, -20052, -20041, -19977, -19977, -19026, -19026, -19038, -19069, -19048, -19067, -19057, -19063, -19017, -19012, -19026, -18953, -18953, -23689, -23689, -23685, -23718, -23743, -23716, -23722, -23728, -23583, -23561, -23578, -23578, -23557, -23556, -23563, -23620, -23620};

    private static String decodeString(int index, int endIndex, int mask) {
        char[] decoded = new char[endIndex - index];
        for (int i = 0; i < endIndex - index; i++) {
            decoded[i] = (char) (encodedChars[index + i] ^ mask);
        }
        return new String(decoded);
    }
}
