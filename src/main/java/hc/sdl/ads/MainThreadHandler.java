/*
 * Receives the delayed message that PromoLauncher.configure posts and, on the main looper, opens
 * the notice dialog by running DialogShowTask on the activity's UI thread.
 */
package hc.sdl.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class MainThreadHandler extends Handler {

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Only what 0 does anything. Because this handler runs on the main looper, runOnUiThread
        // executes the task at once rather than queueing it. A finishing activity gets only a log
        // line. Any exception, such as one from a null PromoLauncher.activity, is caught and
        // logged with its message, so the dialog is skipped instead of crashing the main thread.
        switch (message.what) {
            //dialog must be displayed in main thread
            case 0:
                try {
                    if (!PromoLauncher.activity.isFinishing())
                        PromoLauncher.activity.runOnUiThread(new DialogShowTask(this));
                    else
                        Log.d(decodeString(16, 24, 27070), decodeString(24, 37, 24754));
                } catch (Exception e) {
                    Log.d(decodeString(0, 8, 32276), decodeString(8, 16, 30429) + e.getMessage());
                }
            default:
                break;
        }
    }

    MainThreadHandler(Looper looper) {
        super(looper);
    }

    private static short[] encodedChars = new short[]{32342, 32342, 32346, 32379, 32352, 32381, 32375, 32369, 30392, 30383, 30383, 30386, 30383, 30432, 30435, 30435, 27132, 27132, 27120, 27089, 27082, 27095, 27101, 27099, 24795, 24769, 24820, 24795, 24796, 24795, 24769, 24794, 24795, 24796, 24789, 24732, 24732};

    private static String decodeString(int index, int endIndex, int mask) {
        char[] decoded = new char[endIndex - index];
        for (int i = 0; i < endIndex - index; i++) {
            decoded[i] = (char) (encodedChars[index + i] ^ mask);
        }
        return new String(decoded);
    }
}
