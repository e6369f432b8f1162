/*
 * Reports load progress for Game2dActivity by writing a formatted percentage into its
 * progressText. The JavaScript alert, confirm and prompt callbacks are overridden only to call the
 * default WebChromeClient handling. Strings come from the static table through osstring.
 */
package com.ks.actv.notice;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.util.ResourceUtils;

class GameChromeClient extends WebChromeClient {
    final Game2dActivity activity;

    GameChromeClient(Game2dActivity game2dActivity) {
        super();
        this.activity = game2dActivity;
    }

    public void onProgressChanged(WebView webView, int i) {
        // The progress value, from 0 to 100, is placed into the format string of a string resource
        // resolved by name. For example, 45 fills the resource's first format specifier with 45,
        // and the result replaces the label text on each callback.
        this.activity.progressText.setText(String.format(this.activity.getString(ResourceUtils.getStringId(this.activity.context, osstring(0, 20, 13644))), new Object[]{Integer.valueOf(i)}));
        super.onProgressChanged(webView, i);
    }

    public boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        return super.onJsAlert(webView, str, str2, jsResult);
    }

    public boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        return super.onJsConfirm(webView, str, str2, jsResult);
    }

    public boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, str, str2, str3, jsPromptResult);
    }

    // XOR-decodes the slice [i, i2) of the encoded table with key i3
    private static String osstring(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * This is read only when onProgressChanged runs, which is well after class loading, so it does
     * not matter that it is declared below osstring.
     */
    private static short[] encoded = new short[]{(short) 13614, (short) 13614, (short) 13587, (short) 13608, (short) 13605, (short) 13613, (short) 13600, (short) 13603, (short) 13611, (short) 13587, (short) 13600, (short) 13603, (short) 13613, (short) 13608, (short) 13605, (short) 13602, (short) 13611, (short) 13587, (short) 13628, (short) 13614};
}
