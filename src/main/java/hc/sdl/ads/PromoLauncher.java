/*
 * Static entry point that ties together the banner menu, the floating overlay and a notice dialog.
 * showAdBanners builds the menu once and gives it an AdActionListener, whose actions come back
 * here as configure, jumpSpecialArea, showInterstitial or openGameHub. showOverlay builds the
 * overlay; its show callback slides an icon copy onto the menu, and its retry callback calls
 * configure. configure stores the dialog texts in static fields and posts message 0 to
 * mainHandler, which later shows them via DialogShowTask. All of these share the static activity,
 * controllers and texts, so the activity from the latest call is the one used.
 */
package hc.sdl.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.m4399.ea.api.ExclusiveAgent;

import com.ec.union.ad.sdk.api.ECAd;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ecu.pub.ECUnionSDK;

import java.util.ArrayList;

public class PromoLauncher {
    private static String logTag;
    private static String sdkName;
    private static String appIdKey;
    private static String gameIdKey;
    private static String channelKey;
    private static String versionKey;

    /**
     * The banner menu. It stays null until showAdBanners succeeds, and OverlayShower and
     * SlideEndAction check it before touching the menu.
     */
    static AdController interstitialController;
    /**
     * The floating single-icon overlay, replaced on every showOverlay call.
     */
    static AdController overlayController;
    private static final int DEFAULT_TEXT_COLOR = 0x99ffffff;
    private static final int DEFAULT_BG_COLOR = 0x99ffffff;

    /**
     * Notice texts read by DialogShowTask. configure overwrites each one only with a non-empty
     * value, so the defaults from the static initializer persist until replaced.
     */
    static String dialogMessage;
    static String dialogTitle;
    static String dialogConfirm;
    /**
     * Read by DialogCloseListener when the notice is confirmed; true ends the process after the
     * dialog closes.
     */
    static boolean exitOnClose = false;
    static String dialogCancel;
    static com.bb.dialog.lib.PromptDialog dialog;
    /**
     * The activity last passed to showAdBanners, showOverlay or configure. Every dialog and
     * overlay copy is attached to it.
     */
    static Activity activity;

    /**
     * Builder of the banner menu. It is kept so SlideEndAction can add an entry and push it back
     * through interstitialController.update.
     */
    static AdDialogBuilder adBuilder;
    /**
     * Passed through to PrefsWriter.setBooleanPref when the notice is confirmed.
     */
    static int sdkMode = 1;

    static String userName;
    static String userToken;
    static String extraData;
    static String gameId;
    static String channelId;

    /**
     * Bound to the main looper at class initialization, so messages from configure are handled on
     * the main thread whichever thread calls it.
     */
    private static Handler mainHandler = new MainThreadHandler(Looper.getMainLooper());
    /**
     * Milliseconds between configure storing the texts and the dialog being built.
     */
    private static final long MESSAGE_DELAY = 50;

    // maps a size to one of the available image sizes (8, 12 or 16)
    static int snapToGrid(int size) {
        // The thresholds are checked from the top: 20 gives 16, 13 gives 12 and 9 gives 8.
        // Anything below 8, including 0 and negative sizes, falls back to 12.
        if (size >= 16)
            return 16;
        else if (size >= 12) {
            return 12;
        } else if (size >= 8) {
            return 8;
        } else
            return 12;
    }


