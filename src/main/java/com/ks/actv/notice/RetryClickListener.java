package com.ks.actv.notice;

import android.view.View;

/**
 * Handles taps on the error panel by showing the WebView again and reloading the activity's stored
 * URL.
 */
class RetryClickListener implements View.OnClickListener {
    final Game2dActivity activity;

    RetryClickListener(Game2dActivity game2dActivity) {
        this.activity = game2dActivity;
    }

    public void onClick(View view) {
        // The WebView is made visible before the reload, so a second failure reaches
        // onReceivedError, which switches back to the error panel.
        this.activity.showView(0);
        this.activity.webView.loadUrl(this.activity.url);
    }
}
