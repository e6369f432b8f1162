/*
 * Banner ad listener in which each callback is a fixed chain of one-line static helpers. A
 * callback decodes a slice of the shared short table and logs it with Log.i under AppActivity.TAG.
 * For show, click, dismiss and failure it also joins three more slices into a message for
 * AppActivity.invokeJsbCallBack. Ready reapplies the activity's stored banner choice, and reward
 * only logs. The callbacks keep no state between calls, and all their text comes from the table,
 * so their ranges and keys are tied to its layout.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

/**
 * Listener for ad callbacks that logs each event under AppActivity.TAG and, for show, click,
 * dismiss and failure, passes a message string to AppActivity.invokeJsbCallBack. It holds the
 * activity only to read its banner flag when an ad becomes ready.
 */
class BannerAdListener implements IECAdListener {
    /**
     * Text for all callbacks is kept here as XOR-masked UTF-16 units. Each callback reads its own
     * slice [start, end) with its own key, so the ranges used below must stay contiguous and in
     * bounds. Adding or removing entries shifts every later slice.
     */
    private static short[] encodedChars = {-5262, -5263, -5250, -5250, -5259, -5278, -5328, -5249, -5250, -5295, -5260, -5293, -5252, -5255, -5261, -5253, -5243, -5238, -5233, -5243, -5235, -5137, -5244, -5241, -5240, -5240, -5245, -5228, -5137, -5233, -5240, -5227, -5245, -5228, -5230, -5241, -5246, -5227, -3585, -3615, -3610, -3604, -3609, -3585, -3629, -3665, -3621, -3604, -3613, -3637, -3609, -3610, -3588, -3590, -3609, -3612, -3612, -3603, -3590, -3665, -3627, -3674, -3641, -3610, -3621, -3603, -3610, -3604, -3622, -3603, -3592, -3609, -3590, -3588, -3680, -3670, -3607, -3604, -3612, -3609, -3601, -3670, -3676, -3670, -7167, -7158, -9102, -9103, -9090, -9090, -9099, -9118, -9168, -9089, -9090, -9135, -9100, -9132, -9095, -9117, -9091, -9095, -9117, -9117, -9099, -9100, -13101, -13092, -13089, -13117, -13099, -13127, -13102, -13103, -13090, -13090, -13099, -13118, -13127, -13095, -13090, -13117, -13099, -13118, -13116, -13103, -13100, -13117, -1466, -1448, -1441, -1451, -1442, -1466, -1430, -1514, -1438, -1451, -1446, -1422, -1442, -1441, -1467, -1469, -1442, -1443, -1443, -1452, -1469, -1514, -1428, -1505, -1410, -1441, -1438, -1452, -1441, -1451, -1437, -1452, -1471, -1442, -1469, -1467, -1511, -1517, -1456, -1451, -1443, -1442, -1450, -1517, -1507, -1517, -1831, -1838, -11398, -11399, -11402, -11402, -11395, -11414, -11464, -11401, -11402, -11431, -11396, -11426, -11399, -11407, -11404, -11395, -11396, -11486, -11464, -12567, -12562, -12570, -12573, -12666, -12563, -12562, -12575, -12575, -12566, -12547, -12666, -12570, -12575, -12548, -12566, -12547, -12549, -12562, -12565, -12548, -5336, -5322, -5327, -5317, -5328, -5336, -5372, -5256, -5364, -5317, -5324, -5348, -5328, -5327, -5333, -5331, -5328, -5325, -5325, -5318, -5331, -5256, -5374, -5263, -5360, -5327, -5364, -5318, -5327, -5317, -5363, -5318, -5329, -5328, -5331, -5333, -5257, -5251, -5314, -5317, -5325, -5328, -5320, -5251, -5261, -5251, -6010, -6003, -444, -441, -440, -440, -445, -428, -506, -439, -440, -409, -446, -396, -445, -441, -446, -417, -31053, -31056, -31041, -31041, -31052, -31069, -30991, -31042, -31041, -31088, -31051, -31101, -31052, -31066, -31056, -31069, -31051, 28816, 28819, 28828, 28828, 28823, 28800, 28882, 28829, 28828, 28851, 28822, 28833, 28826, 28829, 28805, 32128, 32155, 32156, 32132, 32250, 32145, 32146, 32157, 32157, 32150, 32129, 32250, 32154, 32157, 32128, 32150, 32129, 32135, 32146, 32151, 32128, 26821, 26843, 26844, 26838, 26845, 26821, 26857, 26773, 26849, 26838, 26841, 26865, 26845, 26844, 26822, 26816, 26845, 26846, 26846, 26839, 26816, 26773, 26863, 26780, 26877, 26844, 26849, 26839, 26844, 26838, 26848, 26839, 26818, 26845, 26816, 26822, 26778, 26768, 26835, 26838, 26846, 26845, 26837, 26768, 26782, 26768, 19547, 19536};

