// Stand-in for the ad-service task that AdFrequencyController runs for an ad source once its
// interval and caps pass (an ad service, not rebuilt): it answers on its own thread with
// a result that has no code, which the controller counts as not shown.
package com.ec.ke.shen;

public class SplashAdLoader extends Thread {
    private final AdFrequencyController.ResultListener listener;
    private volatile boolean cancelled;

    public SplashAdLoader(AdSource slot, AdConfig config, AdFrequencyController.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!cancelled) {
            ApiResponse response = new ApiResponse();
            response.setMessage("not run: no ad service");
            listener.onResult(response);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
