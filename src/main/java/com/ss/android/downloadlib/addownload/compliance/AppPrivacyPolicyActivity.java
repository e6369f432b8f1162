/*
 * Shows an app's privacy policy in a WebView, opened with an id extra. onCreate loads the
 * compliance record for that id, and finishes the page if there is none. With a record it takes
 * the record's policy address. If that is empty it falls back to a value from the global extra
 * JSON, and then to a default decoded from the table. It then sets up the WebView and loads the
 * address. Links stay inside the WebView only for two schemes decoded from the table, and any
 * other scheme is blocked. The back arrow and system back both report an event with the download
 * id before closing.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.socialbase.appdownloader.DownloadUtils;

public class AppPrivacyPolicyActivity extends Activity {

    /**
     * Slices: 0-11 is the extra key written by start, 66-77 the key read in loadAdInfo, 11-31,
     * 31-44 and 44-66 the interface names removed, 77-98 the JSON key, 98-176 the fallback
     * address, and 176-202 the system-back event name.
     */
    private static short[] encodedStrings = {2141, 2124, 2124, 2147, 2133, 2130, 2138, 2131, 2147, 2133, 2136, 1190,
            1200, 1204, 1191, 1206, 1213, 1175, 1210, 1197, 1183, 1204, 1187, 1204, 1175, 1191, 1212, 1201, 1202, 1200,
            1162, 6473, 6475, 6475, 6477, 6491, 6491, 6465, 6474, 6465, 6468, 6465, 6492, 6481, 3913, 3915, 3915, 3917,
            3931, 3931, 3905, 3914, 3905, 3908, 3905, 3932, 3921, 3964, 3930, 3913, 3934, 3917, 3930, 3931, 3913, 3908,
            1239, 1222, 1222, 1257, 1247, 1240, 1232, 1241, 1257, 1247, 1234, 8522, 8527, 8564, 8539, 8537, 8514, 8541,
            8522, 8520, 8530, 8564, 8521, 8522, 8520, 8512, 8542, 8539, 8564, 8542, 8537, 8519, 8758, 8746, 8746, 8750,
            8749, 8804, 8817, 8817, 8749, 8760, 8808, 8819, 8746, 8746, 8765, 8762, 8752, 8819, 8746, 8753, 8749, 8816,
            8750, 8749, 8746, 8767, 8746, 8750, 8816, 8765, 8753, 8755, 8817, 8753, 8764, 8756, 8817, 8767, 8762, 8819,
            8746, 8763, 8746, 8748, 8759, 8749, 8819, 8749, 8759, 8746, 8763, 8817, 8750, 8763, 8748, 8749, 8753, 8752,
            8767, 8754, 8819, 8750, 8748, 8759, 8744, 8767, 8765, 8743, 8819, 8750, 8767, 8761, 8763, 8816, 8758, 8746,
            8755, 8754, -15427, -15455, -15474, -15440, -15455, -15455, -15474, -15455, -15453, -15432, -15449, -15440,
            -15438, -15448, -15474, -15438, -15427, -15432, -15438, -15430, -15474, -15438, -15427, -15426, -15454,
            -15436};
    private WebView webView;
    private ImageView backButton;
    private String policyUrl;
    private long adId;
    private long downloadId;

    private boolean loadAdInfo() {
        // A missing extra gives 0; the written key from slice 0-11 must decode to the same text as
        // this slice for the id to arrive.
        adId = getIntent().getLongExtra(decode(66, 77, 1206), 0L);
        ComplianceAppInfo adInfo = ComplianceInfoCache.getInstance().getById(adId);
        if (adInfo == null) {
            return false;
        }
        downloadId = adInfo.id;
        policyUrl = adInfo.privacyPolicyUrl;
        // A null or empty record address falls back; optString returns the decoded default when
        // the JSON lacks the key.
        if (TextUtils.isEmpty(policyUrl)) {
            policyUrl = AdDownloadGlobals.getExtraJson().optString(decode(77, 98, 8491), decode(98, 176, 8798));
        }
        return true;
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_privacy_back);
        webView = findViewById(R.id.privacy_webview);
        backButton.setOnClickListener(new View.OnClickListener() {
            private final short[] encodedStrings = {-31835, -31815, -31850, -31832, -31815, -31815, -31850, -31815,
                    -31813, -31840, -31809, -31832, -31830, -31824, -31850, -31830, -31835, -31840, -31830, -31838,
                    -31850, -31830, -31835, -31834, -31814, -31828};

            @Override
            public void onClick(View v) {
                ComplianceEventReporter.setReferAndSend(decode(0, 26, -31799), downloadId);
                finish();
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setDefaultFontSize(16);
        // JavaScript and DOM storage are on so script-driven policy pages render; file access and
        // password saving are off.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Overview mode with a wide viewport scales the page to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);

        webView.setWebViewClient(new WebViewClient() {
            private final short[] encodedStrings = {8322, 8350, 8350, 8346, 3219, 3215, 3215, 3211, 3208};

            // Returns true for any scheme other than the two decoded ones, and also for a null
            // scheme, since equals(null) is false.
            private boolean isExternalScheme(final Uri uri) {
                final String scheme = uri.getScheme();
                return !decode(0, 4, 8426).equals(scheme) && !decode(4, 9, 3323).equals(scheme);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return isExternalScheme(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return isExternalScheme(Uri.parse(url));
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });


        // Strips three named JavaScript interfaces before any page loads; errors, such as on older
        // WebViews, are ignored.
        removeJsInterfaces(webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Loaded last so the settings and the client already apply to the first page.
        webView.loadUrl(policyUrl);
    }

    public static void start(Activity from, long id) {
        Intent intent = new Intent(from, AppPrivacyPolicyActivity.class);
        intent.putExtra(decode(0, 11, 2108), id);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdownloader_activity_app_privacy_policy);
        if (loadAdInfo()) {
            initViews();
        } else {
            DownloadUtils.finishActivitySafely(this);
        }
    }

    private void removeJsInterfaces(WebView webView) {
        try {
            webView.removeJavascriptInterface(decode(11, 31, 1237));
            webView.removeJavascriptInterface(decode(31, 44, 6440));
            webView.removeJavascriptInterface(decode(44, 66, 3880));
        } catch (Throwable tr) {
            //ignore
        }
    }

    @Override
    public void onBackPressed() {
        // Reported before super, which finishes the page.
        ComplianceEventReporter.setReferAndSend(decode(176, 202, -15407), downloadId);
        super.onBackPressed();
    }

    // XOR-decodes the slice [start, end) of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        // end may be at most 202, the table length, or indexing throws.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}