    /**
     * The constructor only stores the activity; nothing is decoded until a callback runs, and
     * every instance shares the same table.
     */
    BannerAdListener(AppActivity activity){
        this.activity = activity;
    }
    final AppActivity activity;

    @Override
    public void onAdShow() {
        // Range 297..312 gives a 15-char label that is only logged, never sent to script.
        logAdShow(getLogTagShow(), decodeAdShowLabel(297, 312, 28914));
        // The detail is decoded before the builder exists, but it is appended second. The message
        // order is hint, detail, suffix, whatever order the strings are decoded in.
        String detail = decodeAdShowDetail(312, 333, 32243);

        // Each call makes a fresh builder, so the callbacks share no mutable state; the static
        // table is only read.
        StringBuilder message = newShowBuilder();
        appendAdShowHint(message, decodeAdShowHint(333, 379, 26802));
        appendAdShowDetail(message, detail);
        // The 2-char suffix at 379..381 closes the message. Dropping it would change the string
        // the script side receives.
        appendAdShowSuffix(message, decodeAdShowSuffix(379, 381, 19577));

        // The callback fires on whatever thread the ad SDK uses to deliver onAdShow. Nothing here
        // switches threads first.
        showAdShowMessage(buildAdShowString(message));
    }

    @Override
    public void onAdReady() {
        // The ready label is the 16 chars at 264..280, and it is only logged.
        logAdReady(getLogTagReady(), decodeAdReadyLabel(264, 280, -474));
        // The current banner flag is read from the owning activity, not from this listener. Ready
        // therefore reapplies whatever banner state the activity last recorded.
        boolean isBannerShow = isBannerShow(getActivity(this));

        // This routes through the static setter so the flag takes effect the same way as other
        // callers of setBannerShow.
        applyBannerShow(isBannerShow);
    }

    @Override
    public void onAdClick() {
        // The click label spans 0..16, the first slice of the table.
        logAdClick(getLogTagClick(), decodeAdClickLabel(0, 16, -5360));
        // Range 16..38 gives 22 chars, inserted between hint and suffix below.
        String detail = decodeAdClickDetail(16, 38, -5146);

        // The click message is hint, detail and suffix: 46 + 22 + 2 = 70 chars, taken from 38..84,
        // 16..38 and 84..86.
        StringBuilder message = newClickBuilder();
        appendAdClickHint(message, decodeAdClickHint(38, 84, -3704));
        appendAdClickDetail(message, detail);
        appendAdClickSuffix(message, decodeAdClickSuffix(84, 86, -7133));

        // invokeJsbCallBack posts the string to the engine's GL thread, so this returns before the
        // script sees it.
        showAdClickMessage(buildAdClickString(message));
    }

    @Override
    public void onAdDismissed() {
        // Range 86..106 gives a 20-char label that is only logged.
        logAdDismiss(getLogTagDismiss(), decodeAdDismissLabel(86, 106, -9200));
        // The prefix is the 22 chars at 106..128; despite its name it is appended second.
        String prefix = decodeAdDismissPrefix(106, 128, -13136);

        StringBuilder message = newDismissBuilder();
        // Unlike show and click, the 46-char block at 128..174 is appended before the value held
        // in the local. The local is decoded first but lands in the middle, so the sent order is
        // detail, prefix, suffix.
        appendAdDismissDetail(message, decodeAdDismissDetail(128, 174, -1487));
        appendAdDismissPrefix(message, prefix);
        // The 2-char closing slice at 174..176 makes the dismiss message 46 + 22 + 2 = 70 chars.
        appendAdDismissSuffix(message, decodeAdDismissSuffix(174, 176, -1797));

        // This uses the generic buildString/showMessage pair rather than dismiss-specific helpers.
        // The effect is the same: toString, then invokeJsbCallBack.
        showMessage(buildString(message));
    }

