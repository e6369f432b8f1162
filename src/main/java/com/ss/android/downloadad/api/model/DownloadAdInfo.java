package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DeepLink;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The record the library keeps of one ad download, by ad id, across process restarts (its JSON
 * form is what AdEventDispatcher stores). It copies what it needs of the ad's model, event config
 * and controller when it is made, and then follows the download: mode 1 while it runs, 2 once it
 * finished; the install flags and the times, counts and space figures its events report.
 */
public class DownloadAdInfo implements AdDataSource {
    /** Set once the install was reported, so it is reported once. */
    public final AtomicBoolean complianceChecked = new AtomicBoolean();
    /** Set once the finished-but-not-installed event was sent. */
    public final AtomicBoolean complianceShown = new AtomicBoolean();
    /**
     * Atomic and final like the two above, so a flag can be claimed once with compareAndSet from
     * any thread; all four are stored and restored.
     */
    public final AtomicBoolean finished = new AtomicBoolean();
    public final AtomicBoolean userTriggered = new AtomicBoolean();

    private long adId;
    private boolean isAd;
    private String logExtra;
    /**
     * packageName, extraValue and funnelType have setters, so the rebuilt model and toJson carry
     * their current values.
     */
    private long extraValue;
    private String downloadUrl;
    private String packageName;
    private String appName;
    private int versionCode;
    private String versionName;
    private String mimeType;
    private String openUrl;
    /**
     * Shared with the model, not copied, like downloadSettings, clickTrackUrl, extraJson and
     * paramsJson. Host edits to them show up here and in toJson.
     */
    private JSONObject extra;
    private JSONObject downloadSettings;
    private List<String> clickTrackUrl;
    private int modelType;
    private int funnelType;
    private String clickButtonTag;
    private String refer;
    private boolean isEnableV3Event;
    private JSONObject extraJson;
    private JSONObject paramsJson;
    private int downloadScene;
    /** Not kept in the JSON form: any object the event config carried. */
    private Object extraEventObject;
    private int linkMode;
    private int downloadMode;
    private boolean isEnableBackDialog;
    private boolean enableNewActivity;

    /** The download engine's id of this ad's download (0 before it started). */
    private int downloadId;
    /**
     * Starts at 1, so a new record counts as running; a stored record missing the key loads as 0
     * (see fromJson).
     */
    private int mode = 1;
    /**
     * Set whenever a constructor runs, the private one too; fromJson then replaces it with the
     * stored time, or 0.
     */
    private long createTime = System.currentTimeMillis();
    private long startTime;
    private long endTime;
    private long pauseTime;
    private long resumeTime;
    private long clickTime;
    private long effectiveTime;
    private long duration;
    private long openTime;
    private String openTag;
    private int progress;
    private int status;
    private String title;
    private int downloadSource;
    private int clickCount;
    private int showCount;
    private int failCount;
    private int failedResumeCount;
    private int lastFailedErrorCode;
    private String lastFailedErrorMsg;
    private String spaceStatus;
    private boolean appInstalled;
    private boolean autoOpen;
    private boolean patchApply;
    private boolean pending;
    private boolean preload;
    private boolean cached;
    private boolean ready;
    private boolean hidden;
    private boolean pausedByUser;
    private boolean movedToForeground;
    private boolean returnedToForeground;
    private boolean hasCleanedSpace;
    private boolean needCleanSpace;
    private boolean cleanSpaceHandled;
    private boolean sizeDialogShown;
    private boolean progressDialogShown;

    /**
     * Only for fromJson. Field initialisers still run, so mode and createTime start as in a new
     * record until overwritten.
     */
    private DownloadAdInfo() {
    }

    /**
     * downloadId stays 0 until setDownloadId gives the engine's id.
     */
    public DownloadAdInfo(DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller) {
        this(model, eventConfig, controller, 0);
    }

