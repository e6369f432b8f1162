/*
 * Groups one download's model, event config and controller under a download id and presents them
 * as an ad data source. Most getters forward to whichever of the three parts holds the value, and
 * a few answer with fixed constants instead. The forwarding getters use the parts directly, so
 * they need a bundle whose parts are set. isInvalid checks that the parts are present, and
 * isValidAd also checks that an ad uses the ad-specific subtypes.
 */
package com.ss.android.downloadlib.addownload.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdDataSource;

import java.util.List;

import org.json.JSONObject;

public class AdDownloadBundle implements AdDataSource {
    public long id;
    public DownloadModel model;
    public DownloadEventConfig eventConfig;
    public DownloadController controller;

    /**
     * Starts false, so an invalid bundle is never valid. For an ad, all three parts must be the ad
     * subtypes and the log extra must be non-empty. For a non-ad, only the model's type is
     * checked.
     */
    public boolean isValidAd() {
        boolean isValid = false;
        if (!isInvalid()) {
            if (model.isAd()) {
                isValid = model instanceof AdDownloadModel && !TextUtils.isEmpty(model.getLogExtra())
                        && eventConfig instanceof AdDownloadEventConfig && controller instanceof AdDownloadController;
            } else {
                isValid = model instanceof AdDownloadModel;
            }
        }
        return isValid;
    }

    @Override
    public int getFunnelType() {
        // Download mode 2 forces funnel type 2 whatever the model says. For example, mode 2 with a
        // model funnel of 1 returns 2, while mode 0 with the same model returns 1.
        return controller.getDownloadMode() != 2 ? model.getFunnelType() : 2;
    }

    @Override
    public int getDownloadMode() {
        return controller.getDownloadMode();
    }

    @Override
    public int getModelType() {
        return model.getModelType();
    }

    /** As for the kept record: nothing gives a bundle download extras of its own. */
    @Override
    public JSONObject getDownloadExtraJson() {
        return null;
    }

    /** As for the kept record, the per-ad switches are set by nothing: the settings beside them decide. */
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

    /**
     * Because && binds tighter than ||, the last test applies only to ads. An id of 0 or any
     * missing part is always invalid, a negative id is invalid for an ad, and a non-ad may carry a
     * negative id.
     */
    public boolean isInvalid() {
        return id == 0 || model == null || eventConfig == null || controller == null || model.isAd() && id <= 0;
    }

    public AdDownloadBundle(long downloadId, @NonNull DownloadModel model, @NonNull DownloadEventConfig eventConfig, @NonNull DownloadController controller) {
        this.id = downloadId;
        this.model = model;
        this.eventConfig = eventConfig;
        this.controller = controller;
    }

    /**
     * Leaves id at 0 and every part null, so isInvalid stays true until the fields are assigned
     * directly, as AdDownloadCache.getBundle does.
     */
    public AdDownloadBundle() {
    }

    @Override
    public JSONObject getParamsJson() {
        return eventConfig.getParamsJson();
    }

    @Override
    public String getOpenUrl() {
        // Null when the model has no deep link.
        return model.getDeepLink() != null ? model.getDeepLink().getOpenUrl() : null;
    }

    @Override
    public JSONObject getExtra() {
        return model.getExtra();
    }

    @Override
    public int getDownloadScene() {
        return eventConfig.getDownloadScene();
    }

    @Override
    public String getClickButtonTag() {
        return eventConfig.getClickButtonTag();
    }

    @Override
    public JSONObject getDownloadSettings() {
        return model.getDownloadSettings();
    }

    @Override
    public List<String> getClickTrackUrl() {
        return model.getClickTrackUrl();
    }

    @Override
    public int getPosition() {
        // Always 0, since the bundle has no position of its own.
        return 0;
    }

    @Override
    public boolean isEnableV3Event() {
        return eventConfig.isEnableV3Event();
    }

    @Override
    public String getLogExtra() {
        return model.getLogExtra();
    }

    @Override
    public String getDownloadUrl() {
        return model.getDownloadUrl();
    }

    @Override
    public JSONObject getExtraJson() {
        return eventConfig.getExtraJson();
    }

    @Override
    public String getRefer() {
        return eventConfig.getRefer();
    }

    @Override
    public DownloadEventConfig getDownloadEventConfig() {
        return eventConfig;
    }

    @Override
    public Object getExtraEventObject() {
        return eventConfig.getExtraEventObject();
    }

    @Override
    public boolean enableNewActivity() {
        return controller.enableNewActivity();
    }

    @Override
    public boolean isAd() {
        return model.isAd();
    }

    @Override
    public long getExtraValue() {
        return model.getExtraValue();
    }

    @Override
    public DownloadModel getDownloadModel() {
        return model;
    }

    @Override
    public String getPackageName() {
        return model.getPackageName();
    }

    @Override
    public long getAdId() {
        // The model's id, which is also the key that AdDownloadCache.putModel stores the model
        // under.
        return model.getId();
    }

    @Override
    public DownloadController getDownloadController() {
        return controller;
    }

}
