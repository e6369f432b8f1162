package com.ss.android.download.api.download;

import com.ss.android.download.api.model.DeepLink;
import com.ss.android.download.api.model.QuickAppModel;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * What to download for one ad or app: the host builds it (AdDownloadModel.Builder) and the
 * library reads it when it starts, tracks and opens the download.
 */
public interface DownloadModel {
    /** The ad id (or the app's id for plain downloads); the library keys its caches by it. */
    long getId();

    /**
     * Tells whether getId is an ad id or an app's id.
     */
    boolean isAd();

    String getLogExtra();

    long getExtraValue();

    String getDownloadUrl();

    List<String> getBackupUrls();

    String getName();

    String getPackageName();

    String getAppIcon();

    int getVersionCode();

    String getVersionName();

    String getMd5();

    String getMimeType();

    String getFileName();

    String getFilePath();

    /**
     * This is the model's only setter, so the file path can change after the model is built.
     */
    void setFilePath(String filePath);

    Map<String, String> getHeaders();

    long getExpectFileLength();

    JSONObject getExtra();

    JSONObject getDownloadSettings();

    List<String> getClickTrackUrl();

    /**
     * The library stamps this with the model's id and package name when it caches the model.
     */
    DeepLink getDeepLink();

    QuickAppModel getQuickAppModel();

    String getNotificationJumpUrl();

    String getSdkMonitorScene();

    /** 0 for a plain model; the flow treats some types (e.g. 3) apart. */
    int getModelType();

    int getFunnelType();

    int getExecutorGroup();

    boolean isShowToast();

    /** The text of the toast shown when the download starts; empty for the settings' text. */
    String getStartToast();

    /** Gives the install's content URI of the finished file; null for the library's own. */
    IDownloadFileUriProvider getDownloadFileUriProvider();

    boolean isShowNotification();

    boolean isNeedWifi();

    boolean isAutoInstall();

    boolean autoInstallWithoutNotification();

    boolean enablePause();

    boolean distinctDir();

    boolean needIndependentProcess();
}
