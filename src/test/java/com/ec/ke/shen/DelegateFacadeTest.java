package com.ec.ke.shen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ec.union.ecu.spg.intface.IECELoginResultListener;
import com.ec.union.ecu.spg.intface.IECKeyControlResultListener;
import com.ec.union.ecu.spg.intface.IECUserDataEventResultListener;
import com.ec.union.ecu.spg.intface.IECEPayResultListener;
import com.ec.union.ecu.spg.intface.IECProductListResultListener;
import com.ec.union.ecu.spg.intface.IECQuerySubsResultListener;
import com.ec.union.ecu.spg.intface.IECQuitResultListener;
import com.ec.union.ecu.spg.model.EPProductInfo;
import com.ec.union.ecu.spg.model.EPSubscriptionInfo;
import com.ec.union.ecu.spg.model.PayInfo;
import com.ec.union.ecu.spg.model.PaymentResultInfo;
import com.ec.union.ecu.spg.model.UserInfo;
import com.ec.union.ecu.spg.tool.KeyControlTool;
import com.ec.union.ecu.spg.tool.LogTool;
import com.ec.union.ecu.spg.tool.UserDataEventTool;
import com.ks.jndnw.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DelegateFacade as ECUnionSDK calls it, with the stand-in channel and a local pay server. */
@RunWith(RobolectricTestRunner.class)
public class DelegateFacadeTest {
    // the build's default, a closed port on this machine (pom: local.server)
    private static final String LOCAL_SERVER = System.getProperty("local.server");
    private final List<String> results = new ArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private Activity activity;
    private HttpServer server;

    /** The pay server answers every request with 503, as an unreachable one ends. */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts every request; -1 sends the 503 with no body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        // PayApi reads its server from this property, so each test points it at the local server.
        System.setProperty(PayApi.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // The build's local.server property must be set, since System.setProperty throws on a null
        // value.
        System.setProperty(PayApi.SERVER_PROPERTY, LOCAL_SERVER);
        server.stop(0);
    }

    /**
     * Polls up to 500 × 20 ms = 10 s, idling the main looper each time so callbacks posted there
     * run. The exact count is asserted, so an extra callback also fails.
     */
    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(results.toString(), count, results.size());
    }

    @Test
    public void loginEndsNotSignedIn() {
        DelegateFacade.login(activity, new IECELoginResultListener() {
            public void onSuccess(UserInfo userInfo) {
                results.add("success");
            }

            public void onFailure(String message) {
                results.add("failure");
            }
        });
        // Login fails synchronously.
        assertEquals("[failure]", results.toString());
    }

    @Test
    public void payChecksItsInputThenEndsUnpaidAndRefusesASecondPayInFlight() throws Exception {
        IECEPayResultListener listener = new IECEPayResultListener() {
            public void onSuccess(PaymentResultInfo info) {
                results.add("success");
            }

            public void onFailure(String message) {
                results.add("failure");
            }

            public void onCancel() {
                results.add("cancel");
            }
        };
        // An empty product code is refused before any request is made.
        DelegateFacade.pay(activity, new PayInfo("", "order-1"), listener);
        assertEquals("[failure]", results.toString());
        assertEquals(0, requests.get());

        DelegateFacade.pay(activity, new PayInfo("code-1", "order-1"), listener);
        // A second pay while the first is in flight is refused at once, so two failures come back
        // synchronously.
        DelegateFacade.pay(activity, new PayInfo("code-1", "order-2"), listener);
        assertEquals("[failure, failure]", results.toString());
        // The first pay then fails on the 503: three results from a single request.
        awaitResults(3);
        assertEquals(1, requests.get());
    }

    @Test
    public void productAndSubscriptionQueriesFailWithoutTheServer() throws Exception {
        DelegateFacade.queryProductList(activity, new IECProductListResultListener() {
            public void onSuccess(List<EPProductInfo> products) {
                results.add("products");
            }

            public void onFailure(String message) {
                results.add("failure");
            }
        });
        IECQuerySubsResultListener subs = new IECQuerySubsResultListener() {
            public void onSuccess(List<EPSubscriptionInfo> list) {
                results.add("subscriptions");
            }

            public void onFailure(String message) {
                results.add("failure");
            }
        };
        DelegateFacade.querySubscriptionStatus(activity, subs);
        DelegateFacade.querySubscriptionRecords(activity, subs);
        // Each query makes its own request and fails on the 503.
        awaitResults(3);
        assertEquals("[failure, failure, failure]", results.toString());
        assertEquals(3, requests.get());
    }

    /** KeyControlTool and UserDataEventTool upload through PayApi; an empty event is refused at once. */
    @Test
    public void uploadsFailWithoutTheServer() throws Exception {
        IECUserDataEventResultListener event = new IECUserDataEventResultListener() {
            public void onSuccess() {
                results.add("sent");
            }

            public void onFailure(String message) {
                results.add("failure");
            }
        };
        // An empty event is refused without a request; the next two calls make one request each.
        UserDataEventTool.userDataEvent(activity, new JSONObject(), event);
        assertEquals(0, requests.get());
        UserDataEventTool.userDataEvent(activity, new JSONObject().put("k", "v"), event);
        KeyControlTool.keyControl(activity, new ArrayList<>(Arrays.asList("key-1")), new IECKeyControlResultListener() {
            public void onSuccess(JSONObject data) {
                results.add("keys");
            }

            public void onFailure(String message) {
                results.add("failure");
            }
        });
        // Three failures from only two requests.
        awaitResults(3);
        assertEquals("[failure, failure, failure]", results.toString());
        assertEquals(2, requests.get());
    }

    @Test
    public void quitAsksThroughTheExitDialogWhenTheManifestSaysSo() {
        IECQuitResultListener listener = new IECQuitResultListener() {
            public void onQuit() {
                results.add("quit");
            }

            public void onCancel() {
                results.add("cancel");
            }
        };
        // quitGame only shows the ExitDialog and answers nothing until a button is clicked.
        DelegateFacade.quitGame(activity, listener);
        assertTrue(results.isEmpty());
        clickButton(activity.getString(R.string.ec_exit_cancel));
        DelegateFacade.quitGame(activity, listener);
        clickButton(activity.getString(R.string.ec_exit_confirm));
        assertEquals("[cancel, quit]", results.toString());
    }

    private void clickButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a showing ExitDialog, and the click must dismiss it.
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        assertTrue(findButton(dialog.getWindow().getDecorView(), text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search by button text; null when nothing matches, which fails the test at
     * performClick.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eventsReachTheirDispatchers() {
        // The log is cleared so only these calls' lines are compared.
        ShadowLog.clear();
        DelegateFacade.reportAndTrack(activity, "e1");
        DelegateFacade.reportMessage("level-1");
        DelegateFacade.reportKey("level-1");
        DelegateFacade.reportSimple("level-2");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogTool.logTag)) {
            logged.add(item.msg);
        }
        // Each call logs synchronously and in call order; reportAndTrack logs two lines.
        assertEquals("[dispatchContextText e1, openUri e1, dispatchTextCall level-1, dispatchTextAlt level-1,"
                + " dispatchTextSimple level-2]", logged.toString());
    }
}
