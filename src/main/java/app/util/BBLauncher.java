/*
 * Starts BBActivity with nine notice settings packed as intent extras. The extras are keyed by the
 * public EXTRA_ constants, so the receiving side can read them back by the same strings. Those
 * keys and every log text are rebuilt from the encodedChars table by decode, which XORs each entry
 * with a per-call key. launch refuses a null activity, or one whose simple class name matches
 * either of two fixed names; otherwise it fires one intent per call.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.recy.sloit.BBActivity;

public class BBLauncher {
    /**
     * Holds every string the class uses, back to back, and each caller picks its slice by start
     * and end index. It is declared above the EXTRA_ fields because static initialisers run in
     * text order, and those fields call decode at class load.
     */
    private static short[] encodedChars = { 9258, 9258, 9254, 9223, 9244, 9217, 9227, 9229, 3610, 3672, 3655, 3655, 3655, 5403, 5403, 5400, 5434, 5421, 5424, 5423, 5424, 5421, 5408, 7054, 7080, 7076, 7084, 7163, 7085, 7048, 7082, 7101, 7072, 7103, 7072, 7101, 7088, 9246, 9246, 9234, 9267, 9256, 9269, 9279, 9273, 9137, 9144, 9130, 9209, 9149, 9136, 9144, 9141, 9142, 9150, 9207, 9207, 9207, 2932, 2932, 2936, 2905, 2882, 2911, 2901, 2899, 6974, 7011, 7011, 7011, 6191, 6191, 6365, 6365, 6365, 6365, 6365, 6365, 6365, 6365, 6365, 6365, 6365, 6365, 6365, 116, 116, 116, 6305, 6305, 6305, 6305, 6348, 6348, 6348, 6348, 6348, 9227, 9227, 9227, 9227, 9227, 9227, 7785, 7785, 7785, 7785, 7785, 7785, 7785, 8495, 8495, 8495, 8495, 8495, 8495, 8495, 8495, 9097, 9097, 9097, 9097, 9097, 9097, 9097, 9097, 9097, 9097, 9097, 8904, 8904, 8900, 8933, 8958, 8931, 8937, 8943, 2843, 2896, 2896, 2896 };
    /**
     * Builds end - off chars, each being the table entry at off + i XORed with key and cut to 16
     * bits; for example, entry 5 with key 3 yields char code 6. Needs 0 <= off <= end <=
     * encodedChars.length, or the allocation or the array read throws.
     */
    private static String decode(final int off, final int end, final int key) {
        final char[] dest = new char[end - off];
        for (int i = 0; i < end - off; i++) {
            dest[i] = (char) (encodedChars[off + i] ^ key);
        }
        return new String(dest);
    }
    // The extra keys, read back by BBActivity
    public static final String EXTRA_MESSAGE = decode(70, 72, 6211);
    public static final String EXTRA_TITLE = decode(72, 85, 6321);
    public static final String EXTRA_BUTTON_TEXT = decode(85, 88, 24);
    public static final String EXTRA_EXIT_APP = decode(88, 92, 6349);
    public static final String EXTRA_CHECK_PREF = decode(92, 97, 6304);
    public static final String EXTRA_CLOSE_TEXT = decode(97, 103, 9319);
    public static final String EXTRA_SHOW_ACTION = decode(103, 110, 7685);
    public static final String EXTRA_ACTION_TEXT = decode(110, 118, 8515);
    public static final String EXTRA_RESTART_APP = decode(118, 129, 9189);
    public static void launch(Activity activity, String message, String title, String buttonText, boolean exitApp, final boolean checkPref, String closeText, boolean showAction, String actionText, boolean restartApp) {
        Log.i(decode(0, 8, 9320), decode(8, 13, 3689));
        // Compares getSimpleName only, so a subclass with a different simple name is not refused.
        if (activity == null
                || decode(13, 23, 5465).equals(activity.getClass().getSimpleName())
                || decode(23, 37, 7113).equals(activity.getClass().getSimpleName())) {
            Log.i(decode(37, 45, 9308), decode(45, 58, 9177));
            return;
        }
        try {
            Log.i(decode(58, 66, 2870), decode(66, 70, 6989));
            Intent intent = new Intent(activity, BBActivity.class);
            intent.putExtra(EXTRA_MESSAGE, message);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_BUTTON_TEXT, buttonText);
            intent.putExtra(EXTRA_EXIT_APP, exitApp);
            intent.putExtra(EXTRA_CHECK_PREF, checkPref);
            intent.putExtra(EXTRA_CLOSE_TEXT, closeText);
            intent.putExtra(EXTRA_SHOW_ACTION, showAction);
            intent.putExtra(EXTRA_ACTION_TEXT, actionText);
            intent.putExtra(EXTRA_RESTART_APP, restartApp);
            activity.startActivity(intent);
            Log.i(decode(129, 137, 8842), decode(137, 141, 2942));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
