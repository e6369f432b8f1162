/*
 * Retry hook for the overlay. It reopens the notice with the user values captured when showOverlay
 * built it, leaves the subtitle unchanged because it passes an empty string, and never exits on
 * close.
 */
package hc.sdl.ads;

import android.app.Activity;

final class ReloadCallback implements RetryCallback {
    final Activity activity;
    final String userName;
    final String userToken;
    final String extraData;

    ReloadCallback(Activity activity, String userName, String userToken, String extraData) {
        this.activity = activity;
        this.userName = userName;
        this.userToken = userToken;
        this.extraData = extraData;
    }

    @Override
    public void onRetry() {
        PromoLauncher.configure(activity, userName, "", userToken, false, false, extraData);
    }
}
