package com.ss.android.download.api.config;

/**
 * The host's button hook, asked to show the compliance dialog before an ad download.
 */
public interface IDownloadButtonClickListener {
    /**
     * show tells whether the compliance dialog should be shown now.
     */
    void handleComplianceDialog(boolean show);
}
