/*
 * Shows a web page, given by the launching Intent's extras, inside a WebView under a title bar,
 * with a progress overlay and a tappable error panel. onCreate inflates a layout that is looked up
 * by name, reads the URL, title and message extras, wires the views and WebView clients in
 * initViews, and only then starts the load. GameWebViewClient and GameChromeClient write to the
 * package-visible fields progressLayout, progressText and errorHtml, and call showView to switch
 * between the page and the error panel. RetryClickListener reloads the stored url, and
 * NavigateBackListener and the Back key step back through the WebView history before leaving.
 */
package com.ks.actv.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ResourceUtils;

public class Game2dActivity extends Activity {
    /**
     * Static fields are initialised in source order, so this table must stay above tag; if tag
     * came first, osstring would read a null array during class initialisation and fail.
     */
    private static short[] encoded = new short[]{(short) 6498, (short) 6454, (short) 6442, (short) 6451, (short) 6450, (short) 6496, (short) 6498, (short) 6460, (short) 6449, (short) 6458, (short) 6439, (short) 6496, (short) 6498, (short) 6454, (short) 6511, (short) 6496, (short) 6418, (short) 6449, (short) 6463, (short) 6458, (short) 6455, (short) 6448, (short) 6457, (short) 6512, (short) 6512, (short) 6512, (short) 6512, (short) 6512, (short) 6498, (short) 6513, (short) 6454, (short) 6511, (short) 6496, (short) 6498, (short) 6513, (short) 6460, (short) 6449, (short) 6458, (short) 6439, (short) 6496, (short) 6498, (short) 6513, (short) 6454, (short) 6442, (short) 6451, (short) 6450, (short) 6496, (short) 268, (short) 344, (short) 324, (short) 349, (short) 348, (short) 270, (short) 268, (short) 338, (short) 351, (short) 340, (short) 329, (short) 270, (short) 268, (short) 344, (short) 257, (short) 270, (short) 351, (short) 344, (short) 268, (short) 287, (short) 344, (short) 257, (short) 270, (short) 268, (short) 287, (short) 338, (short) 351, (short) 340, (short) 329, (short) 270, (short) 268, (short) 287, (short) 344, (short) 324, (short) 349, (short) 348, (short) 270, (short) 5139, (short) 5139, (short) 5166, (short) 5141, (short) 5144, (short) 5136, (short) 5149, (short) 5150, (short) 5142, (short) 5166, (short) 5151, (short) 5126, (short) 5166, (short) 5149, (short) 5136, (short) 5128, (short) 3313, (short) 3313, (short) 3276, (short) 3319, (short) 3322, (short) 3314, (short) 3327, (short) 3324, (short) 3316, (short) 3276, (short) 3300, (short) 3301, (short) 5908, (short) 5908, (short) 5929, (short) 5906, (short) 5919, (short) 5911, (short) 5914, (short) 5913, (short) 5905, (short) 5929, (short) 5914, (short) 5913, (short) 5911, (short) 5906, (short) 5919, (short) 5912, (short) 5905, (short) 5929, (short) 5914, (short) 5911, (short) 5903, (short) 2351, (short) 2351, (short) 2322, (short) 2345, (short) 2340, (short) 2348, (short) 2337, (short) 2338, (short) 2346, (short) 2322, (short) 2337, (short) 2338, (short) 2348, (short) 2345, (short) 2340, (short) 2339, (short) 2346, (short) 2322, (short) 2361, (short) 2363, (short) 1460, (short) 1460, (short) 1417, (short) 1458, (short) 1471, (short) 1463, (short) 1466, (short) 1465, (short) 1457, (short) 1417, (short) 1442, (short) 1471, (short) 1442, (short) 1466, (short) 1459, (short) 4892, (short) 4892, (short) 4897, (short) 4890, (short) 4887, (short) 4895, (short) 4882, (short) 4881, (short) 4889, (short) 4897, (short) 4874, (short) 4887, (short) 4874, (short) 4882, (short) 4891, (short) 4897, (short) 4877, (short) 4875, (short) 4892, (short) 1181, (short) 1181, (short) 1184, (short) 1179, (short) 1174, (short) 1182, (short) 1171, (short) 1168, (short) 1176, (short) 1184, (short) 1163, (short) 1174, (short) 1163, (short) 1171, (short) 1178, (short) 1184, (short) 1181, (short) 1182, (short) 1180, (short) 1172, (short) 2031, (short) 2030, (short) 2044, (short) 1943, (short) 1922, (short) 25151, (short) 25151, (short) 25090, (short) 25146, (short) 25148, (short) 25136, (short) 25144, (short) 25090, (short) 25130, (short) 25144, (short) 25151, (short) 28888, (short) 28888, (short) 28888, (short) 28888, (short) 28888, (short) 28888, (short) 28888, (short) 28888, (short) 28888, (short) 24745, (short) 24745, (short) 24745, (short) 24745, (short) 24745, (short) 24745, (short) 24745, (short) 24745, (short) 24745, (short) 24745, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 30476, (short) 6602, (short) 6602, (short) 6602, (short) 6602, (short) 6602, (short) 6602};
    private String title, message;
    /**
     * Set to this in onCreate and used for the by-name resource lookups here and in
     * GameChromeClient, so it must be assigned before initViews runs.
     */
    Context context;
    /**
     * Package-private because GameChromeClient writes the load percentage into this label.
     */
    TextView progressText;
    /**
     * Package-private because GameWebViewClient shows it on page start and hides it on page
     * finish.
     */
    LinearLayout progressLayout;
    private static String tag = osstring(254, 260, 6528);
    /**
     * Instance initialisers run after the static table is filled, so this can decode at
     * construction; GameWebViewClient loads it into the WebView after a load error.
     */
    String errorHtml = osstring(0, 47, 6494);
    private String defaultKey = osstring(47, 84, 304);
    WebView webView;
    private LinearLayout errorLayout;

