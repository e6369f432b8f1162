package com.ss.android.socialbase.downloader.constants;

/**
 * Classifies the status codes that the engine stores in DownloadInfo and hands to listeners:
 * 0 not started, 1 prepare, 2 start, 3 head read, 4 progress, 5 retry, 6 start (stored as 2),
 * 7 retry delay, 8 waiting for an async handler, 11 complete handlers running; -1 failed,
 * -2 paused, -3 succeeded, -4 cancelled, -5 interrupted (resumable after a restart), -6 succeeded
 * (stored as -3), -7 failed and dropped.
 */
public class DownloadStatus {

    /** 1 to 8: from prepare until the transfer ends; 11 counts apart. */
    public static boolean isDownloading(int status) {
        // 0, 11 and every negative status are not downloading.
        return status > 0 && status < 11;
    }

    public static boolean isFailedStatus(int status) {
        // -7 counts as failed like -1, though its download is dropped.
        return status == -1 || status == -7;
    }

    /** Succeeded, failed or cancelled: nothing more happens without a restart. */
    public static boolean isDownloadOver(int status) {
        return status == -3 || status == -6 || status == -4 || isFailedStatus(status);
    }

    /** Started, and neither succeeded nor cancelled, so its data is partial. */
    public static boolean isUnCompletedStatus(int status) {
        // Everything but 0, -3 and -4 counts, the negative -1, -2 and -5 included.
        return status != 0 && status != -3 && status != -4;
    }

    /** The milestones reported to the monitors: start, pause and the end of a download. */
    public static boolean isMonitorStatus(int status) {
        return status == 2 || status == 6 || status == -2 || isDownloadOver(status);
    }

    /** The transfer stops here, so the time spent receiving is settled. */
    public static boolean isRealTimeUploadStatus(int status) {
        // Every negative status, plus 11 once complete handlers start running.
        return status < 0 || status == 11;
    }

    /** The download ends here, so its whole duration is settled. */
    public static boolean isTimeUploadStatus(int status) {
        return isDownloadOver(status);
    }
}