    static void openGameHub(Activity activity) {
        try {
            // The named class must be loadable. If it is not, Class.forName throws, the catch
            // prints the trace and no call is made.
            if (Class.forName(decodeString(230, 260, 7615)) != null)
                ExclusiveAgent.openGameHub(activity);
            else
                Log.d(decodeString(260, 263, 4617), decodeString(263, 270, 1666));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showInterstitial(Activity activity, String params) {
        try {
            // This uses the same class-lookup guard as openGameHub. params is the placement id
            // held by AdActionListener, and the ad gets an AdLogListener that only logs its
            // callbacks.
            if (Class.forName(decodeString(115, 143, 7230)) != null)
                new ECAd(activity, new AdLogListener(), ECAdType.INTERSTITIAL).showAd(params);
            else
                Log.d(decodeString(143, 146, 2561), decodeString(146, 153, 7979));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void jumpSpecialArea(Activity activity) {
        try {
            // This uses the same class-lookup guard. Any exception thrown by the jump itself is
            // also caught and printed here.
            if (Class.forName(decodeString(189, 220, 3561)) != null)
                ECUnionSDK.jumpSpecialArea(activity);
            else
                Log.d(decodeString(220, 223, 3603), decodeString(223, 230, 8971));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // forwards configuration changes to the banner menu and the overlay
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Either controller may still be null, for example before showAdBanners or showOverlay has
        // run, and is then skipped.
        if (interstitialController != null) {
            interstitialController.onConfigurationChanged();
        }
        if (overlayController != null) {
            overlayController.onConfigurationChanged();
        }
    }

    public static void showAdBanners(Activity activity, boolean autoTrigger, boolean banner1Enabled, boolean banner2Enabled, boolean banner3Enabled, boolean banner4Enabled,
                                     String jumpTitle, String jumpMessage, String jumpConfirm, String jumpCancel, String adPlacementId) {
        // The activity is stored first, even when no banner is enabled and the method returns
        // early.
        PromoLauncher.activity = activity;
        final ArrayList<ImageEntry> banners = new ArrayList<ImageEntry>();

        // Each enabled flag adds one entry with the shared default colors and its own drawable,
        // and the entries keep the order 1 to 4.
        if (banner1Enabled)
            banners.add(new ImageEntry(decodeString(25, 29, 2623), DEFAULT_BG_COLOR, DEFAULT_TEXT_COLOR,
                    BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity, decodeString(29, 39, 452))), ""));

        if (banner2Enabled)
            banners.add(new ImageEntry(decodeString(39, 43, 7038), DEFAULT_BG_COLOR, DEFAULT_TEXT_COLOR,
                    BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity, decodeString(43, 53, 4697))), ""));

        if (banner3Enabled)
            banners.add(new ImageEntry(decodeString(53, 57, 9546), DEFAULT_BG_COLOR, DEFAULT_TEXT_COLOR,
                    BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity, decodeString(57, 67, 1216))), ""));

