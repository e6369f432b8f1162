/*
 * Dispatches IdentifyManager's three message codes, reading the context and listener that
 * IdentifyManager holds in static fields. MSG_LOAD is queued by start. MSG_POLL is queued first by
 * launch and then by this handler itself, until polling ends in sendDeviceRequest.
 */
package li.xue.verify;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread handler: MSG_LOAD reruns start, MSG_SHOW_DIALOG opens the identify dialog, and
 * MSG_POLL polls until finished or capped.
 */
final class IdentifyHandler extends Handler {
    private static short[] encoded = {31125, 31107, 31115, 31126, 31170, 31108, 31117, 31120, 31170, 31117, 31107, 31115,
            31110, 31170, 31105, 31107, 31118, 31118, 31104, 31107, 31105, 31113, 31180, 31180};

    /**
     * Handler() binds to the looper of the thread that creates it; since IdentifyManager.handler
     * is a static initializer, that is the thread that first loads IdentifyManager.
     */
    IdentifyHandler() {
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case IdentifyManager.MSG_LOAD:
                // Reruns start with the listener given to doVerifiedUser.
                IdentifyManager.start(IdentifyManager.appContext, IdentifyManager.listener);
                return;
            case IdentifyManager.MSG_SHOW_DIALOG:
                // cancelable is true and the hint empty, so the dialog shows no token content.
                IdentifyDialogs.startIdentify(IdentifyManager.appContext, IdentifyManager.listener, true, "");
                return;
            case IdentifyManager.MSG_POLL:
                // Polling ends once AppConfig.pollFinished is set or after 50 reposts; at 100 ms
                // apiece that is about 5 seconds before sendDeviceRequest runs anyway.
                if (AppConfig.pollFinished || IdentifyManager.pollCount >= IdentifyManager.MAX_POLL_COUNT) {
                    IdentifyManager.sendDeviceRequest();
                    return;
                }
                Logger.logDebug(decode(0, 24, 31202));
                // The counter lives in IdentifyManager, so the cap holds across messages.
                IdentifyManager.pollCount++;
                IdentifyManager.handler.sendEmptyMessageDelayed(IdentifyManager.MSG_POLL, IdentifyManager.POLL_INTERVAL_MS);
                return;
            default:
                return;
        }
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
