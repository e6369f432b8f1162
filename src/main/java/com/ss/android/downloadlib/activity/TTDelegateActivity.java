package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.WifiPauseManager;
import com.ss.android.downloadlib.addownload.callback.ActionListener;
import com.ss.android.downloadlib.addownload.compliance.AppInfoDialog;
import com.ss.android.downloadlib.addownload.install.InstallGuideManager;
import com.ss.android.downloadlib.addownload.strategy.MobileDataSizeHandler;
import com.ss.android.downloadlib.addownload.strategy.ProgressThresholdHandler;
import com.ss.android.downloadlib.jump.AppJumper;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.DelegateCallbackRegistry;

import org.json.JSONObject;

/**
 * A transparent activity that the library starts from its application context whenever a job
 * needs an Activity: a permission request, the compliance dialog, the strategy and Wi-Fi pause
 * dialogs, the install guide, or opening another app from the foreground. Each static entry point
 * starts it with a request type; it does that one thing and finishes.
 */
public class TTDelegateActivity extends Activity {

    /**
     * These keys are only read back by this class's onCreate. EXTRA_URL also carries the package
     * name for the open-app and open-request types.
     */
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_EVENT = "event";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_POSITIVE = "positive";
    private static final String EXTRA_NEGATIVE = "negative";

    /**
     * No type may be 0: getIntExtra returns 0 when the extra is absent, and that falls to the
     * default branch, which only finishes.
     */
    private static final int TYPE_PERMISSION = 1;
    private static final int TYPE_COMPLIANCE = 2;
    private static final int TYPE_OPEN_URL = 3;
    private static final int TYPE_OPEN_APP = 4;
    private static final int TYPE_OPEN_REQUEST = 5;
    private static final int TYPE_INSTALL_GUIDE = 6;
    private static final int TYPE_WIFI_PAUSE = 7;
    private static final int TYPE_MOBILE_DATA_DIALOG = 8;
    private static final int TYPE_PROGRESS_DIALOG = 9;

    /** Asks for the permissions; DelegateCallbackRegistry hears the answer under key. */
    public static void startPermissionRequest(String key, String[] permissions) {
        start(intent(TYPE_PERMISSION).putExtra(EXTRA_KEY, key).putExtra(EXTRA_PERMISSIONS, permissions));
    }

    /** Shows the compliance info kept under id (AppInfoDialog). */
    public static void startComplianceDialog(long id) {
        start(intent(TYPE_COMPLIANCE).putExtra(EXTRA_ID, id));
    }

    /** Opens the ad's deep link from the foreground. */
    public static void startWithTag(String url, AdDataSource adInfo) {
        start(intent(TYPE_OPEN_URL).putExtra(EXTRA_URL, url));
    }

    /** Launches the installed app of the package from the foreground. */
    public static void startAppIntentAction(String packageName, AdDataSource adInfo) {
        start(intent(TYPE_OPEN_APP).putExtra(EXTRA_URL, packageName));
    }

    /** Hands the market's open request for the package on to AppJumper.handleOpenRequest. */
    public static void startDownloadRequest(String packageName, long downloadId, String data, JSONObject eventJson) {
        // The event travels as its JSON string because an Intent extra cannot hold a JSONObject; a
        // null event stays null.
        start(intent(TYPE_OPEN_REQUEST).putExtra(EXTRA_URL, packageName).putExtra(EXTRA_ID, downloadId)
                .putExtra(EXTRA_DATA, data).putExtra(EXTRA_EVENT, eventJson == null ? null : eventJson.toString()));
    }

    /** Shows the install guide's dialog for the finished download that waits to be installed. */
    public static void startWithAd(DownloadAdInfo adInfo) {
        // Carries only the type; showInstallGuide passes no download to InstallGuideManager.
        start(intent(TYPE_INSTALL_GUIDE));
    }

    /** Asks whether to wait for Wi-Fi; WifiPauseManager's callback hears the answer. */
    public static void showWifiPauseDialog(DownloadAdInfo adInfo) {
        // Carries only the type; the listener is read from WifiPauseManager when the activity
        // starts, not passed in the intent.
        start(intent(TYPE_WIFI_PAUSE));
    }