        if (banner4Enabled)
            banners.add(new ImageEntry(decodeString(67, 70, 8693), DEFAULT_BG_COLOR, DEFAULT_TEXT_COLOR,
                    BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity, decodeString(70, 84, 5475))), ""));


        // With all four flags false, the menu is neither built nor updated and only a log line is
        // written.
        if (banners.size() <= 0) {
            Log.d(decodeString(84, 87, 7950), decodeString(87, 88, 1188));
            return;  //no enabled banner
        }

        try {
            // The menu is built only once. Later calls still build a fresh banner list but leave
            // the existing menu, its listener texts and its autoTrigger unchanged.
            if (interstitialController == null) {
                adBuilder = new AdDialogBuilder()
                        .setActivity(activity)
                        .setIcon(BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity, decodeString(88, 100, 7577))))
                        .setDrawBackground(true)
                        .setBackgroundColor(838860800)
                        .setBackgroundDrawable(activity.getResources().getDrawable(ResUtil.getDrawableId(activity, decodeString(100, 115, 9329))))
                        .setItems(banners)
                        .setPosition(1)
                        .setShowBadge(false);
                // The listener captures the jump texts and placement id from this first build, and
                // those values drive every action chosen in the menu afterwards.
                interstitialController = adBuilder.showMenu(new AdActionListener(activity, jumpTitle, jumpMessage, jumpConfirm, jumpCancel, adPlacementId));
                interstitialController.setAutoTrigger(autoTrigger);
            }
        } catch (Exception e) {
            // An exception thrown before showMenu returns leaves interstitialController null, so
            // the next call tries the build again.
            e.printStackTrace();
        }
    }

    public static void showOverlay(Activity activity, int size, String userName, final String userToken,
                                   String interstitialId, long resetInterval) {
        try {
            // The user values are stored here so that AdActionListener's fourth action can reuse
            // them. ReloadCallback gets its own copies.
            PromoLauncher.activity = activity;
            PromoLauncher.userName = userName;
            PromoLauncher.userToken = userToken;
            extraData = interstitialId;

            // Unlike the menu, the overlay is rebuilt on every call, which replaces
            // overlayController. The size picks the icon through snapToGrid, and resetInterval
            // goes to the builder's timer.
            overlayController = new AdDialogBuilder()
                    .setActivity(activity)
                    .setIcon(BitmapFactory.decodeResource(activity.getResources(), ResUtil.getDrawableId(activity, decodeString(16, 25, 5422) + snapToGrid(size))))
                    .setSingleIcon(true)
                    .enableTimer()
                    .setInterval(resetInterval)
                    .setRetryCallback(new ReloadCallback(activity, userName, userToken, interstitialId))
                    .setShowCallback(new OverlayShower(activity, size))
                    .setPosition(0)
                    .setShowBadge(false)
                    .showIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void slideView(View view, float actualX, float actualY, final SlideCallback callback) {
        if (view != null) {
            Log.d(decodeString(153, 163, 1907), decodeString(163, 171, 9671) + actualX);
            Log.d(decodeString(171, 181, 4714), decodeString(181, 189, 726) + actualY);
            // The animation starts at the view's own position and ends actualX, actualY pixels
            // away. fillAfter keeps the view at the end point after the 500 ms accelerating run,
            // until SlideEndAction removes the wrapper. A null view skips everything, including
            // the callback.
            TranslateAnimation slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, actualX,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, actualY);

            slideAnim.setDuration(500);
            slideAnim.setFillAfter(true);
            slideAnim.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(slideAnim);
            // This listener is what reaches SlideCallback.onSlideFinished when the animation ends.
            slideAnim.setAnimationListener(new AnimationEndListener(callback));
        }
    }

    public static void showDialog(Activity activity, String dialogMessage, String dialogTitle,
                                  String dialogConfirm) {
        // The stored dialogCancel, the accept label, is passed back in, so this keeps the previous
        // one. The three texts take configure's first three slots: heading, subtitle, body.
        configure(activity, dialogMessage, dialogTitle, dialogConfirm, false, false, dialogCancel);
    }

    /**
     * The slots are those of app.util's notice, whatever the names: setting is the heading (kept
     * in dialogMessage), dialogMessage the subtitle (dialogTitle), dialogTitle the body
     * (dialogConfirm) and dialogCancel the accept label. An empty or null value keeps the previously
     * stored text. showConfirm sets whether closing the dialog ends the process, and showCancel is
     * not used.
     */
    public static void configure(Activity activity, String setting, String dialogMessage,
                                 String dialogTitle, boolean showConfirm, boolean showCancel, String dialogCancel) {
        PromoLauncher.activity = activity;
        // For example, configure(a, "Hi", "", null, false, false, null) changes only the heading;
        // the subtitle, body and accept label keep their previous texts.
        PromoLauncher.dialogMessage = TextUtils.isEmpty(setting) ? PromoLauncher.dialogMessage : setting;
        PromoLauncher.dialogTitle = TextUtils.isEmpty(dialogMessage) ? PromoLauncher.dialogTitle : dialogMessage;
        PromoLauncher.dialogConfirm = TextUtils.isEmpty(dialogTitle) ? PromoLauncher.dialogConfirm : dialogTitle;
        // exitOnClose is replaced on every call, not only when texts change, so each call decides
        // afresh whether confirming ends the process.
        PromoLauncher.exitOnClose = showConfirm;
        PromoLauncher.dialogCancel = TextUtils.isEmpty(dialogCancel) ? PromoLauncher.dialogCancel : dialogCancel;

        //dialog must be displayed in main thread
        PromoLauncher.mainHandler.sendEmptyMessageDelayed(0, MESSAGE_DELAY);
    }

    //encryption
    private static short[] encodedChars = new short[]{29206, 32289, 19778, 18532, 31763, 31029, 31994, 30406, 17485, -32557, 3923, 3928, 3922, 4471, 4451, 4460, 5451, 5453, 5489, 5449, 5455, 5443, 5451, 5489, 5443, -25425, 29694, 22896, -32367, 417, 423, 411, 429, 423, 427, 426, 411, 445, 439, 32138, 16996, 26560, 17431, 4668, 4666, 4614, 4656, 4666, 4662, 4663, 4614, 4659, 4666, 16485, 17995, 31541, 28928, 1189, 1187, 1183, 1193, 1187, 1199, 1198, 1183, 1203, 1202, 20429, 17402, 30461, 5382, 5376, 5436, 5386, 5376, 5388, 5389, 5436, 5395, 5402, 5463, 5456, 5466, 5466, 8026, 8026, 8026, 1172, 7676, 7674, 7622, 7678, 7672, 7668, 7676, 7622, 7669, 7670, 7678, 7670, 9236, 9234, 9262, 9238, 9232, 9244, 9236, 9262, 9244, 9236, 9247, 9220, 9262, 9235, 9238, 7261, 7249, 7251, 7184, 7259, 7261, 7184, 7243, 7248, 7255, 7249, 7248, 7184, 7263, 7258, 7184, 7245, 7258, 7253, 7184, 7263, 7246, 7255, 7184, 7291, 7293, 7295, 7258, 2645, 2645, 2645, 8008, 8007, 8024, 7947, 8005, 8002, 8007, 1831, 1831, 1831, 1831, 1831, 1831, 1831, 1831, 1831, 1831, 9651, 9638, 9653, 9632, 9634, 9651, 9631, 9725, 4670, 4670, 4670, 4670, 4670, 4670, 4670, 4670, 4670, 4670, 674, 695, 676, 689, 691, 674, 655, 748, 3466, 3462, 3460, 3527, 3468, 3466, 3527, 3484, 3463, 3456, 3462, 3463, 3527, 3468, 3466, 3484, 3527, 3481, 3484, 3467, 3527, 3500, 3498, 3516, 3463, 3456, 3462, 3463, 3514, 3501, 3490, 3655, 3655, 3655, 9064, 9063, 9080, 9003, 9061, 9058, 9063, 7644, 7633, 7569, 7634, 7563, 7564, 7558, 7558, 7569, 7642, 7646, 7569, 7646, 7631, 7638, 7569, 7674, 7623, 7644, 7635, 7626, 7628, 7638, 7625, 7642, 7678, 7640, 7642, 7633, 7627, 4701, 4701, 4701, 1761, 1774, 1777, 1698, 1772, 1771, 1774, 745, 745, 741, 708, 735, 706, 712, 718, -30942, 26739, 17149, -26084, 30385, 18783, 27899, 20268, 25587, 26077, 22691, 21142, -19849, -16911, 16805, 23375, 30394, 31373, 20362};
    /**
     * Uses the same slice-and-XOR routine as the other classes here, over this class's table.
     * Out-of-range slices throw instead of returning a partial string.
     */
    private static String decodeString(int index, int endIndex, int mask) {
        char[] decoded = new char[endIndex - index];
        for (int i = 0; i < endIndex - index; i++) {
            decoded[i] = (char) (encodedChars[index + i] ^ mask);
        }
        return new String(decoded);
    }

    static {
        // Runs once at class initialization. It fills the ids and the defaults for the heading,
        // body and accept label, so a configure call with empty values still has something to
        // show. The subtitle stays null until configure sets it.
        logTag = decodeString(270, 278, 683);
        sdkName = decodeString(278, 282, 4530);
        appIdKey = decodeString(282, 286, 4165);
        gameIdKey = decodeString(286, 290, 1756);
        channelKey = decodeString(290, 294, 8821);
        versionKey = decodeString(294, 297, 6274);

        // gameId and channelId key the preference written when the notice is confirmed.
        gameId = decodeString(10, 13, 3883);
        channelId = decodeString(13, 16, 4367);
        dialogConfirm = decodeString(4, 8, 11647);
        dialogCancel = decodeString(8, 10, 5438);

        dialogMessage = decodeString(0, 4, 7214);

    }
}