    public DownloadAdInfo(DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller,
            int downloadId) {
        this.downloadId = downloadId;
        // model must not be null. Its values are read once here, so later changes to the host's
        // model reach this record only through its own setters.
        adId = model.getId();
        isAd = model.isAd();
        logExtra = model.getLogExtra();
        extraValue = model.getExtraValue();
        downloadUrl = model.getDownloadUrl();
        packageName = model.getPackageName();
        appName = model.getName();
        versionCode = model.getVersionCode();
        versionName = model.getVersionName();
        mimeType = model.getMimeType();
        // Only the open URL of the deep link is kept; it is null without a deep link.
        openUrl = model.getDeepLink() != null ? model.getDeepLink().getOpenUrl() : null;
        extra = model.getExtra();
        downloadSettings = model.getDownloadSettings();
        clickTrackUrl = model.getClickTrackUrl();
        modelType = model.getModelType();
        funnelType = model.getFunnelType();
        // A null config leaves the tags null, V3 off and scene 0; a null controller below leaves
        // both modes 0 and its switches off.
        if (eventConfig != null) {
            clickButtonTag = eventConfig.getClickButtonTag();
            refer = eventConfig.getRefer();
            isEnableV3Event = eventConfig.isEnableV3Event();
            extraJson = eventConfig.getExtraJson();
            paramsJson = eventConfig.getParamsJson();
            downloadScene = eventConfig.getDownloadScene();
            extraEventObject = eventConfig.getExtraEventObject();
        }
        if (controller != null) {
            linkMode = controller.getLinkMode();
            downloadMode = controller.getDownloadMode();
            isEnableBackDialog = controller.isEnableBackDialog();
            enableNewActivity = controller.enableNewActivity();
        }
    }

    /** The model again, rebuilt from what the record keeps (after a restart the host's is gone). */
    @Override
    public DownloadModel getDownloadModel() {
        // A new model on each call. What the record does not keep comes back at the builder's
        // defaults: no file name, path, md5, headers or quick app, with notification, auto install
        // and pause on. The deep link is never null.
        return new AdDownloadModel.Builder().setId(adId).setIsAd(isAd).setLogExtra(logExtra).setExtraValue(extraValue)
                .setDownloadUrl(downloadUrl).setPackageName(packageName).setName(appName).setVersionCode(versionCode)
                .setVersionName(versionName).setMimeType(mimeType).setDeepLink(new DeepLink(openUrl, null))
                .setExtra(extra).setDownloadSettings(downloadSettings).setClickTrackUrl(clickTrackUrl)
                .setModelType(modelType).setFunnelType(funnelType).build();
    }

    @Override
    public DownloadEventConfig getDownloadEventConfig() {
        // A new config each call. Labels come back null, click events are off, and
        // extraEventObject is null once the record was loaded from JSON.
        return new AdDownloadEventConfig.Builder().setClickButtonTag(clickButtonTag).setRefer(refer)
                .setIsEnableV3Event(isEnableV3Event).setExtraJson(extraJson).setParamsJson(paramsJson)
                .setDownloadScene(downloadScene).setExtraEventObject(extraEventObject).build();
    }

    @Override
    public DownloadController getDownloadController() {
        // A new controller each call; the compliance dialog, auto download on card show, AH and
        // download-manage switches read false.
        return new AdDownloadController.Builder().setLinkMode(linkMode).setDownloadMode(downloadMode)
                .setIsEnableBackDialog(isEnableBackDialog).setEnableNewActivity(enableNewActivity).build();
    }