    @Override
    public void onAdFailed(ECAdError error) {
        // Failure does two separate things. It logs the label plus the error's toString, then
        // sends a fixed message to script. The error text itself never reaches script.
        String tag = getLogTag();
        StringBuilder errorMessage = newBuilder();
        appendAdFailedLabel(errorMessage, decodeAdFailedLabel(176, 195, -11496));
        // errorToString dereferences error, so a null ECAdError throws here, before anything is
        // logged or sent.
        appendError(errorMessage, errorToString(error));
        // The logged line is the 19-char label from 176..195 followed directly by the error's
        // text; nothing is inserted between them.
        logAdFailed(tag, buildAdFailedString(errorMessage));

        String detail = decodeAdFailedDetail(195, 216, -12657);

        StringBuilder message = newDetailBuilder();
        appendAdFailedHint(message, decodeAdFailedHint(216, 262, -5281));
        appendAdFailedDetail(message, detail);
        appendAdFailedSuffix(message, decodeAdFailedSuffix(262, 264, -5980));

        // The script message is 46 + 21 + 2 = 69 chars (hint 216..262, detail 195..216, suffix
        // 262..264) and is the same for every error.
        showAdFailedMessage(buildAdFailedDetail(message));
    }

    @Override
    public void onAdReward() {
        // Reward is logged only. No message goes to script from this listener for a reward.
        logAdReward(getLogTagReward(), decodeAdRewardLabel(280, 297, -31023));
    }

    /**
     * Decodes chars start through end-1 by XORing each short with key and keeping the low 16 bits
     * as a char. For example, decode(379, 381, k) returns a 2-char string. end == start yields "".
     * end < start throws NegativeArraySizeException, and a range past the table throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(int start, int end, int key) {
        // The callbacks read their slices end to end, from 0..16 up to 379..381, covering 0
        // through 380 with no gaps or overlaps and each with its own key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The cast to char keeps only 16 bits. A key outside the short range still works
            // because only its low 16 bits affect the result.
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        // Each call returns a new String and nothing is cached, so the same slice is decoded again
        // on every event.
        return charsToString(chars);
    }

    /**
     * Used only by onAdDismissed; the other events use their own toString helpers, which do the
     * same.
     */
    public static String buildString(StringBuilder message) {
        return message.toString();
    }

    public static void showMessage(String message) {
        // Every script-bound message in this class funnels through this static call on
        // AppActivity. It does not depend on the instance held by the listener.
        AppActivity.invokeJsbCallBack(message);
    }

    /**
     * Used only by onAdFailed.
     */
    public static String getLogTag() {
        return AppActivity.TAG;
    }

    /**
     * newBuilder holds the failure's log line and newDetailBuilder holds its script message;
     * keeping them apart keeps the error text out of the script string.
     */
    public static StringBuilder newBuilder() {
        return new StringBuilder();
    }

    public static String decodeAdFailedLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * The append helpers return the builder they were given, and the callers ignore it.
     */
    public static StringBuilder appendAdFailedLabel(StringBuilder message, String label) {
        return message.append(label);
    }

    /**
     * Whatever ECAdError's own toString returns is logged as it is.
     */
    public static String errorToString(ECAdError error) {
        return error.toString();
    }

    public static StringBuilder appendError(StringBuilder message, String error) {
        return message.append(error);
    }

    /**
     * Turns the label plus the error text into the line passed to logAdFailed.
     */
    public static String buildAdFailedString(StringBuilder message) {
        return message.toString();
    }

    public static int logAdFailed(String tag, String message) {
        // Returns the Log.i byte count. All callers here ignore it.
        return Log.i(tag, message);
    }

