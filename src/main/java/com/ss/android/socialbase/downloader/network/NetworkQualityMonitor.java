/*
 * Turns throughput samples into a smoothed network-quality level and tells listeners when the
 * level changes. recordSample feeds each sample into a moving average and classifies the average
 * into four bands. A change is only committed after the new level has persisted over several
 * samples and the average has clearly crossed the current band's limits, which gives the level
 * hysteresis. The sampling, switching state and quality reads are serialized by the instance
 * monitor.
 */
package com.ss.android.socialbase.downloader.network;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkQualityMonitor {
    private static class NetworkQualityHolder {

        public static final NetworkQualityMonitor instance = new NetworkQualityMonitor();
    }

    public static NetworkQualityMonitor getInstance() {
        return NetworkQualityHolder.instance;
    }


    public interface QualityListener {
        void onQualityChanged(NetworkQuality level);
    }
    private final MovingAverage bandwidthEstimator;
    private final AtomicReference<NetworkQuality> currentQuality;
    private static final String TAG = NetworkQualityMonitor.class.getSimpleName();

    private final ArrayList<QualityListener> listeners = new ArrayList<>();
    /**
     * Counts samples seen while a switch is pending; it is compared against 5 before a switch is
     * considered.
     */
    private int consecutiveCount;
    /**
     * The level a pending switch would move to; it is only meaningful while isSwitching is true.
     */
    private AtomicReference<NetworkQuality> pendingQuality;
    /**
     * True from the first sample whose level differs from currentQuality until the switch is
     * committed or abandoned.
     */
    private volatile boolean isSwitching;

    private NetworkQualityMonitor() {
        isSwitching = false;
        bandwidthEstimator = new MovingAverage(0.05);
        currentQuality = new AtomicReference<>(NetworkQuality.UNKNOWN);
    }


    public synchronized void recordSample(long rxDelta, long durationMillis) {
        // The value is bytes per millisecond times 8. For example, 250000 bytes over 1000 ms gives
        // 2000, which classify places in EXCELLENT.
        double mbps = rxDelta * 1.0 / durationMillis * 8.0;
        // Samples below 3 are dropped along with zero-length intervals. Dividing by a zero
        // duration gives infinity or NaN, so the duration check keeps that value out of the
        // average.
        if (durationMillis == 0 || mbps < 3) {
            return;
        }
        try {
            // 平滑处理
            bandwidthEstimator.addMeasurement(mbps);
            NetworkQuality newQuality = getQuality();

            if (isSwitching) {
                consecutiveCount++;
                // If the level drifts away from the pending target, the pending switch is
                // abandoned and counting starts over at 1.
                if (newQuality != pendingQuality.get()) {
                    isSwitching = false;
                    consecutiveCount = 1;
                }


                // After five counted samples, the switch still needs shouldSwitch to see the
                // average clearly outside the current band. Otherwise the count keeps growing and
                // the check repeats on every later sample.
                if (consecutiveCount >= 5) {
                    boolean shouldSwitch = shouldSwitch();
                    if (shouldSwitch) {
                        isSwitching = false;
                        consecutiveCount = 1;
                        currentQuality.set(pendingQuality.get());
                        notifyListeners();
                    }
                }
            } else {
                // This only arms a switch; currentQuality is not changed until the checks above
                // pass on later samples.
                if (currentQuality.get() != newQuality) {
                    isSwitching = true;
                    pendingQuality = new AtomicReference<>(newQuality);
                }
            }
        } catch (Throwable e) {}
    }

    /**
     * Listeners are called on the sampling thread while the monitor is held. An exception from one
     * listener stops delivery to the ones after it.
     */
    private void notifyListeners() {
        try{
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.get(i).onQualityChanged(currentQuality.get());
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Applies a margin around the current band: the average must exceed the upper limit by 25% or
     * drop below 80% of the lower limit. For example, in MODERATE (150 to 550), an average of 600
     * does not switch because it is under 687.5, while 700 switches. Falling out of the band needs
     * an average below 120. From UNKNOWN, the default case, any switch is allowed.
     */
    private boolean shouldSwitch() {
        if (bandwidthEstimator == null) return false;
        try {
            NetworkQuality q = currentQuality.get();
            double lowerBound = 0, upperBound = 0;
            switch (q) {
                case POOR:
                    upperBound = 150;
                    lowerBound = 0;
                    break;
                case MODERATE:
                    upperBound = 550;
                    lowerBound = 150;
                    break;
                case GOOD:
                    upperBound = 2000;
                    lowerBound = 550;
                    break;
                case EXCELLENT:
                    upperBound = Float.MAX_VALUE;
                    lowerBound = 2000;
                    break;
                default:
                    return true;
            }
            double val = bandwidthEstimator.getAverage();

            if (val > upperBound) {//最高时，需要明显上升
                if (val > upperBound * 1.25f) {
                    return true;
                }
            } else if (val < lowerBound * 0.8) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized NetworkQuality getQuality() {
        if (bandwidthEstimator == null) return NetworkQuality.UNKNOWN;
        try {
            return classify(bandwidthEstimator.getAverage());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return NetworkQuality.UNKNOWN;
    }

    /**
     * Negative averages map to UNKNOWN. Each band is closed at its lower limit and open at its
     * upper one, so exactly 150 is MODERATE and exactly 2000 is EXCELLENT.
     */
    private NetworkQuality classify(double bandwidth) {
        if (bandwidth < 0) return NetworkQuality.UNKNOWN;
        if (bandwidth < 150) return NetworkQuality.POOR;
        else if (bandwidth < 550) return NetworkQuality.MODERATE;
        else if (bandwidth < 2000) return NetworkQuality.GOOD;
        else return NetworkQuality.EXCELLENT;
    }
}
