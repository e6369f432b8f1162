/*
 * Implements the builder a host app uses to configure the ad download layer; most setters store
 * their argument in the process-wide AdDownloadGlobals and return this so calls can be chained.
 * setDownloaderBuilder is the exception: it supplies a default notification-click callback when
 * the builder has none, adds a TargetFileHandler completion handler and starts the Downloader
 * engine through initOrCover. init reads the state the setters filled (isConfigured,
 * getAppConfig), installs AdErrorLogger as the default exception handler that
 * DownloadStatusListener later uses, registers DownloadActionTracker with AppDownloadManager, and
 * runs ROM and device checks on the download pool.
 */
package com.ss.android.downloadlib;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.DownloadConfigBuilder;
import com.ss.android.download.api.config.AppOpener;
import com.ss.android.download.api.config.DownloadConfigCallback;
import com.ss.android.download.api.config.ExtraJsonProvider;
import com.ss.android.download.api.config.NetworkConfig;
import com.ss.android.download.api.config.DownloadInterceptor;
import com.ss.android.download.api.config.DownloadActionListener;
import com.ss.android.download.api.model.AdModelProvider;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.AdDownloadHelper;
import com.ss.android.downloadlib.addownload.model.AdDownloadCache;
import com.ss.android.downloadlib.handler.TargetFileHandler;
import com.ss.android.downloadlib.jump.PackageUtils;
import com.ss.android.downloadlib.guide.AdInstallLauncher;
import com.ss.android.downloadlib.error.AdErrorLogger;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.interfaces.AppDownloadDepend;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.environment.DeviceSafetyChecker;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

class DownloadConfigurator implements DownloadConfigBuilder
{
    /**
     * Character codes read only through the static decode below; init takes the slice from 0 to 23
     * with key 1337 as the message it reports.
     */
    private static short[] ENCODED = {1357, 1357, 1373, 1366, 1358, 1367, 1365, 1366, 1368, 1373, 1372, 1355, 1305, 1360,
            1367, 1360, 1357, 1305, 1372, 1355, 1355, 1366, 1355};

    /**
     * Each setter that writes to AdDownloadGlobals replaces any earlier value, so the last call
     * before use wins.
     */
    @Override
    public DownloadConfigBuilder setNetworkConfig(@NonNull final NetworkConfig networkConfig) {
        AdDownloadGlobals.setNetworkConfig(networkConfig);
        return this;
    }
    
    @Override
    public DownloadConfigBuilder setConfigProvider(@NonNull final com.ss.android.download.api.config.DownloadConfig downloadConfig) {
        AdDownloadGlobals.setDownloadConfig(downloadConfig);
        return this;
    }
    
    @Override
    public DownloadConfigBuilder setGlobalDownloadListener(final DownloadActionListener globalDownloadListener) {
        AdDownloadGlobals.setGlobalDownloadListener(globalDownloadListener);
        return this;
    }
    
    @Override
    public DownloadConfigBuilder setRequestQueue(@NonNull final DownloadInterceptor downloadRequestQueue) {
        // The argument is stored as the global download interceptor, whatever its parameter name
        // says.
        AdDownloadGlobals.setDownloadInterceptor(downloadRequestQueue);
        return this;
    }
    
    @Override
    public DownloadConfigBuilder setCommonConfig(@NonNull final DownloadConfigCallback downloadConfig) {
        AdDownloadGlobals.setDownloadConfigCallback(downloadConfig);
        // Setting the common config also installs a foreground-monitor callback that overrides nothing.
        ForegroundMonitor.getInstance().setCallback(new ForegroundMonitor.Callback() {});
        return this;
    }
    
    @Override
    public DownloadConfigBuilder setSettingsProvider(@NonNull final com.ss.android.download.api.config.DownloadSettings downloadSettings) {
        AdDownloadGlobals.setDownloadSettings(downloadSettings);
        return this;
    }
    
    @Override
    public DownloadConfigBuilder setModelProvider(@NonNull final AdModelProvider downloadModelProvider) {
        AdDownloadGlobals.setAdModelProvider(downloadModelProvider);
        return this;
    }
    
