/*
 * Schedules and runs download retries through the Android JobScheduler, using the download id as
 * the job id. scheduleJob cancels any pending job for the download, chooses a delay, an optional
 * deadline and a network type, and schedules this service; when the job runs, onStartJob passes
 * the id to RetryScheduler.retryTask. onCreate stores the service as the app context, so
 * DownloadConfig has a context when a job starts the service. Downloads marked
 * isPauseReserveOnWifi report to the ReserveWifiStatusListener before and after scheduling.
 */
package com.ss.android.socialbase.appdownloader;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.ReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

@TargetApi(21)
public class RetryJobSchedulerService extends JobService {
    /**
     * Holds the system service name and the log tags and messages, decoded at 0–12, 12–33, 33–56,
     * 56–77 and 77–94.
     */
    private static short[] encoded = {5865, 5868, 5857, 5872, 5856, 5867, 5862, 5863, 5878, 5871, 5862, 5873, 3909, 3954,
            3939, 3941, 3950, 3908, 3956, 3967, 3954, 3955, 3938, 3963, 3954, 3941, 3908, 3954, 3941, 3937, 3966, 3956,
            3954, 5581, 5597, 5590, 5595, 5594, 5579, 5586, 5595, 5534, 5595, 5580, 5580, 5534, 5595, 5580, 5580, 5629,
            5585, 5594, 5595, 5534, 5507, 5534, -29403, -29422, -29437, -29435, -29426, -29404, -29420, -29409, -29422,
            -29421, -29438, -29413, -29422, -29435, -29404, -29422, -29435, -29439, -29410, -29420, -29422, -31588,
            -31587, -31584, -31609, -31598, -31615, -31609, -31559, -31588, -31599, -31521, -31533, -31590, -31593,
            -31533, -31538, -31533};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The parent's return value is used unless the setting is on, in which case
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        int ret = super.onStartCommand(intent, flags, startId);
        boolean schedulingJob = DownloadConfig.isSettingEnabled();
            if(schedulingJob) return START_NOT_STICKY;
        return ret;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if(params != null)  {
            int jobId = params.getJobId();
            DownloadLogger.info(decode(56, 77, -29321), decode(77, 94, -31501) + jobId);
            // The job id is the download id set in scheduleJob, so retryTask receives that
            // download's id.
            RetryScheduler.getInstance().retryTask(jobId);
        }
        // Returning false tells JobScheduler the job is finished once this method returns.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadConfig.setAppContext(this);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not rescheduled by the system.
        return false;
    }

    static void scheduleJob(DownloadInfo downloadInfo, long delayMills, boolean needBackoffDelay, int retryCount) {
        // A null download or a non-positive delay schedules nothing, even for retryCount 0, where
        // the delay would have been replaced by 1000 ms.
        if(downloadInfo == null || delayMills <= 0) return;
        Context context = DownloadConfig.getAppContext();
        if(context == null) return;
        if(downloadInfo.isPauseReserveOnWifi()) {
            ReserveWifiStatusListener listener = Downloader.getInstance(DownloadConfig.getAppContext()).getReserveWifiStatusListener();
            if(listener != null) {
                // The listener receives the arguments 2 and 3 before scheduling is tried.
                listener.onStatusChanged(downloadInfo, 2, 3);
            }
        }
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(decode(0, 12, 5763));
            if (jobScheduler == null)
                return;
            try {
                // Cancelling the job with this download's id first leaves at most one pending
                // retry job per download; a failed cancel is printed and scheduling goes on.
                jobScheduler.cancel(downloadInfo.getId());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            long retryDeadline;
            // Example: retryCount 0 gives a 1000 ms minimum latency and no deadline; retryCount 2
            // with backoff, or any non-zero count without backoff, keeps delayMills, so 5000 gives
            // a 65000 ms deadline; other counts with backoff fall back to 1000 ms with no
            // deadline.
            if (retryCount == 0) {
                delayMills = 1000;
                retryDeadline = 0;
            } else if(!needBackoffDelay || retryCount == 2) {
                retryDeadline = delayMills + 60000;
            } else {
                delayMills = 1000;
                retryDeadline = 0;
            }
            JobInfo.Builder builder = new JobInfo.Builder(downloadInfo.getId(), new ComponentName(context.getPackageName(), RetryJobSchedulerService.class.getName()));
            // With backoff the job waits for an unmetered network, otherwise any connection will
            // do; charging and idle are not required.
            builder.setMinimumLatency(delayMills).setRequiredNetworkType(needBackoffDelay ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY).setRequiresCharging(false).setRequiresDeviceIdle(false);
            // A zero deadline means none is set, so the job may wait indefinitely for its network
            // condition.
            if(retryDeadline > 0) {
                builder.setOverrideDeadline(retryDeadline);
            }
            // schedule gives a positive result on success; only then is the listener told 3 and 3,
            // and a non-positive result is logged as an error along with its value.
            int result = jobScheduler.schedule(builder.build());
            if(result > 0 && downloadInfo.isPauseReserveOnWifi()) {
                ReserveWifiStatusListener listener = Downloader.getInstance(DownloadConfig.getAppContext()).getReserveWifiStatusListener();
                if(listener != null) {
                    listener.onStatusChanged(downloadInfo, 3, 3);
                }
            }
            if(result <= 0) {
                DownloadLogger.error(decode(12, 33, 3863), decode(33, 56, 5566) + result);
            }
        } catch (Throwable e) {
            // Any failure, including a failed cast of the system service, is printed and the retry
            // is not scheduled.
            e.printStackTrace();
        }
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String decode(int start, int end, int key) {
        // Decodes end minus start characters, each table entry XORed with the key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
