package com.ks.actv.notice;

import android.view.View;

/**
 * Handles taps on the title and back arrow: step back through the WebView history, or close the
 * activity, just as the Back key does.
 */
class NavigateBackListener implements View.OnClickListener {
    final Game2dActivity activity;

    NavigateBackListener(Game2dActivity game2dActivity) {
        this.activity = game2dActivity;
    }

    public void onClick(View view) {
        if (this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
        } else {
            this.activity.finish();
        }
    }
}
