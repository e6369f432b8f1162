/*
 * Decides how an ad download starts and how a URI is opened for an ad model, and reports events
 * for each path. For a model id already cached in AdDownloadCache, a download starts at once from
 * cached or default configuration. For a new model, a download starts directly or after a
 * confirmation dialog. Opening a URI may resolve a package name, store the model, event config and
 * controller in the cache, and then try a deep-link launch or a download jump. The shared
 * downloadHandler performs every download start and listener binding, and all literal strings come
 * from an XOR-decoded short table.
 */
package com.ss.android.downloadlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.EmptyDownloadController;
import com.ss.android.download.api.download.EmptyDownloadEventConfig;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.download.api.util.UriUtils;
import com.ss.android.downloadad.api.AdDownloadDialogManager;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdDataSource;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.compliance.AdComplianceManager;
import com.ss.android.downloadlib.addownload.model.AdDownloadBundle;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.addownload.model.AdJumpResult;
import com.ss.android.downloadlib.event.AdEventReporter;
import com.ss.android.downloadlib.guide.AdInstallLauncher;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.downloadlib.jump.EventLogger;
import com.ss.android.downloadlib.jump.PackageUtils;
import com.ss.android.downloadlib.error.SafeRunner;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import org.json.JSONObject;

public class AdDownloadDialogManagerImpl implements AdDownloadDialogManager {
    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance
     * publishes a fully constructed object.
     */
    private static volatile AdDownloadDialogManagerImpl instance;

