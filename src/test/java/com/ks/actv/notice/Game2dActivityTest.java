package com.ks.actv.notice;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ks.jndnw.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Game2dActivityTest {
    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Recorded before answering, so the path is in the list by the time visit's read
            // returns.
            requests.add(exchange.getRequestURI().getPath());
            if (exchange.getRequestURI().getPath().equals("/gone")) {
                // With no answer the client's read throws IOException, which visit reports through
                // onReceivedError.
                exchange.close(); // drops the connection without an answer
                return;
            }
            byte[] page = "<html><body>page</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Game2dActivity start(String url) {
        // The extra keys are the names the activity asks for at run time.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game2dActivity.class)
                .putExtra("lllllllll", url).putExtra("llllllllll", "Page title").putExtra("llllllllllll", "Sub text");
        // setup() runs create, start and resume, so the views and the first loadUrl are in place
        // on return.
        return Robolectric.buildActivity(Game2dActivity.class, intent).setup().get();
    }

    /** Does what the WebView does for a navigation: commits it, fetches the page and reports through the clients. */
    private static void visit(WebView view, String url) {
        ShadowWebView shadow = shadowOf(view);
        // The history entry is pushed before fetching, so a failed URL is in history as well; back
        // navigation depends on these entries.
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.pushEntryToHistory(url);
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        } catch (IOException e) {
            shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return;
        }
        // On failure only onReceivedError is called, with no progress or finish.
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        shadow.getWebViewClient().onPageFinished(view, url);
    }

    @Test
    public void startedWithUrlTitleAndMessageItShowsThemAndLoadsTheUrl() {
        Game2dActivity activity = start(base + "/page");
        assertEquals("Page title", ((TextView) activity.findViewById(R.id.bb_dialog_title)).getText().toString());
        assertEquals("Sub text", ((TextView) activity.findViewById(R.id.bb_dialog_title_sub)).getText().toString());
        WebView view = activity.findViewById(R.id.bb_dialog_wv);
        assertTrue(view.getSettings().getJavaScriptEnabled() && view.getSettings().getDomStorageEnabled());
        String asked = shadowOf(view).getLastLoadedUrl();
        assertEquals(base + "/page", asked);
        visit(view, asked);
        // The shadow WebView fetches nothing itself, so visit's fetch is the only request.
        assertEquals(List.of("/page"), requests);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void whileLoadingTheProgressPanelShowsThePercentage() {
        Game2dActivity activity = start(base + "/page");
        WebView view = activity.webView;
        View panel = activity.findViewById(R.id.bb_dialog_loading_lay);
        shadowOf(view).getWebViewClient().onPageStarted(view, base + "/page", null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Loading 40%", ((TextView) activity.findViewById(R.id.bb_dialog_loading_tv)).getText().toString());
        shadowOf(view).getWebViewClient().onPageFinished(view, base + "/page");
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aLoadErrorShowsTheErrorPanelAndPageAndATapReloadsTheOriginalUrl() {
        Game2dActivity activity = start(base + "/page");
        WebView view = activity.webView;
        View errorPanel = activity.findViewById(R.id.bb_dialog_nw_lay);
        visit(view, base + "/page");
        visit(view, base + "/gone");
        assertEquals(View.VISIBLE, errorPanel.getVisibility());
        // On an error the page view is hidden and the error panel shown in its place.
        assertEquals(View.GONE, view.getVisibility());
        // The error page is loaded as data from the activity's errorHtml.
        assertEquals(activity.errorHtml, shadowOf(view).getLastLoadData().data);
        errorPanel.performClick();
        assertEquals(View.GONE, errorPanel.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        // The tap goes back to the first URL, not to /gone; visiting it fetches /page a second
        // time, hence 2.
        assertEquals(base + "/page", view.getOriginalUrl());
        visit(view, shadowOf(view).getLastLoadedUrl());
        assertEquals(2, Collections.frequency(requests, "/page"));
    }

    @Test
    public void theBackIconGoesBackInHistoryOrFinishes() {
        Game2dActivity activity = start(base + "/page");
        WebView view = activity.webView;
        visit(view, base + "/page");
        // Two history entries: the first tap goes back to /page, the second has nothing to go back
        // to and finishes.
        visit(view, base + "/next");
        View back = activity.findViewById(R.id.bb_dialog_title_back);
        back.performClick();
        assertEquals(base + "/page", view.getOriginalUrl());
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
