/*
 * Drives the identity check from start to finish. A local HttpServer answers the three request
 * kinds from replies each test sets, and HttpDispatcher.SERVER_PROPERTY points the client at it.
 * The test steps the main looper and inspects dialogs through ShadowDialog. answer routes each
 * request by its body, runCheck starts the flow, await advances the looper and clock, and the
 * shown, enter and confirm helpers read and operate a dialog's visible views. The listener stores
 * whichever result arrives in result. Every test resets AppConfig.verified first and restores the
 * server property afterwards.
 */
package li.xue.verify;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.identify.api.BbIdentifySdk;
import com.identify.api.FailResult;
import com.identify.api.IdentifyListener;
import com.identify.api.SuccessResult;
import com.identify.bb.dialog.SweetAlertDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The identity check driven as the identify plug-in drives it (BbIdentifySdk), against a server on
 * 127.0.0.1 that answers the verify-config, check and identify requests as each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyCheckTest {
    // the build's default, a closed port on this machine (pom: local.server)
    private static final String LOCAL_SERVER = System.getProperty("local.server");
    /**
     * refreshInterval is counted in seconds: the refresh test sets 60 and then idles the looper
     * for 61 seconds to trigger each further check.
     */
    private static final String VERIFY_ON = "{\"data\":{\"enableVerify\":true,\"refreshInterval\":3600}}";
    /**
     * State 1 with action type 1 opens the input dialog, and its extra text is shown in it.
     */
    private static final String ASK_IDENTITY = "{\"data\":{\"state\":1,\"action\":{\"type\":1,\"message\":false,\"extra\":\"Enter your identity\"}}}";
    private static final String NAME = "张三";
    private static final String ID = "110101199003071234";

    private HttpServer server;
    /**
     * volatile because the server thread reads it while the test thread may set it; tests that set
     * nothing get VERIFY_ON.
     */
    private volatile String verifyReply = VERIFY_ON;
    /**
     * Consumed one reply per request, in order; when a queue is empty answer sends {}.
     */
    private final Queue<String> checkReplies = new ConcurrentLinkedQueue<>();
    private final Queue<String> identifyReplies = new ConcurrentLinkedQueue<>();
    private final AtomicInteger checkCount = new AtomicInteger();
    /**
     * Synchronized because the server's pooled threads add to it while the test thread reads it.
     */
    private final List<String> identifyBodies = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the last listener callback; tests wait for it to be non-null and then cast it to the
     * result type they expect.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private Activity activity;

    private final IdentifyListener listener = new IdentifyListener() {
        @Override
        public void onSuccess(SuccessResult successResult) {
            result.set(successResult);
        }

        @Override
        public void onFailure(FailResult failResult) {
            result.set(failResult);
        }
    };

    @Before
    public void setUp() throws IOException {
        // verified is static and the success test sets it, so it is reset to keep tests
        // independent.
        AppConfig.verified = false;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets an exchange be handled on its own thread instead of on the server's
        // dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::answer);
        server.start();
        // Tests that need an unreachable host replace this with a closed port later on.
        System.setProperty(HttpDispatcher.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // setup takes the activity through create, start and resume, so it is ready to host
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Ends the SDK, dismisses every dialog the test showed, and puts back the build's server
        // value for later classes.
        BbIdentifySdk.exit();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        System.setProperty(HttpDispatcher.SERVER_PROPERTY, LOCAL_SERVER);
        server.stop(0);
    }

    /** Tells the three requests apart by their bodies. */
    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        // Verify-config bodies carry appKey and identify bodies carry idNumber; any other body
        // counts as a check and takes a check reply.
        if (body.contains("\"appKey\"")) {
            reply = verifyReply;
        } else if (body.contains("\"idNumber\"")) {
            identifyBodies.add(body);
            reply = identifyReplies.poll();
        } else {
            checkCount.incrementAndGet();
            reply = checkReplies.poll();
        }
        // A missing reply becomes {}, a JSON object with no data, not an empty body.
        byte[] bytes = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        // Closing the response stream also ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** What the identify plug-in does once an activity is resumed. */
    private void runCheck() {
        BbIdentifySdk.onCreateApplication(RuntimeEnvironment.getApplication());
        BbIdentifySdk.initActivity(activity, "app-key");
        BbIdentifySdk.doVerifiedUser(listener);
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds; at most 100
     * tasks a step, so that a loop that keeps posting fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The 15-second deadline is wall time while the looper clock moves 10 ms a round; the
            // 20 ms sleep gives server and worker threads time to answer before the next round.
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 100 && !main.isIdle(); i++) {
                main.runOneTask();
            }
        }
    }

    /**
     * Depth-first walk that collects visible views of the type in tree order. An invisible view
     * hides its whole subtree, and the children of a matched view are not searched.
     */
    private static <T extends View> List<T> shown(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private static <T extends View> List<T> shown(Dialog dialog, Class<T> type) {
        // Starts at the window's decor view so that the dialog's title, message and buttons are
        // all included.
        return shown(dialog.getWindow().getDecorView(), type, new ArrayList<>());
    }

    /**
     * Puts '|' after each visible text so a test can match a whole text with its neighbours, such
     * as |Notice|Play time is over|.
     */
    private static String texts(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        for (TextView view : shown(dialog, TextView.class)) {
            text.append(view.getText()).append('|');
        }
        return text.toString();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog when it is a showing input dialog (name and ID fields), else null. */
    private static SweetAlertDialog inputDialog() {
        Dialog dialog = latest();
        // Two visible EditTexts tell the input state apart from the same dialog after it turns
        // into a result or error view with no fields.
        return dialog instanceof SweetAlertDialog && dialog.isShowing()
                && shown(dialog, EditText.class).size() == 2 ? (SweetAlertDialog) dialog : null;
    }

    private static void enter(Dialog dialog, String name, String id) {
        List<EditText> fields = shown(dialog, EditText.class);
        // Tree order puts the name field first and the ID field second.
        fields.get(0).setText(name);
        fields.get(1).setText(id);
    }

    private static void confirm(Dialog dialog) {
        List<Button> buttons = shown(dialog, Button.class);
        // The last visible button in tree order is taken as the one that goes on; the input, error
        // and result views used here all work that way.
        buttons.get(buttons.size() - 1).performClick();
    }

    private SweetAlertDialog openInputDialog() throws InterruptedException {
        // Queued before runCheck so that the first check request gets it.
        checkReplies.add(ASK_IDENTITY);
        runCheck();
        await(() -> inputDialog() != null);
        return inputDialog();
    }

    @Test
    public void checkReplyDecidesWhatOpensAndIsRepeatedEveryRefreshInterval() throws Exception {
        // Three check replies are queued and each 61-second idle sends one more check, so each
        // reply is used in turn.
        verifyReply = "{\"data\":{\"enableVerify\":true,\"refreshInterval\":60}}";
        checkReplies.add("{\"data\":{\"state\":0,\"action\":{\"type\":0}}}");
        checkReplies.add("{\"data\":{\"state\":1,\"action\":{\"type\":2,\"message\":false,\"detail\":\"Notice\",\"extra\":\"Play time is over\"}}}");
        checkReplies.add(ASK_IDENTITY);
        runCheck();
        Dialog loading = latest();
        // The first reply, state 0 with action 0, opens nothing, so once loading hides it is still
        // the only dialog shown.
        await(() -> checkCount.get() == 1 && !loading.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // idleFor runs the tasks due within 61 seconds of looper time, which passes the 60-second
        // interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertTrue(texts(latest()).contains("|Notice|Play time is over|"));
        assertTrue(latest().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> inputDialog() != null);
        SweetAlertDialog input = inputDialog();
        assertTrue(texts(input).contains("|Enter your identity|"));
        // Three checks: the first one and two refreshes.
        assertEquals(3, checkCount.get());
        // the rerun keeps the listener given to doVerifiedUser
        identifyReplies.add("{\"data\":{\"ret\":0,\"age\":18}}");
        enter(input, NAME, ID);
        confirm(input);
        await(() -> result.get() != null);
        assertEquals(18, ((SuccessResult) result.get()).age);
    }

    @Test
    public void verifyConfigWithVerificationOffSendsNoCheck() throws Exception {
        verifyReply = "{\"data\":{\"enableVerify\":false,\"refreshInterval\":60}}";
        runCheck();
        Dialog loading = latest();
        await(() -> !loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Gives a late check request time to reach the server before the count is read.
        Thread.sleep(200);
        assertEquals(0, checkCount.get());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void verifyConfigReplyWithoutDataHidesTheLoadingAndSendsNoCheck() throws Exception {
        verifyReply = "{\"result\":{\"code\":\"500\",\"msg\":\"Server busy\"}}";
        runCheck();
        Dialog loading = latest();
        await(() -> !loading.isShowing());
        Thread.sleep(200);
        assertEquals(0, checkCount.get());
    }

    @Test
    public void emptyNameOrBadIdIsRefusedInTheDialogWithoutARequest() throws Exception {
        SweetAlertDialog input = openInputDialog();
        // An empty name opens a separate error dialog over the input dialog, and confirming it
        // closes only that dialog.
        enter(input, "", ID);
        confirm(input);
        Dialog nameError = latest();
        assertNotSame(input, nameError);
        assertTrue(nameError.isShowing());
        confirm(nameError);
        assertFalse(nameError.isShowing());

        // Dropping the first character leaves 17 of the 18 characters; this is also refused with a
        // new dialog, and the input dialog stays with both fields.
        enter(input, NAME, ID.substring(1));
        confirm(input);
        assertNotSame(nameError, latest());
        assertTrue(latest().isShowing());
        assertTrue(input.isShowing());
        assertEquals(2, shown(input, EditText.class).size());
        // Waits 300 ms so that a stray identify request would have arrived before the test checks
        // that none did.
        Thread.sleep(300);
        assertTrue(identifyBodies.isEmpty());
    }

    @Test
    public void validEntryIsPostedAndRet0GivesOnSuccessAndTheSuccessDialog() throws Exception {
        // state 0 with action 1: the input dialog opens through the handler, strict.
        checkReplies.add("{\"data\":{\"state\":0,\"action\":{\"type\":1}}}");
        identifyReplies.add("{\"data\":{\"ret\":0,\"age\":20}}");
        runCheck();
        await(() -> inputDialog() != null);
        SweetAlertDialog input = inputDialog();
        enter(input, NAME, ID);
        confirm(input);
        // Right after confirm the input dialog shows no buttons while the request is in flight.
        assertTrue(shown(input, Button.class).isEmpty());

        await(() -> result.get() != null);
        assertEquals(20, ((SuccessResult) result.get()).age);
        // The identify body carries the entered name and ID under name and idNumber.
        JSONObject posted = new JSONObject(identifyBodies.get(0));
        assertEquals(NAME, posted.getString("name"));
        assertEquals(ID, posted.getString("idNumber"));
        assertTrue(AppConfig.verified);
        // On success the dialog turns into a one-button view with no fields, and that button
        // closes it.
        assertTrue(shown(input, EditText.class).isEmpty());
        assertEquals(1, shown(input, Button.class).size());
        confirm(input);
        assertFalse(input.isShowing());
    }

    @Test
    public void ret1GivesOnFailureAndTheExitDialog() throws Exception {
        identifyReplies.add("{\"data\":{\"ret\":1,\"msg\":\"Refused\"}}");
        SweetAlertDialog input = openInputDialog();
        enter(input, NAME, ID);
        confirm(input);
        await(() -> result.get() != null);
        assertEquals(1, ((FailResult) result.get()).resultCode);
        // On ret 1 the same dialog stays open, shows msg and drops its fields.
        assertTrue(input.isShowing());
        assertTrue(texts(input).contains("|Refused|"));
        assertTrue(shown(input, EditText.class).isEmpty());
        // only its confirm button, which ends the app, is left
        assertEquals(1, shown(input, Button.class).size());
    }

    @Test
    public void anotherRetGivesOnFailureAndRetryReopensTheInputDialog() throws Exception {
        identifyReplies.add("{\"data\":{\"ret\":3,\"msg\":\"Try again\"}}");
        SweetAlertDialog input = openInputDialog();
        enter(input, NAME, ID);
        confirm(input);
        await(() -> result.get() != null);
        // ret 3 is reported as resultCode and its msg is shown; confirm then closes this dialog
        // and a new input dialog opens.
        assertEquals(3, ((FailResult) result.get()).resultCode);
        assertTrue(texts(input).contains("|Try again|"));

        confirm(input);
        assertFalse(input.isShowing());
        assertNotSame(input, inputDialog());
    }

    @Test
    public void identifyRequestWithoutAnAnswerOffersRetry() throws Exception {
        SweetAlertDialog input = openInputDialog();
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so
        // connections to it are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Switched only after the input dialog is open, so only the identify request goes to the
        // closed port.
        System.setProperty(HttpDispatcher.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        enter(input, NAME, ID);
        confirm(input);
        // The failure shows as buttons coming back on the input dialog, which stays shown.
        await(() -> !shown(input, Button.class).isEmpty());
        assertTrue(input.isShowing());

        // With the server back, confirm closes this dialog and an input dialog opens again.
        System.setProperty(HttpDispatcher.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        confirm(input);
        assertFalse(input.isShowing());
        await(() -> inputDialog() != null);
    }

    @Test
    public void withNoServerTheErrorDialogOffersRetry() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(HttpDispatcher.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        runCheck();
        Dialog loading = latest();
        // The first dialog shown after loading is taken as the error dialog.
        await(() -> latest() != loading && latest().isShowing());
        Dialog error = latest();
        assertFalse(loading.isShowing());

        System.setProperty(HttpDispatcher.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // Queued before the retry so that the check it sends asks for identity.
        checkReplies.add(ASK_IDENTITY);
        confirm(error);
        assertFalse(error.isShowing());
        await(() -> inputDialog() != null);
    }
}
