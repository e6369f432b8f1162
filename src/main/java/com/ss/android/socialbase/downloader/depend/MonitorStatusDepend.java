package com.ss.android.socialbase.downloader.depend;

/** A monitor depend that names further statuses to report. */
public interface MonitorStatusDepend extends DownloadStatusHandler {
    /**
     * Statuses reported on top of the DownloadStatus.isMonitorStatus milestones.
     */
    int[] getMonitorStatuses();
}
