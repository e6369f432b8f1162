package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DeepLink;
import com.ss.android.download.api.model.QuickAppModel;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The library's DownloadModel, built by the host with its Builder. The library itself sets the
 * id, URL, package name, funnel type, extra value and file path on it as the download goes on.
 * Unset, a model shows a notification, installs when done and can be paused (the download
 * engine's own defaults); every other switch is off.
 */
public class AdDownloadModel implements DownloadModel {
    /**
     * Becomes adId in DownloadAdInfo; the download engine's own id is kept apart there as the
     * download id.
     */
    private long id;
    private boolean isAd;
    private String logExtra;
    private long extraValue;
    private String downloadUrl;
    /**
     * Lists, maps and JSON objects are held by reference, not copied. DownloadAdInfo shares
     * clickTrackUrl, extra and downloadSettings with this model, so later edits by the host reach
     * the record and what it stores.
     */
    private List<String> backupUrls;
    private String name;
    private String packageName;
    private String appIcon;
    private int versionCode;
    private String versionName;
    private String md5;
    /**
     * Any type that isApkMimeType rejects makes DownloadCheckUtils.needFixTargetFile true whenever
     * download settings exist.
     */
    private String mimeType;
    /**
     * DownloadAdInfo does not keep the file name and path, md5, headers or backup URLs, so a model
     * it rebuilds has them null.
     */
    private String fileName;
    private String filePath;
    private Map<String, String> headers;
    private long expectFileLength;
    private JSONObject extra;
    private JSONObject downloadSettings;
    private List<String> clickTrackUrl;
    /**
     * DownloadAdInfo keeps only the open URL. A model it rebuilds gets new DeepLink(openUrl,
     * null), never a null deep link, even when openUrl is null.
     */
    private DeepLink deepLink;
    /**
     * Not kept by DownloadAdInfo, so a rebuilt model has none.
     */
    private QuickAppModel quickAppModel;
    private String notificationJumpUrl;
    private String sdkMonitorScene;
    private int modelType;
    private int funnelType;
    private int executorGroup;
    private boolean isShowToast;
    private String startToast;
    private IDownloadFileUriProvider downloadFileUriProvider;
    /**
     * True by default, like isAutoInstall and enablePause. DownloadAdInfo keeps none of the three,
     * so a model it rebuilds has them all true whatever the host set.
     */
    private boolean isShowNotification = true;
    private boolean isNeedWifi;
    private boolean isAutoInstall = true;
    private boolean autoInstallWithoutNotification;
    private boolean enablePause = true;
    private boolean distinctDir;
    private boolean needIndependentProcess;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean isAd() {
        return isAd;
    }

    @Override
    public String getLogExtra() {
        return logExtra;
    }

    @Override
    public long getExtraValue() {
        return extraValue;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public List<String> getBackupUrls() {
        return backupUrls;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getAppIcon() {
        return appIcon;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public String getMd5() {
        return md5;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public long getExpectFileLength() {
        return expectFileLength;
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }

    @Override
    public JSONObject getDownloadSettings() {
        return downloadSettings;
    }

    @Override
    public List<String> getClickTrackUrl() {
        return clickTrackUrl;
    }

    @Override
    public DeepLink getDeepLink() {
        return deepLink;
    }

    @Override
    public QuickAppModel getQuickAppModel() {
        return quickAppModel;
    }

    @Override
    public String getNotificationJumpUrl() {
        return notificationJumpUrl;
    }

    @Override
    public String getSdkMonitorScene() {
        return sdkMonitorScene;
    }

    @Override
    public int getModelType() {
        return modelType;
    }

    @Override
    public int getFunnelType() {
        return funnelType;
    }

    @Override
    public int getExecutorGroup() {
        return executorGroup;
    }

    @Override
    public boolean isShowToast() {
        return isShowToast;
    }

    @Override
    public String getStartToast() {
        return startToast;
    }

    @Override
    public IDownloadFileUriProvider getDownloadFileUriProvider() {
        return downloadFileUriProvider;
    }

    @Override
    public boolean isShowNotification() {
        return isShowNotification;
    }

    @Override
    public boolean isNeedWifi() {
        return isNeedWifi;
    }

    @Override
    public boolean isAutoInstall() {
        return isAutoInstall;
    }

    @Override
    public boolean autoInstallWithoutNotification() {
        return autoInstallWithoutNotification;
    }

    @Override
    public boolean enablePause() {
        return enablePause;
    }

    @Override
    public boolean distinctDir() {
        return distinctDir;
    }

    @Override
    public boolean needIndependentProcess() {
        return needIndependentProcess;
    }

    /**
     * Setters for what the library changes after build. They write this instance, so every holder
     * of the model sees the new value.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * DownloadAdInfo copies extraValue, packageName and funnelType when it is made. Later changes
     * here reach that record only through its own setters, and it has none for id or downloadUrl.
     */
    public void setExtraValue(long extraValue) {
        this.extraValue = extraValue;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The only one of these setters that the DownloadModel interface declares.
     */
    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFunnelType(int funnelType) {
        this.funnelType = funnelType;
    }

    public static class Builder {
        /**
         * Every setter writes into this one model and build returns it each time, so a Builder
         * reused after build changes models already handed out.
         */
        private final AdDownloadModel model = new AdDownloadModel();

        public Builder setId(long id) {
            model.id = id;
            return this;
        }

        public Builder setIsAd(boolean isAd) {
            model.isAd = isAd;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            model.logExtra = logExtra;
            return this;
        }

        public Builder setExtraValue(long extraValue) {
            model.extraValue = extraValue;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            model.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setBackupUrls(List<String> backupUrls) {
            model.backupUrls = backupUrls;
            return this;
        }

        public Builder setName(String name) {
            model.name = name;
            return this;
        }

        public Builder setPackageName(String packageName) {
            model.packageName = packageName;
            return this;
        }

        public Builder setAppIcon(String appIcon) {
            model.appIcon = appIcon;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            model.versionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            model.versionName = versionName;
            return this;
        }

        public Builder setMd5(String md5) {
            model.md5 = md5;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            model.mimeType = mimeType;
            return this;
        }

        public Builder setFileName(String fileName) {
            model.fileName = fileName;
            return this;
        }

        public Builder setFilePath(String filePath) {
            model.filePath = filePath;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            model.headers = headers;
            return this;
        }

        public Builder setExpectFileLength(long expectFileLength) {
            model.expectFileLength = expectFileLength;
            return this;
        }

        public Builder setExtra(JSONObject extra) {
            model.extra = extra;
            return this;
        }

        public Builder setDownloadSettings(JSONObject downloadSettings) {
            model.downloadSettings = downloadSettings;
            return this;
        }

        public Builder setClickTrackUrl(List<String> clickTrackUrl) {
            model.clickTrackUrl = clickTrackUrl;
            return this;
        }

        public Builder setDeepLink(DeepLink deepLink) {
            model.deepLink = deepLink;
            return this;
        }

        public Builder setQuickAppModel(QuickAppModel quickAppModel) {
            model.quickAppModel = quickAppModel;
            return this;
        }

        public Builder setNotificationJumpUrl(String notificationJumpUrl) {
            model.notificationJumpUrl = notificationJumpUrl;
            return this;
        }

        public Builder setSdkMonitorScene(String sdkMonitorScene) {
            model.sdkMonitorScene = sdkMonitorScene;
            return this;
        }

        public Builder setModelType(int modelType) {
            model.modelType = modelType;
            return this;
        }

        public Builder setFunnelType(int funnelType) {
            model.funnelType = funnelType;
            return this;
        }

        public Builder setExecutorGroup(int executorGroup) {
            model.executorGroup = executorGroup;
            return this;
        }

        public Builder setIsShowToast(boolean isShowToast) {
            model.isShowToast = isShowToast;
            return this;
        }

        public Builder setStartToast(String startToast) {
            model.startToast = startToast;
            return this;
        }

        public Builder setDownloadFileUriProvider(IDownloadFileUriProvider downloadFileUriProvider) {
            model.downloadFileUriProvider = downloadFileUriProvider;
            return this;
        }

        public Builder setIsShowNotification(boolean isShowNotification) {
            model.isShowNotification = isShowNotification;
            return this;
        }

        public Builder setNeedWifi(boolean isNeedWifi) {
            model.isNeedWifi = isNeedWifi;
            return this;
        }

        public Builder setAutoInstall(boolean isAutoInstall) {
            model.isAutoInstall = isAutoInstall;
            return this;
        }

        public Builder setAutoInstallWithoutNotification(boolean autoInstallWithoutNotification) {
            model.autoInstallWithoutNotification = autoInstallWithoutNotification;
            return this;
        }

        public Builder setEnablePause(boolean enablePause) {
            model.enablePause = enablePause;
            return this;
        }

        public Builder setDistinctDir(boolean distinctDir) {
            model.distinctDir = distinctDir;
            return this;
        }

        public Builder setNeedIndependentProcess(boolean needIndependentProcess) {
            model.needIndependentProcess = needIndependentProcess;
            return this;
        }

        public AdDownloadModel build() {
            return model;
        }
    }
}