    /** The mobile-data size dialog; MobileDataSizeHandler's listener hears the answer. */
    public static void startAlternateDialog(DownloadAdInfo adInfo, String message, String positiveText, String negativeText) {
        start(intent(TYPE_MOBILE_DATA_DIALOG).putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_POSITIVE, positiveText).putExtra(EXTRA_NEGATIVE, negativeText));
    }

    /** The progress dialog; ProgressThresholdHandler's listener hears the answer. */
    public static void startDefaultDialog(DownloadAdInfo adInfo, String message, String positiveText, String negativeText) {
        start(intent(TYPE_PROGRESS_DIALOG).putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_POSITIVE, positiveText).putExtra(EXTRA_NEGATIVE, negativeText));
    }

    private static Intent intent(int type) {
        return new Intent(AdDownloadGlobals.getContext(), TTDelegateActivity.class).putExtra(EXTRA_TYPE, type);
    }

    private static void start(Intent intent) {
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdDownloadGlobals.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Every branch must end in finish(), either at once or from the dialog or callback it
        // starts, or this transparent activity stays over the app.
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_PERMISSION:
                requestPermissions(intent.getStringExtra(EXTRA_KEY), intent.getStringArrayExtra(EXTRA_PERMISSIONS));
                break;
            case TYPE_COMPLIANCE:
                // The dialog finishes this activity when it goes.
                new AppInfoDialog(this, intent.getLongExtra(EXTRA_ID, 0)).show();
                break;
            case TYPE_OPEN_URL:
                // If no app handles the link, startOrIgnore drops the error and the activity still
                // finishes.
                startOrIgnore(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(EXTRA_URL))));
                finish();
                break;
            case TYPE_OPEN_APP:
                // A null launch intent is skipped by startOrIgnore.
                startOrIgnore(AppUtils.getLaunchIntent(this, intent.getStringExtra(EXTRA_URL)));
                finish();
                break;
            case TYPE_OPEN_REQUEST:
                // A missing id extra reads as 0.
                AppJumper.handleOpenRequest(this, intent.getStringExtra(EXTRA_URL), intent.getLongExtra(EXTRA_ID, 0),
                        intent.getStringExtra(EXTRA_DATA), intent.getStringExtra(EXTRA_EVENT));
                finish();
                break;
            case TYPE_INSTALL_GUIDE:
                showInstallGuide();
                break;
            case TYPE_WIFI_PAUSE:
                showWifiPauseDialog();
                break;
            case TYPE_MOBILE_DATA_DIALOG:
                showStrategyDialog(intent, MobileDataSizeHandler.getListener());
                break;
            case TYPE_PROGRESS_DIALOG:
                showStrategyDialog(intent, ProgressThresholdHandler.getListener());
                break;
            default:
                finish();
        }
    }

    /**
     * Errors from starting the target, such as no activity to handle it, are printed and dropped
     * so the caller can still finish.
     */
    private void startOrIgnore(Intent target) {
        if (target != null) {
            try {
                startActivity(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kept for onRequestPermissionsResult, whose arguments do not carry the key.
     */
    private String key;

    private void requestPermissions(String key, String[] permissions) {
        this.key = key;
        // No permissions to ask for counts as granted, so the callback still completes instead of
        // waiting for an answer that never comes.
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < 23) {
            // Below Android 6 the permissions were granted at install.
            DelegateCallbackRegistry.completeCallback(key);
            finish();
        } else {
            // Request code 1 is not checked in the result because this activity makes only one
            // request.
            requestPermissions(permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission that was not granted is reported; the loop stops there.
        String denied = null;
        for (int i = 0; i < grantResults.length && denied == null; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = permissions[i];
            }
        }
        // An empty result means the request was interrupted, so it is reported through
        // dispatchResult with a null name, not as a grant.
        if (denied == null && grantResults.length > 0) {
            DelegateCallbackRegistry.completeCallback(key);
        } else {
            DelegateCallbackRegistry.dispatchResult(key, denied);
        }
        finish();
    }

    private void showInstallGuide() {
        boolean shown = InstallGuideManager.getInstance().showIfNeeded(this, false, new InstallGuideManager.ActionCallback() {
            @Override
            public void onAction() {
                finish();
            }
        });
        // If the guide isn't shown, finish at once rather than wait for the callback.
        if (!shown) {
            finish();
        }
    }

    private void showWifiPauseDialog() {
        // If no callback is set by the time the activity starts, it finishes without a dialog.
        final ActionListener listener = WifiPauseManager.getWifiPauseCallback();
        if (listener == null) {
            finish();
            return;
        }
        showDialog(getString(R.string.ttdownloader_wifi_pause_message), getString(R.string.ttdownloader_wifi_pause_confirm),
                getString(R.string.ttdownloader_wifi_pause_cancel), new Runnable() {
                    @Override
                    public void run() {
                        listener.onConfirm();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel();
                    }
                });
    }

    /**
     * Fully qualified because ActionListener is already imported from the callback package; the
     * two types differ.
     */
    private void showStrategyDialog(Intent intent, final com.ss.android.downloadlib.addownload.dialog.ActionListener listener) {
        if (listener == null) {
            finish();
            return;
        }
        showDialog(intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_POSITIVE),
                intent.getStringExtra(EXTRA_NEGATIVE), new Runnable() {
                    @Override
                    public void run() {
                        listener.onPositiveClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onNegativeClick();
                    }
                });
    }

    /** Through the host's AppConfig, as the library's other dialogs; cancelling answers no. */
    private void showDialog(String message, String positiveText, String negativeText, final Runnable positive, final Runnable negative) {
        AdDownloadGlobals.getAppConfig().showDialog(new DownloadAlertDialogInfo.Builder(this).setMessage(message)
                .setPositiveText(positiveText).setNegativeText(negativeText)
                .setClickListener(new DownloadAlertDialogInfo.OnDialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        answer(dialog, positive);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        answer(dialog, negative);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside touch answers no, so the listener always hears
                        // exactly one answer.
                        answer(dialog, negative);
                    }
                }).build());
    }

    private void answer(DialogInterface dialog, Runnable action) {
        // If the host's dialog hands back no DialogInterface, only the action and finish run.
        if (dialog != null) {
            // Dismissed before finish so the dialog's window does not outlive this activity.
            dialog.dismiss();
        }
        // The listener runs before finish, while this activity is still alive.
        action.run();
        finish();
    }
}
