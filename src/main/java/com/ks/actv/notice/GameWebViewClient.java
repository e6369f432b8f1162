/*
 * Drives Game2dActivity's loading UI from WebView events and logs each event. The progress overlay
 * is shown when a page starts and hidden when it finishes. A load error stops loading, switches to
 * the error panel through showView(1), and loads the activity's errorHtml into the WebView. SSL
 * certificate errors cancel the request instead of going ahead.
 */
package com.ks.actv.notice;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GameWebViewClient extends WebViewClient {
    final Game2dActivity activity;

    GameWebViewClient(Game2dActivity game2dActivity) {
        super();
        this.activity = game2dActivity;
    }

    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // The overlay is hidden when any page finishes, so it also goes away after an error page
        // is loaded.
        this.activity.progressLayout.setVisibility(View.GONE);
        Log.i(osstring(0, 6, 6438), osstring(6, 15, 7912) + str);
    }

    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        this.activity.progressLayout.setVisibility(View.VISIBLE);
        Log.i(osstring(15, 21, -11872), osstring(21, 27, -13437) + str);
    }

    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Pages with invalid certificates are not loaded
        sslErrorHandler.cancel();
        Log.i(osstring(53, 59, -27862), osstring(59, 68, -25924));
    }

    public void onReceivedError(WebView webView, int i, String str, String str2) {
        // Loading is stopped before the view is switched, so the failed page does not keep
        // updating. The WebView is then hidden by showView(1) while errorHtml is loaded into it,
        // and a retry's loadUrl later replaces that content.
        webView.stopLoading();
        this.activity.showView(1);
        webView.loadData(this.activity.errorHtml, osstring(27, 36, -7994), osstring(36, 41, -15776));
        Log.i(osstring(41, 47, -15280), osstring(47, 53, -632) + i);
    }

    // XOR-decodes the slice [i, i2) of the encoded table with key i3
    private static String osstring(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    private static short[] encoded = new short[]{(short) 6508, (short) 6508, (short) 6508, (short) 6508, (short) 6508, (short) 6508, (short) 7822, (short) 7809, (short) 7814, (short) 7809, (short) 7835, (short) 7808, (short) 7821, (short) 7820, (short) 7890, (short) 53738, (short) 53738, (short) 53738, (short) 53738, (short) 53738, (short) 53738, (short) 52208, (short) 52215, (short) 52194, (short) 52209, (short) 52215, (short) 52153, (short) 57522, (short) 57507, (short) 57534, (short) 57522, (short) 57577, (short) 57518, (short) 57522, (short) 57515, (short) 57514, (short) 49717, (short) 49716, (short) 49702, (short) 49741, (short) 49752, (short) 50202, (short) 50202, (short) 50202, (short) 50202, (short) 50202, (short) 50202, (short) 65005, (short) 65018, (short) 65018, (short) 64999, (short) 65018, (short) 64946, (short) 37728, (short) 37728, (short) 37728, (short) 37728, (short) 37728, (short) 37728, (short) 39631, (short) 39631, (short) 39632, (short) 39641, (short) 39630, (short) 39630, (short) 39635, (short) 39630, (short) 39558};
}