    /**
     * Encoded text for the outer class. Each decryptString call reads a contiguous slice of this
     * table with its own key. The slices run back to back: 0-14, 14-26, 26-32 and onward up to
     * 475.
     */
    private static short[] encodedStrings = {9372, 9361, 9355, 9369, 9370, 9364, 9373, 9383, 9365, 9369, 9354, 9363, 9373, 9356, 8798, 8783, 8783, 8800, 8787, 8790, 8785, 8788, 8800, 8784, 8783, 8779, 4343, 4347, 4328, 4337, 4351, 4334, 4753, 4765, 4750, 4759, 4761, 4744, 4771, 4745, 4750, 4752, 6130, 6137, 6113, 6136, 6138, 6137, 6135, 6130, 6089, 6117, 6133, 6131, 6136, 6131, 3205, 3209, 3226, 3203, 3213, 3228, 3255, 3211, 3204, 3201, 3211, 3203, 3255, 3207, 3224, 3213, 3206, 8383, 8352, 8373, 8382, 8335, 8381, 8369, 8354, 8379, 8373, 8356, 3117, 3130, 3130, 3111, 3130, 3095, 3115, 3111, 3116, 3117, 2774, 2778, 2761, 2768, 2782, 2767, 2788, 2772, 2763, 2782, 2773, 2788, 2781, 2778, 2770, 2775, 2782, 2783, 6636, 6625, 6638, 6628, 6633, 6638, 6631, 6623, 6632, 6581, 6623, 6628, 6639, 6647, 6638, 6636, 6639, 6625, 6628, 6623, 6625, 6628, 6623, 6626, 6645, 6644, 6644, 6639, 6638, 4894, 4883, 4892, 4886, 4891, 4892, 4885, 4909, 4890, 4935, 4909, 4886, 4893, 4869, 4892, 4894, 4893, 4883, 4886, 4909, 4883, 4886, 4909, 4880, 4871, 4870, 4870, 4893, 4892, 9318, 9321, 9324, 9318, 9326, 9306, 9334, 9329, 9316, 9335, 9329, 9306, 9313, 9312, 9329, 9316, 9324, 9321, 4187, 4180, 4177, 4187, 4179, 4199, 4168, 4185, 4173, 4171, 4189, 4199, 4188, 4189, 4172, 4185, 4177, 4180, 5016, 5015, 5010, 5016, 5008, 5028, 5016, 5012, 5013, 5007, 5010, 5013, 5006, 5022, 5028, 5023, 5022, 5007, 5018, 5010, 5015, 6201, 6198, 6195, 6201, 6193, 6149, 6195, 6196, 6185, 6190, 6203, 6198, 6198, 6149, 6206, 6207, 6190, 6203, 6195, 6198, 8023, 8024, 8029, 8023, 8031, 8043, 8027, 8004, 8017, 8026, 8043, 8016, 8017, 8000, 8021, 8029, 8024, 345, 350, 325, 344, 331, 333, 335, 373, 334, 335, 324, 339, 373, 334, 335, 350, 331, 323, 326, 3746, 3757, 3752, 3746, 3754, 3742, 3762, 3765, 3744, 3763, 3765, 3742, 3749, 3748, 3765, 3744, 3752, 3757, 8594, 8605, 8600, 8594, 8602, 8622, 8577, 8592, 8580, 8578, 8596, 8622, 8597, 8596, 8581, 8592, 8600, 8605, 3930, 3925, 3920, 3930, 3922, 3942, 3930, 3926, 3927, 3917, 3920, 3927, 3916, 3932, 3942, 3933, 3932, 3917, 3928, 3920, 3925, 701, 690, 695, 701, 693, 641, 695, 688, 685, 682, 703, 690, 690, 641, 698, 699, 682, 703, 695, 690, 5945, 5950, 5925, 5944, 5931, 5933, 5935, 5909, 5934, 5935, 5924, 5939, 5909, 5934, 5935, 5950, 5931, 5923, 5926, 5936, 5949, 5927, 5941, 5942, 5944, 5937, 5899, 5944, 5924, 5899, 5936, 5949, 5941, 5944, 5947, 5939, 6884, 6882, 6889, 6851, 6884, 6897, 6882, 6884, 6868, 6911, 6887, 6910, 6908, 6911, 6897, 6900, 6832, 6883, 6904, 6911, 6887, 6832, 6900, 6905, 6897, 6908, 6911, 6903, 6832, 6897, 6880, 6880, 6878, 6897, 6909, 6901, 6826, 28824, -31918, -32393, 18173, -30837, 25490, 22114, 32222, 23777, -2071, 28442, -25392, 22658, 26332, 7445, 7448, 7447, 7453, 7440, 7447, 7454, 7462, 7453, 7446, 7438, 7447, 7445, 7446, 7448, 7453, 7462, 7453, 7440, 7448, 7445, 7446, 7454, 7462, 7434, 7441, 7446, 7438};


    /**
     * Log tag passed to EventLogger.sendEventType2 before the confirmation dialog is shown.
     */
    private static String TAG = AdDownloadDialogManagerImpl.class.getSimpleName();

    /**
     * Executor that starts downloads and binds status listeners. It is fetched once, in the
     * private constructor.
     */
    private DownloadExecutorFactory downloadHandler;

    /**
     * Builds a fresh default event config for each call: fixed tags and labels, download scene 1,
     * the no-charge click event enabled, and both the click event and the V3 event disabled.
     * Callers use it as the fallback when no usable config is passed or cached.
     */
    public static DownloadEventConfig createEventConfig() {
        AdDownloadEventConfig adDownloadEventConfig = new AdDownloadEventConfig.Builder().setClickButtonTag(decryptString(112, 141, 6528)).setClickItemTag(decryptString(141, 170, 4978)).setClickStartLabel(decryptString(170, 188, 9221)).setClickPauseLabel(decryptString(188, 206, 4152)).setClickContinueLabel(decryptString(206, 227, 5115)).setClickInstallLabel(decryptString(227, 247, 6234)).setClickOpenLabel(decryptString(247, 264, 7988)).setStorageDenyLabel(decryptString(264, 283, 298)).setDownloadScene(1).setIsEnableClickEvent(false).setIsEnableNoChargeClickEvent(true).setIsEnableV3Event(false).build();
        return adDownloadEventConfig;
    }

