package com.ss.android.socialbase.downloader.constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DownloadStatusTest {

    /** One letter per helper for each status the engine writes, in the order of the header below. */
    @Test
    public void helpersClassifyEachStatus() {
        //   status: downloading, over, failed, uncompleted, monitor, real-time upload, time upload
        String[] table = {
                "0  .......", "1  D..U...", "2  D..UM..", "3  D..U...", "4  D..U...", "5  D..U...",
                "6  D..UM..", "7  D..U...", "8  D..U...", "11 ...U.R.",
                "-1 .OFUMRT", "-2 ...UMR.", "-3 .O..MRT", "-4 .O..MRT", "-5 ...U.R.", "-6 .O.UMRT",
                "-7 .OFUMRT"};
        for (String row : table) {
            // Columns 0 to 2 hold the status, padded so that two-digit and negative values fit.
            // The letters start at index 3.
            int status = Integer.parseInt(row.substring(0, 3).trim());
            String got = "" + (DownloadStatus.isDownloading(status) ? 'D' : '.')
                    + (DownloadStatus.isDownloadOver(status) ? 'O' : '.')
                    + (DownloadStatus.isFailedStatus(status) ? 'F' : '.')
                    + (DownloadStatus.isUnCompletedStatus(status) ? 'U' : '.')
                    + (DownloadStatus.isMonitorStatus(status) ? 'M' : '.')
                    + (DownloadStatus.isRealTimeUploadStatus(status) ? 'R' : '.')
                    + (DownloadStatus.isTimeUploadStatus(status) ? 'T' : '.');
            // The whole row is the failure message, so a mismatch names the status whose letters
            // differ.
            assertEquals(row, row.substring(3), got);
        }
    }
}
