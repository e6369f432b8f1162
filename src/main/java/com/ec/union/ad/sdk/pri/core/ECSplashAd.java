/*
 * Wraps an AdController for splash ads, passing the host activity's lifecycle calls through to it
 * and moving on to the activity class the controller names once the ad is done. Moving on needs
 * two signals, the activity being resumed and the ad being dismissed, and the resumed flag acts as
 * a handshake between them: whichever arrives first sets it and the second one launches. onPause
 * clears the flag, so a resume followed by a pause no longer counts. A failed ad skips the
 * handshake and launches at once, and the launched flag keeps the launch to a single time.
 */
package com.ec.union.ad.sdk.pri.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

public class ECSplashAd {

    private AdController delegate;

    /**
     * The app's own listener; ECSplashListener forwards every callback to it when it is non-null.
     */
    private IECAdListener listener;
    private boolean resumed;

    /**
     * Set on the first real launch so that later dismiss, failure or resume paths cannot start the
     * next activity a second time.
     */
    private boolean launched;
    private Activity activity;

    public void onNewIntent(Intent intent) {
        if (delegate != null) {
            delegate.handleNewIntent(intent);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (delegate != null) {
            // The bundle from onCreate is handed to the controller's saveInstanceState.
            delegate.saveInstanceState(savedInstanceState);
        }
    }
    /**
     * If getAdClass returns null nothing happens and launched stays false, so a later call can
     * still launch.
     */
    private void launchNext() {
        Class<?> next = delegate.getAdClass();
        if (next != null && !launched) {
            launched = true;
            Intent intent = new Intent(activity.getApplicationContext(),
                    next);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Example: onResume sets resumed to true, then onAdDismissed finds it true and launches; a
     * dismiss that arrives while paused sets the flag instead, and the next onResume launches.
     */
    private void tryLaunchNext() {
        if (resumed) {
            launchNext();
        }else{
	    resumed = true;
	}
    }

    public void onResume() {
        if (delegate != null) {
            delegate.resume();
        }
        tryLaunchNext();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (delegate != null) {
            delegate.handleConfigChange(newConfig);
        }
    }

    public ECSplashAd(Activity activity,
                 ViewGroup container, IECAdListener listener) {
        this.activity = activity;

        this.listener = listener;
        // The controller reports to an ECSplashListener, not to the app listener directly, so
        // launch timing can be added around each callback.
        this.delegate = new AdController(activity, container,
                new ECSplashListener(), ECAdType.SPLASH);
    }


    public void setPosId(String posId) {
        if (delegate != null) {
            delegate.setExtraData(posId);
        }
    }

    public void onPause() {
        if (delegate != null) {
            delegate.pause();
        }
        // Cleared after the controller is paused, so a dismiss that arrives while paused only arms
        // the flag instead of launching.
        resumed = false;
    }

    /**
     * Returns true for the back and home keys only; the event argument is not read.
     */
    public boolean isExitKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return false;
    }

    class ECSplashListener implements IECAdListener {
        boolean shown;
        boolean dismissed;

        @Override
        public void onAdShow() {
            shown = true;
            dismissed = false;
            if (listener != null) {
                listener.onAdShow();
            }
        }

        @Override
        public void onAdDismissed() {
            if (listener != null) {
                listener.onAdDismissed();
            }
            // Called after the app listener has been told, so the app sees the dismiss before the
            // host may be finished.
            tryLaunchNext();
            dismissed = true;
            shown = false;
        }

        @Override
        public void onAdFailed(ECAdError error) {
            // Failure launches without waiting for resume, before the app listener hears of the
            // error.
            launchNext();
            shown = false;
            dismissed = true;
            if (listener != null) {
                listener.onAdFailed(error);
            }
        }

        @Override
        public void onAdReady() {
            if (listener != null) {
                listener.onAdReady();
            }
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onAdReward() {
            if (listener != null) {
                listener.onAdReward();
            }
        }

    }


    public void onDestroy() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    public void setAdTag(String scenario) {
        if(delegate != null) {
            delegate.setScenario(scenario);
        }
    }

    public void setAdParam(String key, String value) {
        if(delegate !=null) {
            // Key and value go straight to the controller's showAdWithPermission.
            delegate.showAdWithPermission(key, value);
        }
    }

    public void loadWithTag(String tag) {
        // The tag becomes the key with a null value.
        setAdParam(tag, null);
    }

    public void onRestart() {
        if (delegate != null) {
            delegate.restart();
        }
    }

    public void onStop() {
        if (delegate != null) {
            delegate.stop();
        }
    }

    public void onStart() {
        if (delegate != null) {
            delegate.start();
        }
    }
}
