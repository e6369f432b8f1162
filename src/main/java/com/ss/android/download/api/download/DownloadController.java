package com.ss.android.download.api.download;

/**
 * How a download behaves: its link and download modes and the switches of its flow.
 */
public interface DownloadController {
    /**
     * Link and download modes are plain ints. EmptyDownloadController gives 0 for both.
     */
    int getLinkMode();

    void setLinkMode(int linkMode);

    /** The flow branches on 2 (funnel type 2, open by URI) and 4 (a first click only marks it pending). */
    int getDownloadMode();

    void setDownloadMode(int downloadMode);

    boolean isEnableBackDialog();

    boolean enableShowComplianceDialog();

    boolean isAutoDownloadOnCardShow();

    boolean enableNewActivity();

    void setEnableNewActivity(boolean enableNewActivity);

    boolean enableAH();

    boolean isAddToDownloadManage();
}
