/*
 * Samples received-byte counters once per second and feeds the deltas into NetworkQualityMonitor.
 * Callers bracket their network activity with start and stop, which are reference counted. The
 * first start begins a self-rescheduling handler loop on the RepeatingTaskHandler looper, and the
 * last stop cancels it after a final sample. Each sample reads the Wi-Fi or mobile counter,
 * depending on the current connection, and needs a previous reading (lastRxBytes) before it can
 * produce a delta.
 */
package com.ss.android.socialbase.downloader.network;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.logger.DownloadLogger;
import com.ss.android.socialbase.downloader.task.RepeatingTaskHandler;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class TrafficMonitor {

    /**
     * Holds the result of DownloadUtils.isWifiConnected: true on Wi-Fi.
     */
    public static volatile boolean isWifiNetwork;
    private static final String TAG = TrafficMonitor.class.getSimpleName();
    private final NetworkQualityMonitor speedRecorder;
    /**
     * Uptime of the previous recorded sample; the next sample's interval is measured from it.
     */
    private long lastSampleTime;

    private static short[] encodedChars={3619, 3620, 3633, 3618, 3620, 3587, 3633, 3645, 3616, 3644, 3641, 3646, 3639, 3690, 3696, 3645, 3587, 3633, 3645, 3616, 3644, 3641, 3646, 3639, 3603, 3647, 3621, 3646, 3620, 3637, 3618, 3696, 3693, 3696, 2220, 2219, 2224, 2223, 2188, 2238, 2226, 2223, 2227, 2230, 2225, 2232, 2277, 2303, 2226, 2188, 2238, 2226, 2223, 2227, 2230, 2225, 2232, 2204, 2224, 2218, 2225, 2219, 2234, 2221, 2303, 2274, 2303};
    /**
     * Rebuilds a log message by XOR-ing the codes in encodedChars from start (inclusive) to end
     * (exclusive) with secret.
     */
    private static String decode(int start,int end,int secret) {
        char[] charArray = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            charArray[i] = (char) (encodedChars[start+i] ^ secret);
        }
        return new String(charArray);
    }



    private TrafficMonitor() {
        speedRecorder = NetworkQualityMonitor.getInstance();
        activeCount = new AtomicInteger();
        sampleHandler = new SampleHandler(RepeatingTaskHandler.getLooper());
    }

    /**
     * Only the caller that raises the count from 0 starts the sampling loop; later callers just
     * increment the count.
     */
    public void start() {
        try {
            DownloadLogger.log(TAG, decode(0,34,3664) + activeCount);
            if (activeCount.getAndIncrement() == 0) {
                sampleHandler.scheduleSample();
                lastSampleTime = SystemClock.uptimeMillis();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Only the caller that brings the count back to 0 stops the loop. Unbalanced extra stops drive
     * the count negative, and then a later start no longer sees 0.
     */
    public void stop() {
        try {
            DownloadLogger.log(TAG, decode(34,67,2271) + activeCount);
            if (activeCount.decrementAndGet() == 0) {
                sampleHandler.cancelSample();
                resetSample();
            }
        } catch (Throwable ignored) {}
    }
    /**
     * Records the last partial interval before resetting lastRxBytes, so the next start's first
     * sample only sets a baseline instead of measuring the idle gap.
     */
    protected void resetSample() {
        sampleTraffic();
        lastRxBytes = -1;
    }


    /**
     * Lazily created with double-checked locking; the volatile field makes the constructed
     * instance visible to other threads.
     */
    private static volatile TrafficMonitor instance = null;
    public static TrafficMonitor getInstance() {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * The value -1 means there is no baseline yet, so the next sample stores the counter without
     * recording a delta.
     */
    private static long lastRxBytes = -1L;
    private final AtomicInteger activeCount;
    private final SampleHandler sampleHandler;

    /**
     * Refreshes the network type on every sample, so a switch between Wi-Fi and mobile changes
     * which counter is read.
     */
    protected void sampleTraffic() {
        try {
            refreshNetworkType();
            // When isWifiNetwork is true this reads total minus mobile bytes, otherwise the
            // mobile counter.
            long currentTotal = isWifiNetwork ? getWifiRxBytes() : TrafficStats.getMobileRxBytes();
            long delta = currentTotal - lastRxBytes;
            // Worked case: a baseline of 1000000 and a reading of 1250000 taken 1000 ms after the
            // previous sample gives recordSample(250000, 1000).
            if (lastRxBytes >= 0) {
                synchronized (this) {
                    long nowTime = SystemClock.uptimeMillis();
                    long interval = nowTime - lastSampleTime;
                    speedRecorder.recordSample(delta, interval);
                    lastSampleTime = nowTime;
                }
            }
            // The baseline is updated on every successful read, including the first one, which
            // records nothing.
            lastRxBytes = currentTotal;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void refreshNetworkType() {
        isWifiNetwork = DownloadUtils.isWifiConnected(DownloadConfig.getAppContext());
    }

    /**
     * Wi-Fi bytes are estimated as the total received bytes minus the mobile received bytes.
     */
    public static long getWifiRxBytes() {
        return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
    }

    /**
     * Runs sampleTraffic on the RepeatingTaskHandler looper, then posts the next SAMPLE_MSG one
     * second later. The loop continues until cancelSample removes the pending message.
     */
    private class SampleHandler extends Handler {

        private static final int SAMPLE_MSG = 0x01;

        public SampleHandler(Looper looper) {
            super(looper);
        }

        public void cancelSample() {
            removeMessages(SAMPLE_MSG);
        }

        public void scheduleSample() {
            // The first sample runs as soon as the looper reaches it rather than after a
            // one-second delay.
            sendEmptyMessage(SAMPLE_MSG);
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAMPLE_MSG: {
                    sampleTraffic();
                    sendEmptyMessageDelayed(SAMPLE_MSG, 1000);
                    break;
                }
            }
        }
    }





}