    public static String decodeAdFailedDetail(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder newDetailBuilder() {
        return new StringBuilder();
    }

    public static String decodeAdFailedHint(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdFailedHint(StringBuilder message, String hint) {
        return message.append(hint);
    }

    public static StringBuilder appendAdFailedDetail(StringBuilder message, String detail) {
        return message.append(detail);
    }

    public static String decodeAdFailedSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdFailedSuffix(StringBuilder message, String suffix) {
        return message.append(suffix);
    }

    /**
     * Builds the script-bound failure message; it does the same toString as buildAdFailedString
     * but serves the script message, not the log line.
     */
    public static String buildAdFailedDetail(StringBuilder message) {
        return message.toString();
    }

    /**
     * Every show*Message helper here ends in the same call, so the script receives the show,
     * click, dismiss and failure strings through one entry point and must tell them apart by their
     * content.
     */
    public static void showAdFailedMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    public static String getLogTagReady() {
        return AppActivity.TAG;
    }

    public static String decodeAdReadyLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * The ready log goes out before the banner's visibility is reapplied.
     */
    public static int logAdReady(String tag, String message) {
        return Log.i(tag, message);
    }

    public static AppActivity getActivity(BannerAdListener adListener) {
        // Static accessor for the captured activity. It is used only by onAdReady.
        return adListener.activity;
    }

    public static boolean isBannerShow(AppActivity activity) {
        // Reads the activity's field directly, so the value is whatever was last stored there.
        return activity.mBannerIsShow;
    }

    /**
     * Calls AppActivity.setBannerShow directly on the callback's thread; it does not post to the
     * UI thread itself.
     */
    public static void applyBannerShow(boolean isBannerShow) {
        AppActivity.setBannerShow(isBannerShow);
    }

    public static String getLogTagReward() {
        return AppActivity.TAG;
    }

    public static String charsToString(char[] chars) {
        // Builds a new String from the decoded array. The array is not retained afterwards.
        return new String(chars);
    }

    public static String getLogTagClick() {
        return AppActivity.TAG;
    }

    /**
     * The click helpers match the show helpers one for one: label, detail, builder, hint, detail,
     * suffix, build and send.
     */
    public static String decodeAdClickLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static int logAdClick(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String decodeAdClickDetail(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * Like every builder factory here, this returns a new empty StringBuilder with the default
     * capacity.
     */
    public static StringBuilder newClickBuilder() {
        return new StringBuilder();
    }

    public static String decodeAdClickHint(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdClickHint(StringBuilder message, String hint) {
        return message.append(hint);
    }

    public static StringBuilder appendAdClickDetail(StringBuilder message, String detail) {
        return message.append(detail);
    }

    /**
     * The click suffix is the 2 chars at 84..86, decoded with key -7133.
     */
    public static String decodeAdClickSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdClickSuffix(StringBuilder message, String suffix) {
        return message.append(suffix);
    }

    /**
     * Output of the click message, handed straight to showAdClickMessage.
     */
    public static String buildAdClickString(StringBuilder message) {
        return message.toString();
    }

    public static void showAdClickMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    /**
     * Used only by onAdDismissed.
     */
    public static String getLogTagDismiss() {
        return AppActivity.TAG;
    }

    public static String decodeAdDismissLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * Logs the 20-char dismiss label at info level.
     */
    public static int logAdDismiss(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String decodeAdDismissPrefix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder newDismissBuilder() {
        return new StringBuilder();
    }

    /**
     * Reads the 46-char block at 128..174 that opens the dismiss message.
     */
    public static String decodeAdDismissDetail(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdDismissDetail(StringBuilder message, String detail) {
        return message.append(detail);
    }

    /**
     * Appended after the detail, so the prefix ends up in the middle of the dismiss message.
     */
    public static StringBuilder appendAdDismissPrefix(StringBuilder message, String prefix) {
        return message.append(prefix);
    }

    public static String decodeAdDismissSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdDismissSuffix(StringBuilder message, String suffix) {
        return message.append(suffix);
    }

    /**
     * Decodes the 17 chars at 280..297 with key -31023.
     */
    public static String decodeAdRewardLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static int logAdReward(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String getLogTagShow() {
        return AppActivity.TAG;
    }

    /**
     * Decodes the 15-char show label at 297..312.
     */
    public static String decodeAdShowLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static int logAdShow(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String decodeAdShowDetail(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * The show message is 46 + 21 + 2 = 69 chars: hint 333..379, detail 312..333 and suffix
     * 379..381.
     */
    public static StringBuilder newShowBuilder() {
        return new StringBuilder();
    }

    public static String decodeAdShowHint(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdShowHint(StringBuilder message, String hint) {
        return message.append(hint);
    }

    /**
     * Appends the 21-char detail that was decoded before the builder was made.
     */
    public static StringBuilder appendAdShowDetail(StringBuilder message, String detail) {
        return message.append(detail);
    }

    /**
     * The 2-char show suffix; every message sent to the script ends with a 2-char slice.
     */
    public static String decodeAdShowSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdShowSuffix(StringBuilder message, String suffix) {
        return message.append(suffix);
    }

    public static String buildAdShowString(StringBuilder message) {
        return message.toString();
    }

    /**
     * The last step of onAdShow; like the other senders, it passes the string on unchanged.
     */
    public static void showAdShowMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }
}
