package com.ss.android.download.api.download;

/**
 * Stands where no controller was given: modes 0 and every switch off. The library replaces it
 * with its defaults where it starts a download.
 */
public class EmptyDownloadController implements DownloadController {
    @Override
    public int getLinkMode() {
        // Always 0, so this controller never takes the mode 2 or mode 4 branches.
        return 0;
    }

    /**
     * Setters drop their value, so the getters keep returning the defaults.
     */
    @Override
    public void setLinkMode(int linkMode) {
    }

    @Override
    public int getDownloadMode() {
        return 0;
    }

    @Override
    public void setDownloadMode(int downloadMode) {
    }

    @Override
    public boolean isEnableBackDialog() {
        return false;
    }

    @Override
    public boolean enableShowComplianceDialog() {
        return false;
    }

    @Override
    public boolean isAutoDownloadOnCardShow() {
        return false;
    }

    @Override
    public boolean enableNewActivity() {
        return false;
    }

    @Override
    public void setEnableNewActivity(boolean enableNewActivity) {
    }

    @Override
    public boolean enableAH() {
        return false;
    }

    @Override
    public boolean isAddToDownloadManage() {
        return false;
    }
}