    /**
     * The key the record is kept under, taken from model.getId(); a model with no id set gives 0.
     */
    @Override
    public long getAdId() {
        return adId;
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

    public void setExtraValue(long extraValue) {
        this.extraValue = extraValue;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getOpenUrl() {
        return openUrl;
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
    public int getModelType() {
        return modelType;
    }

    @Override
    public int getFunnelType() {
        return funnelType;
    }

    public void setFunnelType(int funnelType) {
        this.funnelType = funnelType;
    }

    @Override
    public String getClickButtonTag() {
        return clickButtonTag;
    }

    @Override
    public String getRefer() {
        return refer;
    }

    @Override
    public boolean isEnableV3Event() {
        return isEnableV3Event;
    }

    @Override
    public JSONObject getExtraJson() {
        return extraJson;
    }

    /** Nothing in this program gives a record download extras of its own. */
    @Override
    public JSONObject getDownloadExtraJson() {
        return null;
    }

    @Override
    public JSONObject getParamsJson() {
        return paramsJson;
    }

    @Override
    public int getDownloadScene() {
        return downloadScene;
    }

    @Override
    public Object getExtraEventObject() {
        return extraEventObject;
    }

    public int getLinkMode() {
        return linkMode;
    }

    @Override
    public int getDownloadMode() {
        return downloadMode;
    }

    public boolean isEnableBackDialog() {
        return isEnableBackDialog;
    }

    @Override
    public boolean enableNewActivity() {
        return enableNewActivity;
    }

    /** The download engine's id of this ad's download, 0 before it started. */
    @Override
    public int getPosition() {
        return downloadId;
    }

    /**
     * Stored by toJson, so the engine id outlives a restart; a loaded record without it reads 0,
     * as if never started.
     */
    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * The per-ad switches below are read by the library and set by nothing in this program, so
     * the settings that are checked beside them decide.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isDialogAllowed() {
        return true;
    }

    @Override
    public boolean isSilentInstallEnabled() {
        return true;
    }

    /** 1 while the download runs, 2 once it finished. */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public long getClickTime() {
        return clickTime;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public String getOpenTag() {
        return openTag;
    }

    public void setOpenTag(String openTag) {
        this.openTag = openTag;
    }

    /** 4 for a record the open-by-package path made (its install is then reported as type 4). */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getDownloadSource() {
        return downloadSource;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void incrementClickCount() {
        clickCount++;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void incrementFailCount() {
        failCount++;
    }

    public int getFailedResumeCount() {
        return failedResumeCount;
    }

    public void setFailedResumeCount(int failedResumeCount) {
        this.failedResumeCount = failedResumeCount;
    }

    public void setLastFailedErrorCode(int lastFailedErrorCode) {
        this.lastFailedErrorCode = lastFailedErrorCode;
    }

    public void setLastFailedErrorMsg(String lastFailedErrorMsg) {
        this.lastFailedErrorMsg = lastFailedErrorMsg;
    }

    public void setSpaceStatus(String spaceStatus) {
        this.spaceStatus = spaceStatus;
    }

    public boolean isAppInstalled() {
        return appInstalled;
    }

    public void setAppInstalled(boolean appInstalled) {
        this.appInstalled = appInstalled;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public boolean isPatchApply() {
        return patchApply;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isPreload() {
        return preload;
    }

    /** True while the library polls for the install, so the expiry check skips the record (not stored). */
    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPausedByUser(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    /** Whether the install guide brought the app to the foreground (so it was shown). */
    public boolean isMovedToForeground() {
        return movedToForeground;
    }

    public void setMovedToForeground(boolean movedToForeground) {
        this.movedToForeground = movedToForeground;
    }

    public void setReturnedToForeground(boolean returnedToForeground) {
        this.returnedToForeground = returnedToForeground;
    }

    public boolean hasCleanedSpace() {
        return hasCleanedSpace;
    }

    public void setHasCleanedSpace(boolean hasCleanedSpace) {
        this.hasCleanedSpace = hasCleanedSpace;
    }

    public void setNeedCleanSpace(boolean needCleanSpace) {
        this.needCleanSpace = needCleanSpace;
    }

    /** Whether a delayed start after a space clean went through. */
    public boolean isCleanSpaceHandled() {
        return cleanSpaceHandled;
    }

    public void setCleanSpaceHandled(boolean cleanSpaceHandled) {
        this.cleanSpaceHandled = cleanSpaceHandled;
    }

    public boolean isSizeDialogShown() {
        return sizeDialogShown;
    }

    public void setSizeDialogShown(boolean sizeDialogShown) {
        this.sizeDialogShown = sizeDialogShown;
    }

    public boolean isProgressDialogShown() {
        return progressDialogShown;
    }

    public void setProgressDialogShown(boolean progressDialogShown) {
        this.progressDialogShown = progressDialogShown;
    }

    /**
     * The stored form: every field under its own name, but the event config's extra object and
     * the polling flag (cached).
     */
    public JSONObject toJson() {
        // The keys are the stored format: renaming one makes records saved before load that value
        // as 0, false or null.
        JSONObject json = new JSONObject();
        try {
            json.put("complianceChecked", complianceChecked.get());
            json.put("complianceShown", complianceShown.get());
            json.put("finished", finished.get());
            json.put("userTriggered", userTriggered.get());
            json.put("adId", adId);
            json.put("isAd", isAd);
            // putOpt leaves a null value out, and fromJson's optString(key, null) reads a missing
            // key back as null rather than "".
            json.putOpt("logExtra", logExtra);
            json.put("extraValue", extraValue);
            json.putOpt("downloadUrl", downloadUrl);
            json.putOpt("packageName", packageName);
            json.putOpt("appName", appName);
            json.put("versionCode", versionCode);
            json.putOpt("versionName", versionName);
            json.putOpt("mimeType", mimeType);
            json.putOpt("openUrl", openUrl);
            json.putOpt("extra", extra);
            json.putOpt("downloadSettings", downloadSettings);
            // The list's entries are copied into a new array; a null list leaves the key out.
            json.putOpt("clickTrackUrl", clickTrackUrl == null ? null : new JSONArray(clickTrackUrl));
            json.put("modelType", modelType);
            json.put("funnelType", funnelType);
            json.putOpt("clickButtonTag", clickButtonTag);
            json.putOpt("refer", refer);
            json.put("isEnableV3Event", isEnableV3Event);
            json.putOpt("extraJson", extraJson);
            json.putOpt("paramsJson", paramsJson);
            json.put("downloadScene", downloadScene);
            json.put("linkMode", linkMode);
            json.put("downloadMode", downloadMode);
            json.put("isEnableBackDialog", isEnableBackDialog);
            json.put("enableNewActivity", enableNewActivity);
            json.put("downloadId", downloadId);
            json.put("mode", mode);
            json.put("createTime", createTime);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("pauseTime", pauseTime);
            json.put("resumeTime", resumeTime);
            json.put("clickTime", clickTime);
            json.put("effectiveTime", effectiveTime);
            json.put("duration", duration);
            json.put("openTime", openTime);
            json.putOpt("openTag", openTag);
            json.put("progress", progress);
            json.put("status", status);
            json.putOpt("title", title);
            json.put("downloadSource", downloadSource);
            json.put("clickCount", clickCount);
            json.put("showCount", showCount);
            json.put("failCount", failCount);
            json.put("failedResumeCount", failedResumeCount);
            json.put("lastFailedErrorCode", lastFailedErrorCode);
            json.putOpt("lastFailedErrorMsg", lastFailedErrorMsg);
            json.putOpt("spaceStatus", spaceStatus);
            json.put("appInstalled", appInstalled);
            json.put("autoOpen", autoOpen);
            json.put("patchApply", patchApply);
            json.put("pending", pending);
            json.put("preload", preload);
            json.put("ready", ready);
            json.put("hidden", hidden);
            json.put("pausedByUser", pausedByUser);
            json.put("movedToForeground", movedToForeground);
            json.put("returnedToForeground", returnedToForeground);
            json.put("hasCleanedSpace", hasCleanedSpace);
            json.put("needCleanSpace", needCleanSpace);
            json.put("cleanSpaceHandled", cleanSpaceHandled);
            json.put("sizeDialogShown", sizeDialogShown);
            json.put("progressDialogShown", progressDialogShown);
        } catch (Exception e) {
            // If a put throws, the fields written so far are still returned.
            e.printStackTrace();
        }
        return json;
    }

    /** The record toJson stored, or null for null. */
    public static DownloadAdInfo fromJson(JSONObject json) {
        // A null input gives null, so callers must handle a missing record.
        if (json == null) {
            return null;
        }
        DownloadAdInfo info = new DownloadAdInfo();
        // Missing flags and numbers read as false or 0.
        info.complianceChecked.set(json.optBoolean("complianceChecked"));
        info.complianceShown.set(json.optBoolean("complianceShown"));
        info.finished.set(json.optBoolean("finished"));
        info.userTriggered.set(json.optBoolean("userTriggered"));
        info.adId = json.optLong("adId");
        info.isAd = json.optBoolean("isAd");
        info.logExtra = json.optString("logExtra", null);
        info.extraValue = json.optLong("extraValue");
        info.downloadUrl = json.optString("downloadUrl", null);
        info.packageName = json.optString("packageName", null);
        info.appName = json.optString("appName", null);
        info.versionCode = json.optInt("versionCode");
        info.versionName = json.optString("versionName", null);
        info.mimeType = json.optString("mimeType", null);
        info.openUrl = json.optString("openUrl", null);
        // optJSONObject gives null for a missing key or one that holds no object.
        info.extra = json.optJSONObject("extra");
        info.downloadSettings = json.optJSONObject("downloadSettings");
        JSONArray urls = json.optJSONArray("clickTrackUrl");
        // A missing array leaves the list null; a stored empty one gives an empty list.
        if (urls != null) {
            info.clickTrackUrl = new ArrayList<>();
            // Entries are read with optString, so a non-string entry comes back in its string
            // form.
            for (int i = 0; i < urls.length(); i++) {
                info.clickTrackUrl.add(urls.optString(i));
            }
        }
        info.modelType = json.optInt("modelType");
        info.funnelType = json.optInt("funnelType");
        info.clickButtonTag = json.optString("clickButtonTag", null);
        info.refer = json.optString("refer", null);
        info.isEnableV3Event = json.optBoolean("isEnableV3Event");
        info.extraJson = json.optJSONObject("extraJson");
        info.paramsJson = json.optJSONObject("paramsJson");
        info.downloadScene = json.optInt("downloadScene");
        info.linkMode = json.optInt("linkMode");
        info.downloadMode = json.optInt("downloadMode");
        info.isEnableBackDialog = json.optBoolean("isEnableBackDialog");
        info.enableNewActivity = json.optBoolean("enableNewActivity");
        info.downloadId = json.optInt("downloadId");
        // Unlike a new record, a stored one without "mode" loads as 0, neither running (1) nor
        // finished (2); createTime likewise falls to 0.
        info.mode = json.optInt("mode");
        info.createTime = json.optLong("createTime");
        info.startTime = json.optLong("startTime");
        info.endTime = json.optLong("endTime");
        info.pauseTime = json.optLong("pauseTime");
        info.resumeTime = json.optLong("resumeTime");
        info.clickTime = json.optLong("clickTime");
        info.effectiveTime = json.optLong("effectiveTime");
        info.duration = json.optLong("duration");
        info.openTime = json.optLong("openTime");
        info.openTag = json.optString("openTag", null);
        info.progress = json.optInt("progress");
        info.status = json.optInt("status");
        info.title = json.optString("title", null);
        info.downloadSource = json.optInt("downloadSource");
        info.clickCount = json.optInt("clickCount");
        info.showCount = json.optInt("showCount");
        info.failCount = json.optInt("failCount");
        info.failedResumeCount = json.optInt("failedResumeCount");
        info.lastFailedErrorCode = json.optInt("lastFailedErrorCode");
        info.lastFailedErrorMsg = json.optString("lastFailedErrorMsg", null);
        info.spaceStatus = json.optString("spaceStatus", null);
        info.appInstalled = json.optBoolean("appInstalled");
        info.autoOpen = json.optBoolean("autoOpen");
        info.patchApply = json.optBoolean("patchApply");
        info.pending = json.optBoolean("pending");
        info.preload = json.optBoolean("preload");
        info.ready = json.optBoolean("ready");
        info.hidden = json.optBoolean("hidden");
        info.pausedByUser = json.optBoolean("pausedByUser");
        info.movedToForeground = json.optBoolean("movedToForeground");
        info.returnedToForeground = json.optBoolean("returnedToForeground");
        info.hasCleanedSpace = json.optBoolean("hasCleanedSpace");
        info.needCleanSpace = json.optBoolean("needCleanSpace");
        info.cleanSpaceHandled = json.optBoolean("cleanSpaceHandled");
        info.sizeDialogShown = json.optBoolean("sizeDialogShown");
        info.progressDialogShown = json.optBoolean("progressDialogShown");
        // cached is not read back and stays false; extraEventObject stays null.
        return info;
    }
}