    /**
     * Returns the shown dialog, or null on every path that shows none. A cached id starts at once.
     * A new model with a context and a non-empty URL binds the listener, then either downloads
     * directly or asks the user first. Without a context or a URL, nothing happens.
     */
    public Dialog buildDownloadDialog(Context context, final String varName, final boolean isAutoDownloadOnCardShow, final DownloadModel model, DownloadEventConfig downloadEventConfig, DownloadController downloadController, DownloadStatusChangeListener changeListener, int n, boolean isUseConfig) {
        Dialog dialog = null;
        // A model id found in either cache counts as an existing task. With isUseConfig, the
        // passed config and controller are used only if both are real. Otherwise the cached or
        // default ones are used.
        if (hasDownloadTask(model.getId())) {
            if (isUseConfig) {
                startDownloadWithConfig(model.getId(), downloadEventConfig, downloadController);
            } else {
                startDownloadById(model.getId());
            }
        } else if (context != null && ! TextUtils.isEmpty(model.getDownloadUrl())) {
            this.downloadHandler.bindListener(context, n, changeListener, model);
            // Both defaults are built before firstNonNull runs, because the array is created
            // eagerly. A passed config or controller wins when it is non-null.
            final DownloadEventConfig firstNonNull = AppUtils.firstNonNull(new DownloadEventConfig[]{downloadEventConfig, createEventConfig()});
            final DownloadController firstNonNull2 = AppUtils.firstNonNull(new DownloadController[]{downloadController, createDefaultDownloadController()});
            // This mutates whichever config won, including one passed in by the caller.
            firstNonNull.setDownloadScene(1);
            // The non-short-circuit | evaluates both operands, but the result matches ||. A global
            // extra flag equal to 1 forces auto download, and so does the caller's flag.
            boolean autoDownload = (AdDownloadGlobals.getExtraJson().optInt(decryptString(379, 396, 5972), 0) == 1) | isAutoDownloadOnCardShow;
            // the compliance check runs even when the download starts without a dialog
            if ((firstNonNull2.enableShowComplianceDialog() && AdComplianceManager.getInstance().shouldInterceptDeepLink(model)) || autoDownload) {

                // Starts without any dialog when the compliance intercept applies or auto download
                // is on. The result dialog stays null.
                this.downloadHandler.startDownload(model.getDownloadUrl(), model.getId(), 2, firstNonNull, firstNonNull2);

            } else {
                // Logs the download URL appended to a decoded prefix before showing the dialog.
                EventLogger.sendEventType2(TAG, decryptString(396, 433, 6800) + model.getDownloadUrl(), null);
                // The dialog comes from the app config's showDialog. Its title is the model name,
                // and the message and both button labels are decoded strings: 10, 2 and 2
                // characters long.
                dialog = AdDownloadGlobals.getAppConfig().showDialog(new DownloadAlertDialogInfo.Builder(context).setTitle(model.getName()).setMessage(decryptString(433, 443, 2294)).setPositiveText(decryptString(443, 445, 6004)).setNegativeText(decryptString(445, 447, 2900)).setClickListener(new DownloadAlertDialogInfo.OnDialogClickListener() {

                    // A separate table for the listener. Its slices are 0-31, 31-61 and 61-91.
                    private static short[] encodedStrings = {2393, 2388, 2395, 2385, 2396, 2395, 2386, 2410, 2385, 2394, 2370, 2395, 2393, 2394, 2388, 2385, 2410, 2385, 2396, 2388, 2393, 2394, 2386, 2410, 2390, 2394, 2395, 2387, 2396, 2375, 2392, 2236, 2225, 2238, 2228, 2233, 2238, 2231, 2191, 2228, 2239, 2215, 2238, 2236, 2239, 2225, 2228, 2191, 2228, 2233, 2225, 2236, 2239, 2231, 2191, 2227, 2225, 2238, 2227, 2229, 2236, 8264, 8261, 8266, 8256, 8269, 8266, 8259, 8315, 8256, 8267, 8275, 8266, 8264, 8267, 8261, 8256, 8315, 8256, 8269, 8261, 8264, 8267, 8259, 8315, 8263, 8261, 8266, 8263, 8257, 8264};


                    @Override
                    public void onNegativeClick(DialogInterface dialogInterface) {
                        // Declining only reports an event and dismisses the dialog. No download is
                        // started.
                        AdEventReporter.getInstance().onDownloadStart(decryptString(31, 61, 2256), model, firstNonNull, firstNonNull2);
                        dialogInterface.dismiss();
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialogInterface) {
                        // Positive click starts the download first, then reports, then dismisses.
                        // This uses the same config and controller that the direct path would use.
                        AdDownloadDialogManagerImpl.this.downloadHandler.startDownload(model.getDownloadUrl(), model.getId(), 2, firstNonNull, firstNonNull2);
                        AdEventReporter.getInstance().onDownloadStart(decryptString(0, 31, 2357), model, firstNonNull, firstNonNull2);
                        dialogInterface.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // A cancel reports an event without calling dismiss itself.
                        AdEventReporter.getInstance().onDownloadStart(decryptString(61, 91, 8228), model, firstNonNull, firstNonNull2);
                    }

                    // This static method shadows the outer decryptString inside the anonymous
                    // class. Calls in the listener therefore index the listener's own table, not
                    // the outer one.
                    private static String decryptString(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (encodedStrings[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                }).setDialogType(0).build());
                // Reported immediately after the dialog is requested, whatever the user chooses
                // later. This call is outside the listener, so it decodes from the outer table,
                // slice 447-475.
                AdEventReporter.getInstance().onDownloadStart(decryptString(447, 475, 7545), model, firstNonNull, firstNonNull2);
            }
        }

        // Null when the task already existed, when the download started directly, or when the
        // context or URL was missing.
        return dialog;
    }

    /**
     * Returns true when the URI was handled and false when it is unsupported, disabled by a global
     * flag, or the jump result type is 6. With no model, success is purely whether handleUrl
     * yields type 5. With a model, the method caches a bundle and then tries a deep-link launch or
     * a download jump.
     */
    private boolean tryOpenUri(Context context, Uri uri, DownloadModel refModel, DownloadEventConfig downloadEventConfig, DownloadController downloadController) {
        if (UriUtils.isSupportedUri(uri)) {
            // optInt without a default yields 0 when the key is absent, so only an explicit 1
            // disables URI handling.
            if (AdDownloadGlobals.getExtraJson().optInt(decryptString(0, 14, 9464)) == 1) {
                return false;
            }
            if (context == null) {
                // A null context falls back to the global context for the package lookups below.
                context = AdDownloadGlobals.getContext();
            }
            String downloadedPackageName = UriUtils.getPackageName(uri);
            if (refModel == null) {

                // No model to cache, so nothing is stored and no event is sent.
                return PackageUtils.handleUrl(context, downloadedPackageName).getType() == 5;
            } else {
                // An empty package name leaves the model's existing package untouched.
                if (!TextUtils.isEmpty(downloadedPackageName) && refModel instanceof AdDownloadModel) {
                    ((AdDownloadModel) refModel).setPackageName(downloadedPackageName);
                }

                // Controller choice, first match wins. A passed controller is switched to mode 2.
                // An AdDownloadModel with no URL adopts the URI as its URL and gets a mode-2
                // controller. Otherwise a URL starting with the decoded 6-character prefix gets
                // mode 2, and any other URL gets the default mode-0 controller.
                if (downloadController != null) {
                    downloadController.setDownloadMode(2);
                } else if (refModel instanceof AdDownloadModel && TextUtils.isEmpty(refModel.getDownloadUrl())) {
                    ((AdDownloadModel) refModel).setDownloadUrl(uri.toString());
                    downloadController = createDownloadController(true);
                } else {
                    if (refModel.getDownloadUrl().startsWith(decryptString(26, 32, 4250))) {
                        downloadController = createDownloadController(true);
                    } else {
                        downloadController = createDefaultDownloadController();
                    }
                }
                // cache
                AdDownloadBundle adDownloadBundle = new AdDownloadBundle(refModel.getId(), refModel, AppUtils.firstNonNull(new DownloadEventConfig[]{downloadEventConfig, createEventConfig()}), downloadController);
                // The cache is written before any launch attempt. The id therefore maps to this
                // model, config and controller on every later path, including the early false
                // return.
                AdDownloadCache.getInstance().putModel(adDownloadBundle.model);
                AdDownloadCache.getInstance().putEventConfig(adDownloadBundle.id, adDownloadBundle.eventConfig);
                AdDownloadCache.getInstance().putController(adDownloadBundle.id, adDownloadBundle.controller);
                // The open-event block runs if any one condition fails: the model is not
                // installed, the setting is not 1, or launching the installed app does not
                // succeed. Evaluation short-circuits, so handleDeepLinkOpen is only attempted when
                // the first two checks pass.
                if (!AppUtils.isModelInstalled(refModel) || DownloadSettings.getEmpty().getIntValue(decryptString(14, 26, 8767)) != 1 || !AdInstallLauncher.handleDeepLinkOpen(adDownloadBundle)) {
                    JSONObject tryOpenJson = new JSONObject();
                    AppUtils.putJsonSafely(tryOpenJson, decryptString(32, 42, 4860), uri.toString());
                    // Both values go into tryOpenJson, which is reused below for the failure and
                    // download events. A failure adds one more key to it.
                    AppUtils.putJsonSafely(tryOpenJson, decryptString(42, 56, 6038), 1);
                    AdEventReporter.getInstance().sendEventWithJson(decryptString(56, 73, 3304), tryOpenJson, adDownloadBundle);
                    // Resolves the jump using the bundle and the package name taken from the URI,
                    // which may be empty.
                    AdJumpResult scheme = PackageUtils.handleDownload(context, adDownloadBundle, downloadedPackageName);
                    // The combined message is only used when the result type is 5.
                    String concatString = AppUtils.concatStrings(new String[]{scheme.getMessage(), decryptString(73, 84, 8400)});
                    // Type 5 is the only result that reaches handleDownloadEvent. Type 6 reports a
                    // failure event and returns false. Every other non-5 type returns true without
                    // any further event.
                    if (scheme.getType() != 5) {
                        if (scheme.getType() == 6) {
                            AppUtils.putJsonSafely(tryOpenJson, decryptString(84, 94, 3144), scheme.getCode());
                            AdEventReporter.getInstance().sendEventWithJson(decryptString(94, 112, 2747), tryOpenJson, adDownloadBundle);
                            return false;
                        }
                        return true;
                    }
                    // The final argument is passed as true; the method then falls through to
                    // return true.
                    AdInstallLauncher.handleDownloadEvent(concatString, tryOpenJson, adDownloadBundle, true);
                }
                return true;
            }
        }
        // Reached only when the URI is not supported.
        return false;
    }

    /**
     * Starts a download for a cached id, resolving each piece in turn. The model comes from the
     * download-model cache, falling back to the AdDataSource's model. Empty placeholder configs
     * count as missing. If the id is unknown in both caches, nothing happens.
     */
    public void startDownloadById(long downModelId) {
        DownloadModel downloadModel = AdDownloadCache.getInstance().getDownloadModel(downModelId);
        AdDataSource adDownloadModelInfo = AdDownloadCache.getInstance().getAdModel(downModelId);
        // When both caches hold the id, the directly cached DownloadModel wins.
        if (downloadModel == null && adDownloadModelInfo != null) {
            downloadModel = adDownloadModelInfo.getDownloadModel();
        }
        if (downloadModel != null) {
            DownloadEventConfig empty = AdDownloadCache.getInstance().getEventConfig(downModelId);
            DownloadController downloadController = AdDownloadCache.getInstance().getController(downModelId);
            // Empty* instances are placeholders, so they are replaced like nulls by the defaults
            // chosen below.
            if (empty instanceof EmptyDownloadEventConfig) {
                empty = null;
            }
            if (downloadController instanceof EmptyDownloadController) {
                downloadController = null;
            }
            // With no AdDataSource, the fixed defaults are used. With one, a config is built from
            // its button tag, refer and V3 flag, and the controller comes from the source.
            if (adDownloadModelInfo == null) {
                if (empty == null) {
                    empty = createEventConfig();
                }
                if (downloadController == null) {
                    downloadController = createDefaultDownloadController();
                }
            } else {
                if (empty == null) {
                    empty = new AdDownloadEventConfig.Builder().setClickButtonTag(adDownloadModelInfo.getClickButtonTag()).setRefer(adDownloadModelInfo.getRefer()).setIsEnableV3Event(adDownloadModelInfo.isEnableV3Event()).setIsEnableClickEvent(false).setClickStartLabel(decryptString(283, 301, 3777)).setClickPauseLabel(decryptString(301, 319, 8689)).setClickContinueLabel(decryptString(319, 340, 3897)).setClickInstallLabel(decryptString(340, 360, 734)).setStorageDenyLabel(decryptString(360, 379, 5962)).build();
                }
                if (downloadController == null) {
                    downloadController = adDownloadModelInfo.getDownloadController();
                }
            }
            // The scene is forced to 1 on every start path in this class.
            empty.setDownloadScene(1);
            this.downloadHandler.startDownload(downloadModel.getDownloadUrl(), downModelId, 2, empty, downloadController);
        }
    }

    /**
     * The flag only chooses the download mode, 2 when true and 0 when false. Link mode 0, back
     * dialog on, multiple download off and the old web view are fixed.
     */
    public static DownloadController createDownloadController(boolean isEnableMultipleDownload) {
        AdDownloadController.Builder isEnableBackDialog = new AdDownloadController.Builder().setLinkMode(0).setIsEnableBackDialog(true).setIsEnableMultipleDownload(false).setShouldUseNewWebView(false);
        if (isEnableMultipleDownload) {
            isEnableBackDialog.setDownloadMode(2);
        } else {
            isEnableBackDialog.setDownloadMode(0);
        }
        return isEnableBackDialog.build();
    }

    /**
     * True if either cache knows the id. Both are checked because startDownloadById can work from
     * either.
     */
    public boolean hasDownloadTask(long downloadId) {
        return AdDownloadCache.getInstance().getDownloadModel(downloadId) != null || AdDownloadCache.getInstance().getAdModel(downloadId) != null;
    }

    /**
     * Uses the caller's config and controller only when both are non-null and neither is an Empty*
     * placeholder. Otherwise it defers to startDownloadById's cached or default resolution. An
     * unknown id does nothing.
     */
    public void startDownloadWithConfig(long downloadId, DownloadEventConfig downloadEventConfig, DownloadController downloadController) {
        DownloadModel refModel = AdDownloadCache.getInstance().getDownloadModel(downloadId);
        AdDataSource adDownloadInfo = AdDownloadCache.getInstance().getAdModel(downloadId);
        if (refModel == null && adDownloadInfo != null) {
            refModel = adDownloadInfo.getDownloadModel();
        }
        if (refModel != null) {
            if (downloadEventConfig == null || downloadController == null || downloadEventConfig instanceof EmptyDownloadEventConfig || downloadController instanceof EmptyDownloadController) {
                startDownloadById(downloadId);
            } else {
                downloadEventConfig.setDownloadScene(1);
                this.downloadHandler.startDownload(refModel.getDownloadUrl(), downloadId, 2, downloadEventConfig, downloadController);
            }
        }
    }

    /**
     * Passes isUseConfig as false. For an already cached id, the given config and controller are
     * therefore ignored in favour of cached or default ones.
     */
    @Override
    public Dialog openDownloadDialog(Context context, String varName, boolean isAutoDownloadOnCardShow, @NonNull DownloadModel downloadModel, DownloadEventConfig downloadEventConfig, DownloadController downloadController, DownloadStatusChangeListener changeListener, int n) {
        return showDownloadDialog(context, varName, isAutoDownloadOnCardShow, downloadModel, downloadEventConfig, downloadController, changeListener, n, false);
    }

    /**
     * Binds a listener to a cached model and reports whether one was found. The AdDataSource cache
     * is checked before the plain model cache. downloadStatus is passed in the same slot where
     * buildDownloadDialog passes n.
     */
    @Override
    public boolean bindDownloadListener(Context context, long downloadId, String func, DownloadStatusChangeListener downloadStatusChangeListener, int downloadStatus) {
        AdDataSource adInfo = AdDownloadCache.getInstance().getAdModel(downloadId);
        if (adInfo != null) {
            this.downloadHandler.bindListener(context, downloadStatus, downloadStatusChangeListener, adInfo.getDownloadModel());
            return true;
        }
        DownloadModel adDownloadModel = AdDownloadCache.getInstance().getDownloadModel(downloadId);
        if (adDownloadModel != null) {
            this.downloadHandler.bindListener(context, downloadStatus, downloadStatusChangeListener, adDownloadModel);
            return true;
        }
        return false;
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking after creation, and the
     * second check inside the lock prevents two instances.
     */
    public static AdDownloadDialogManagerImpl getInstance() {
        if (instance == null) {
            synchronized (AdDownloadDialogManagerImpl.class) {
                if (instance == null) {
                    instance = new AdDownloadDialogManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Private so the only instance is the one getInstance creates. The global context is read at
     * that moment.
     */
    private AdDownloadDialogManagerImpl() {
        this.downloadHandler = DownloadExecutorFactory.getInstance(AdDownloadGlobals.getContext());
    }

    public Dialog showDownloadDialog(final Context context, final String varName, final boolean isAutoDownloadOnCardShow, @NonNull final DownloadModel downloadModel, final DownloadEventConfig downloadEventConfig, final DownloadController downloadController, final DownloadStatusChangeListener changeListener, final int n, final boolean isUseConfig) {
        // Runs inside SafeRunner.callSafely, so what the caller receives is whatever the wrapper returns
        // for this task.
        return SafeRunner.callSafely(new SafeRunner.Task<Dialog>() {
            @Override
            public Dialog call() {
                return buildDownloadDialog(context, varName, isAutoDownloadOnCardShow, downloadModel, downloadEventConfig, downloadController, changeListener, n, isUseConfig);
            }
        });
    }

    /**
     * Default controller: download mode 0.
     */
    public static DownloadController createDefaultDownloadController() {
        return createDownloadController(false);
    }

    /**
     * Runs tryOpenUri through SafeRunner.callSafely, and the Boolean it returns is unboxed to the
     * boolean result.
     */
    @Override
    public boolean openUri(final Context context, final Uri uri, final DownloadModel adDownloadModel, final DownloadEventConfig adEventConfig, final DownloadController adDownloadController) {
        return SafeRunner.callSafely(new SafeRunner.Task<Boolean>() {
            @Override
            public Boolean call() {
                return tryOpenUri(context, uri, adDownloadModel, adEventConfig, adDownloadController);
            }
        });
    }

    /**
     * Decodes encodedStrings[start, end) by XOR-ing each value with key and keeping the low 16
     * bits as a char. For example, decryptString(0, 14, 9464) yields a 14-character string. A
     * negative short is sign-extended before the XOR, but the cast to char keeps only the low 16
     * bits.
     */
    private static String decryptString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
