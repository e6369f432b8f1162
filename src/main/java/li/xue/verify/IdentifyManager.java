/*
 * Coordinates the identification flow through static state. start stores the context, queues a
 * ConfigRequest carrying DeviceInfo and schedules MSG_LOAD; sendRequest posts the user's
 * IdentifyRequest through HeaderJsonRequest. launch shows a loading dialog and starts the MSG_POLL
 * loop, which ends in sendDeviceRequest. The loading and error dialogs are single static
 * instances: hideLoading(status) closes the loading one, and for failure or error opens the error
 * dialog, whose button retries through DialogActionListener using that status. appContext must be
 * set by start or launch before the handler or DialogActionListener read it.
 */
package li.xue.verify;

import android.content.Context;
import android.os.Handler;

import com.identify.api.IdentifyListener;
import com.identify.bb.dialog.SweetAlertDialog;

public class IdentifyManager {
    public static final int MSG_LOAD = 1;
    public static final int MSG_SHOW_DIALOG = 2;
    public static final int TIMEOUT_MS = 5000;
    public static final int MSG_POLL = 3;
    /**
     * With MAX_POLL_COUNT this caps polling at 50 × 100 ms = 5000 ms.
     */
    public static final int POLL_INTERVAL_MS = 100;
    public static final int MAX_POLL_COUNT = 50;

    public static int pollCount = 0;
    public static IdentifyListener listener;

    /**
     * Status codes for hideLoading. STATUS_FAILED and STATUS_ERROR also serve as the
     * DialogActionListener action, so 1 resends the device request and 2 reruns start.
     */
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILED = 1;
    private static final int STATUS_ERROR = 2;

    private static SweetAlertDialog loadingDialog;
    private static SweetAlertDialog errorDialog;

    private static short[] encoded = {-18261, 16912, -24210, 32607, 30622, 24756, 11957, -23186, 21652, 31383, 11959, 11959,
            11959, 27392, 27277, 19283, 19049, -5283, -24666, -31332, -24700, -5296, -16969, -22609, 5828, 5848, 5848,
            5852, 5855, 5782, 5763, 5763, 5837, 5826, 5848, 5829, 5834, 5837, 5824, 5824, 5855, 5762, 5825, 5848, 5845,
            5761, 5835, 5837, 5825, 5833, 5762, 5839, 5827, 5825, 5763, 5837, 5852, 5829, 5763, 5854, 5833, 5834, 5854,
            5833, 5855, 5828, 6354, 6350, 6350, 6346, 6345, 6272, 6293, 6293, 6363, 6356, 6350, 6355, 6364, 6363, 6358,
            6358, 6345, 6292, 6359, 6350, 6339, 6295, 6365, 6363, 6359, 6367, 6292, 6361, 6357, 6359, 6293, 6363, 6346,
            6355, 6293, 6348, 6367, 6344, 6355, 6364, 6339, 5708, 5712, 5712, 5716, 5719, 5662, 5643, 5643, 5701, 5706,
            5712, 5709, 5698, 5701, 5704, 5704, 5719, 5642, 5705, 5712, 5725, 5641, 5699, 5701, 5705, 5697, 5642, 5703,
            5707, 5705, 5643, 5701, 5716, 5709, 5643, 5709, 5706, 5709, 5712};
    private static String loadingMessage = decode(0, 13, 11929);
    private static String errorMessage = decode(13, 22, 5201);
    private static String buttonText = decode(22, 24, 11386);

    public static Context appContext;
    /**
     * Created when the class loads, so its messages are handled on that thread's looper.
     */
    public static Handler handler = new IdentifyHandler();
    public static NetworkQueue requestQueue;

    public static void start(Context context, IdentifyListener listener) {
        IdentifyManager.appContext = context;
        requestQueue = com.identify.bb.http.toolbox.RequestQueueHolder.getQueue(context);
        Logger.logDebug(new DeviceInfo().toJson().toString());
        requestQueue.add(new ConfigRequest(1, decode(24, 66, 5804), new DeviceInfo().toJson(), new VerifyResultCallback(context, listener), new ServerErrorHandler()));
        // delaySeconds is turned into milliseconds; with 3, MSG_LOAD fires after 3000 ms.
        // IdentifyHandler then calls start, which queues another request and schedules MSG_LOAD
        // again, so the cycle repeats every delaySeconds.
        handler.sendEmptyMessageDelayed(MSG_LOAD, AppConfig.delaySeconds * 1000);
    }

    /**
     * Unlike start, this does not set appContext. The callback gets the server result through
     * ServerResultCallback, or null through IdentifyErrorListener.
     */
    public static void sendRequest(Context context, IdentifyRequest req, IdentifyCallback callback) {
        requestQueue = com.identify.bb.http.toolbox.RequestQueueHolder.getQueue(context);
        Logger.logDebug(req.toJson().toString());
        requestQueue.add(new HeaderJsonRequest(1, decode(66, 107, 6330), req.toJson(), new ServerResultCallback(callback), new IdentifyErrorListener(callback)));
    }

    /**
     * Reads appContext, so start or launch must have run first.
     */
    static void sendDeviceRequest() {
        requestQueue = com.identify.bb.http.toolbox.RequestQueueHolder.getQueue(appContext);
        Logger.logDebug(new SignInfo().toJson().toString());
        requestQueue.add(new VerifyRequest(1, decode(107, 146, 5668), new SignInfo().toJson(), new VerifyConfigCallback(), new NetworkErrorHandler()));
    }

    /**
     * Each call replaces the field with a new dialog, so hideLoading closes only the most recent
     * one.
     */
    static void showLoading(Context context) {
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setAlertTitle(loadingMessage);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private static void showError(Context context, int status) {
        // Built once and kept until dismissError clears the field, so the first status fixes the
        // retry action. A later call with a different status reuses the existing dialog and its
        // action.
        if (errorDialog == null) {
            errorDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            errorDialog.setAlertTitle(errorMessage);
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setConfirmButtonText(buttonText);
            errorDialog.setConfirmButtonListener(new DialogActionListener(status));
        }
        errorDialog.show();
    }

    /**
     * Clearing the field in finally, even if dismiss throws, lets the next showError build a fresh
     * dialog with the new status.
     */
    static void dismissError() {
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            errorDialog = null;
        }
    }

    static void hideLoading(int status) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // STATUS_SUCCESS or any other value only closes the loading dialog.
            if (STATUS_FAILED == status || STATUS_ERROR == status) {
                showError(appContext, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }

    /**
     * The first MSG_POLL arrives after 100 ms; IdentifyHandler then reposts it until pollFinished
     * is set or the cap is reached.
     */
    public static void launch(Context context) {
        appContext = context;
        showLoading(appContext);
        handler.sendEmptyMessageDelayed(MSG_POLL, POLL_INTERVAL_MS);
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