    @Override
    public DownloadConfigBuilder setDownloaderBuilder(final DownloaderBuilder downloaderBuilder) {
        // A caller-supplied click callback is kept as is; the default below is installed only when
        // none is set. downloaderBuilder is not checked for null, so a null argument throws here.
        if (downloaderBuilder.getNotificationClickCallback() == null) {
            downloaderBuilder.notificationClickCallback(new DownloadFileInfo() {
                // Character codes for the three setting keys this callback reads, split by its own
                // decode into slices 0 to 24, 24 to 42 and 42 to 63, each with its own key.
                private final short[] encoded = {5097, 5100, 5079, 5094, 5095, 5116, 5089, 5102, 5089, 5099, 5097, 5116,
                        5089, 5095, 5094, 5079, 5090, 5117, 5093, 5112, 5079, 5117, 5114, 5092, 653, 652, 663, 650, 645,
                        650, 640, 642, 663, 650, 652, 653, 700, 652, 659, 663, 700, 721, 1796, 1801, 1811, 1793, 1794,
                        1804, 1797, 1855, 1796, 1797, 1804, 1797, 1812, 1797, 1855, 1796, 1801, 1793, 1804, 1807, 1799};

                // Returns whether the delete is handled here. If the first setting equals 1 the
                // result stays true. Otherwise the result is the preload open outcome unless the
                // second setting equals 1, which forces true. Example: first setting 0, no
                // AppOpener, second setting 0 gives opened false, so false is returned.
                @Override
                public boolean interceptDelete(final DownloadInfo downloadInfo) {
                    boolean handled = true;
                    final DownloadSettings settings = DownloadSettings.getById(downloadInfo.getId());
                    // getIntValue is used here while the second key goes through getInt with an
                    // explicit default of 0.
                    if (settings.getIntValue(decode(24, 42, 739)) == 1) {
                        // Only a download in status -2 is passed on to DownloadHandlerService,
                        // with the app's download depend and this download's notification
                        // listener.
                        if (downloadInfo.getStatus() == -2) {
                            final AppDownloadDepend downloadDepend = AppDownloadManager.getInstance().getDownloadDepend();
                            final DownloadNotificationEventListener downloadNotificationEventListener = Downloader.getInstance(AdDownloadGlobals.getContext()).getDownloadNotificationEventListener(downloadInfo.getId());
                            DownloadHandlerService.processDownloadStatus(AdDownloadGlobals.getContext(), downloadInfo, downloadDepend, downloadNotificationEventListener);
                        }
                    }
                    else {
                        // The open attempt happens before the second setting is read, so the app
                        // may be opened even when that setting later makes the result true.
                        final boolean opened = this.tryOpenByPreload(downloadInfo);
                        if (settings.getInt(decode(42, 63, 1888), 0) != 1) {
                            handled = opened;
                        }
                    }
                    return handled;
                }
                
                // Installs are never intercepted by this callback; it always returns false.
                @Override
                public boolean interceptInstall(final DownloadInfo downloadInfo) {
                    return false;
                }
                
                @Override
                public boolean interceptClick(final DownloadInfo downloadInfo) {
                    // A null record is left to the caller by returning false.
                    if (downloadInfo == null) {
                        return false;
                    }
                    // Ad downloads found in the cache go to AdInstallLauncher; any other download
                    // is handed to PackageUtils by package name as a deep link.
                    final DownloadAdInfo adModel = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
                    if (adModel != null) {
                        AdInstallLauncher.handleDownloadClick(adModel);
                    }
                    else {
                        PackageUtils.handleDeepLink(AdDownloadGlobals.getContext(), downloadInfo.getPackageName());
                    }
                    // In both branches the notification for this download id is removed and the
                    // click is reported as handled.
                    DownloadNotificationManager.getInstance().removeNotification(downloadInfo.getId());
                    return true;
                }
                
                // Returns false without an AppOpener. For a cached preload ad the URL comes from
                // the per-download setting (default null); otherwise it comes from the download's
                // extra string. A null or empty URL returns false before the opener is called.
                private boolean tryOpenByPreload(final DownloadInfo downloadInfo) {
                    final AppOpener appOpener = AdDownloadGlobals.getAppOpener();
                    if (appOpener == null) {
                        return false;
                    }
                    final DownloadAdInfo adModel = AdDownloadCache.getInstance().findByDownloadInfo(downloadInfo);
                    String openUrl;
                    if (adModel != null && adModel.isPreload()) {
                        openUrl = DownloadSettings.getById(downloadInfo.getId()).getString(decode(0, 24, 5000), null);
                    }
                    else {
                        openUrl = AdDownloadHelper.getExtraString(downloadInfo);
                    }
                    return !TextUtils.isEmpty(openUrl) && appOpener.open(AdDownloadGlobals.getContext(), openUrl);
                }

                // XORs each code in encoded from start up to end with key and builds a string of
                // end minus start chars; end must not pass the array length.
                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encoded[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
        // The completion handler is added on every call, including when the caller brought its own
        // click callback; initOrCover then receives the finished builder with true.
        downloaderBuilder.addDownloadCompleteHandler(new TargetFileHandler());
        Downloader.initOrCover(downloaderBuilder, true);
        return this;
    }
    
    @Override
    public void init() {
        // A missing configuration is only reported; init still goes on with whatever the globals
        // hold.
        if (!AdDownloadGlobals.isConfigured()) {
            AdErrorLogger.getInstance().reportError(decode(0, 23, 1337));
        }
        // From here on, DownloadStatusListener and others that call getDefaultExceptionHandler
        // report through AdErrorLogger.
        AdDownloadGlobals.setDefaultExceptionHandler(AdErrorLogger.getInstance());
        // A failure passing the app config is printed, and init still registers the download
        // handler below.
        try {
            AppDownloadManager.getInstance().setAppConfig(AdDownloadGlobals.getAppConfig());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        AppDownloadManager.getInstance().setDownloadHandler(DownloadActionTracker.getInstance());
        // The ROM and device checks run on the download pool, not on the thread that called init.
        DownloadThreadManager.getInstance().postToDownloadPool(new Runnable() {
            @Override
            public void run() {
                RomUtils.isRom("");
                // On a ROM that isSpecialRom recognises, the engine's DownloadConfig setting flag
                // is switched on.
                if (RomUtils.isSpecialRom()) {
                    // The engine's setting flag (isSettingEnabled's default) is only ever turned on here.
                    DownloadConfig.setSettingFlag(true);
                }
                DeviceSafetyChecker.evaluate(AdDownloadGlobals.getContext());
            }
        });
    }
    
    @Override
    public DownloadConfigBuilder setFileProviderAuthority(final String s) {
        AppDownloadManager.getInstance().setDownloadDir(s);
        return this;
    }

    @Override
    public DownloadConfigBuilder setExtraConfig(@NonNull final ExtraJsonProvider extraConfig) {
        AdDownloadGlobals.setExtraJsonProvider(extraConfig);
        return this;
    }

    // Decodes an XOR-masked slice of ENCODED.
    private static String decode(int start, int end, int key) {
        // Same XOR scheme as the callback's decode, but over ENCODED; end must not pass its
        // length.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
