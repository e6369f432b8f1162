package com.ss.android.socialbase.downloader.network;

/**
 * An exponentially weighted moving average: each measurement moves the average by the decay
 * factor's share of the difference. It is -1 until the first measurement, which it takes whole.
 */
public class MovingAverage {
    private final double decayFactor;
    private double average = -1;

    public MovingAverage(double decayFactor) {
        this.decayFactor = decayFactor;
    }

    public void addMeasurement(double measurement) {
        // Decay 0.25, average 100, measurement 200 gives 100 + 0.25 * 100 = 125. A negative result
        // makes the next measurement replace it whole.
        average = average < 0 ? measurement : average + decayFactor * (measurement - average);
    }

    public double getAverage() {
        return average;
    }
}