    private TextView titleText, messageText;
    private ImageView backButton;
    /**
     * Holds the Intent's URL so RetryClickListener can reload it after an error; it stays empty
     * until onCreate assigns it.
     */
    String url = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there resolves
        // against this content view.
        setContentView(ResourceUtils.getLayoutId(this, osstring(212, 223, 25181)));
        this.context = this;
        NoticeHelper.applyOrientation(this);
        this.url = getIntent().getStringExtra(osstring(223, 232, 28852));
        this.title = getIntent().getStringExtra(osstring(232, 242, 24773));
        this.message = getIntent().getStringExtra(osstring(242, 254, 30560));
        // The views and WebView clients must be in place before loadUrl, so the first
        // onPageStarted and onProgressChanged callbacks find non-null progress views.
        initViews();
        webView.loadUrl(this.url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        errorLayout = (LinearLayout) findViewById(ResourceUtils.getViewId(this.context, osstring(84, 100, 5233)));
        webView = (WebView) findViewById(ResourceUtils.getViewId(this.context, osstring(100, 112, 3219)));
        progressLayout = (LinearLayout) findViewById(ResourceUtils.getViewId(this.context, osstring(112, 133, 6006)));
        progressText = (TextView) findViewById(ResourceUtils.getViewId(this.context, osstring(133, 153, 2381)));
        this.titleText = (TextView) findViewById(ResourceUtils.getViewId(this.context, osstring(153, 168, 1494)));
        this.messageText = (TextView) findViewById(ResourceUtils.getViewId(this.context, osstring(168, 187, 4990)));
        this.backButton = (ImageView) findViewById(ResourceUtils.getViewId(this.context, osstring(187, 207, 1279)));
        // The title and the back arrow share the same behaviour: step back in web history, or
        // close the activity when there is none.
        this.titleText.setOnClickListener(new NavigateBackListener(this));
        this.backButton.setOnClickListener(new NavigateBackListener(this));
        this.titleText.setText(this.title);
        // The message is only overwritten when the extra holds text, so the layout's own text
        // stays when it is null or empty.
        if (!TextUtils.isEmpty(this.message)) {
            this.messageText.setText(this.message);
        }
        // Tapping the error panel hides it again and reloads the URL.
        errorLayout.setOnClickListener(new RetryClickListener(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName(osstring(207, 212, 1978));
        webView.setWebViewClient(new GameWebViewClient(this));
        webView.setWebChromeClient(new GameChromeClient(this));
        // This runs after the clients are set; it enables JavaScript again and adds
        // multiple-window support, plus the wide viewport and overview mode that scale the page to
        // the screen width.
        configureWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * Back walks the WebView history first and returns true to consume the key; only when there is
     * no history does the default handling run, which closes the activity.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Mode 0 shows the page and hides the error panel, and mode 1 does the reverse; any other
     * value leaves visibility unchanged. GameWebViewClient passes 1 on a load error and
     * RetryClickListener passes 0.
     */
    final void showView(int i) {
        switch (i) {
            case 0:
                this.webView.setVisibility(View.VISIBLE);
                this.errorLayout.setVisibility(View.GONE);
                break;
            case 1:
                this.webView.setVisibility(View.GONE);
                this.errorLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // XOR-decodes the slice [i, i2) of the encoded table with key i3
    private static String osstring(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
