package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadController;

/**
 * The library's DownloadController, built with its Builder. Unset, its link and download modes
 * are 0 and every switch is off.
 */
public class AdDownloadController implements DownloadController {
    /**
     * Both modes are passed on as set, with no range check.
     */
    private int linkMode;
    private int downloadMode;
    private boolean isEnableBackDialog;
    private boolean isEnableMultipleDownload;
    private boolean shouldUseNewWebView;
    private boolean enableShowComplianceDialog;
    private boolean isAutoDownloadOnCardShow;
    private boolean enableNewActivity;
    private boolean enableAH;
    private boolean isAddToDownloadManage;

    @Override
    public int getLinkMode() {
        return linkMode;
    }

    /**
     * Settable after build, unlike the switches, so a controller shared by several downloads
     * changes for all of them.
     */
    @Override
    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    @Override
    public int getDownloadMode() {
        return downloadMode;
    }

    @Override
    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    /**
     * DownloadAdInfo keeps only this switch, enableNewActivity and the two modes. The other
     * switches read false on a controller it rebuilds.
     */
    @Override
    public boolean isEnableBackDialog() {
        return isEnableBackDialog;
    }

    @Override
    public boolean enableShowComplianceDialog() {
        return enableShowComplianceDialog;
    }

    @Override
    public boolean isAutoDownloadOnCardShow() {
        return isAutoDownloadOnCardShow;
    }

    @Override
    public boolean enableNewActivity() {
        return enableNewActivity;
    }

    @Override
    public void setEnableNewActivity(boolean enableNewActivity) {
        this.enableNewActivity = enableNewActivity;
    }

    @Override
    public boolean enableAH() {
        return enableAH;
    }

    @Override
    public boolean isAddToDownloadManage() {
        return isAddToDownloadManage;
    }

    public static class Builder {
        /**
         * Every setter writes straight into this one controller.
         */
        private final AdDownloadController controller = new AdDownloadController();

        public Builder setLinkMode(int linkMode) {
            controller.linkMode = linkMode;
            return this;
        }

        public Builder setDownloadMode(int downloadMode) {
            controller.downloadMode = downloadMode;
            return this;
        }

        public Builder setIsEnableBackDialog(boolean isEnableBackDialog) {
            controller.isEnableBackDialog = isEnableBackDialog;
            return this;
        }

        public Builder setIsEnableMultipleDownload(boolean isEnableMultipleDownload) {
            controller.isEnableMultipleDownload = isEnableMultipleDownload;
            return this;
        }

        public Builder setShouldUseNewWebView(boolean shouldUseNewWebView) {
            controller.shouldUseNewWebView = shouldUseNewWebView;
            return this;
        }

        public Builder setEnableShowComplianceDialog(boolean enableShowComplianceDialog) {
            controller.enableShowComplianceDialog = enableShowComplianceDialog;
            return this;
        }

        public Builder setIsAutoDownloadOnCardShow(boolean isAutoDownloadOnCardShow) {
            controller.isAutoDownloadOnCardShow = isAutoDownloadOnCardShow;
            return this;
        }

        public Builder setEnableNewActivity(boolean enableNewActivity) {
            controller.enableNewActivity = enableNewActivity;
            return this;
        }

        public Builder setEnableAH(boolean enableAH) {
            controller.enableAH = enableAH;
            return this;
        }

        public Builder setIsAddToDownloadManage(boolean isAddToDownloadManage) {
            controller.isAddToDownloadManage = isAddToDownloadManage;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after build still change it;
         * take a new Builder per controller.
         */
        public AdDownloadController build() {
            return controller;
        }
    }
}
