/*
 * Turns ad SDK events into info log lines under AppActivity.TAG and, for show, click, failure and
 * dismiss, into messages sent through AppActivity.invokeJsbCallBack rather than
 * requestJsbCallBack. Each text is a slice of the masked encodedChars table, decoded by decode
 * with its own key. A handler first decodes and logs a label, then assembles a script message in a
 * new StringBuilder from a hint, a detail and a two-char suffix. Dismiss sends a second, separate
 * notice after its message, while ready and reward only log.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

/**
 * Second listener of the same shape, with its own masked table and offsets. Compared with the
 * other listener, ready only logs and never touches the banner flag, and dismiss sends two
 * messages to script.
 */
class InterstitialAdListener implements IECAdListener {
    /**
     * Slices are read as [start, end) with per-call keys. They run contiguously from 0 to 459, so
     * inserting text anywhere shifts every later range used in this class.
     */
    private static short[] encodedChars = {-5693, -5692, -5666, -5681, -5672, -5671, -5666, -5693, -5666, -5693, -5685, -5690, -5750, -5691, -5692, -5653, -5682, -5655, -5690, -5693, -5687, -5695, -1318, -1323, -1328, -1318, -1326, -1360, -1328, -1321, -1331, -1316, -1333, -1360, -1328, -1321, -1334, -1316, -1333, -1331, -1320, -1315, -1334, -1398, -5520, -5522, -5527, -5533, -5528, -5520, -5540, -5600, -5548, -5533, -5524, -5564, -5528, -5527, -5517, -5515, -5528, -5525, -5525, -5534, -5515, -5600, -5542, -5591, -5560, -5527, -5548, -5534, -5527, -5533, -5547, -5534, -5513, -5528, -5515, -5517, -5585, -5595, -5530, -5533, -5525, -5528, -5536, -5595, -5589, -5595, -3511, -3518, -15824, -15817, -15827, -15812, -15829, -15830, -15827, -15824, -15827, -15824, -15816, -15819, -15751, -15818, -15817, -15848, -15811, -15843, -15824, -15830, -15820, -15824, -15830, -15830, -15812, -15811, -8431, -8418, -8419, -8447, -8425, -8325, -8421, -8420, -8442, -8425, -8448, -8325, -8421, -8420, -8447, -8425, -8448, -8442, -8429, -8426, -8447, -8383, -295, -313, -320, -310, -319, -295, -267, -375, -259, -310, -315, -275, -319, -320, -294, -292, -319, -318, -318, -309, -292, -375, -269, -384, -287, -320, -259, -309, -320, -310, -260, -309, -290, -319, -292, -294, -378, -372, -305, -310, -318, -319, -311, -372, -382, -372, -10686, -10679, -8463, -8465, -8472, -8478, -8471, -8463, -8483, -8543, -8491, -8478, -8467, -8507, -8471, -8472, -8462, -8460, -8471, -8470, -8470, -8477, -8460, -8543, -8485, -8536, -8503, -8472, -8505, -8478, -8507, -8470, -8471, -8459, -8477, -8530, -8540, -8497, -8472, -8462, -8477, -8460, -8540, -8529, -16062, -16059, -16033, -16050, -16039, -16040, -16033, -16062, -16033, -16062, -16054, -16057, -16117, -16060, -16059, -16022, -16049, -16019, -16054, -16062, -16057, -16050, -16049, -16111, -16117, -12330, -12335, -12327, -12324, -12359, -12327, -12322, -12348, -12331, -12350, -12359, -12327, -12322, -12349, -12331, -12350, -12348, -12335, -12332, -12349, -12413, -10467, -10493, -10492, -10482, -10491, -10467, -10447, -10419, -10439, -10482, -10495, -10455, -10491, -10492, -10466, -10472, -10491, -10490, -10490, -10481, -10472, -10419, -10441, -10428, -10459, -10492, -10439, -10481, -10492, -10482, -10440, -10481, -10470, -10491, -10472, -10466, -10430, -10424, -10485, -10482, -10490, -10491, -10483, -10424, -10426, -10424, -15767, -15774, -6709, -6708, -6698, -6713, -6704, -6703, -6698, -6709, -6698, -6709, -6717, -6706, -6782, -6707, -6708, -6685, -6714, -6672, -6713, -6717, -6714, -6693, -24672, -24665, -24643, -24660, -24645, -24646, -24643, -24672, -24643, -24672, -24664, -24667, -24599, -24666, -24665, -24696, -24659, -24677, -24660, -24642, -24664, -24645, -24659, 26146, 26149, 26175, 26158, 26169, 26168, 26175, 26146, 26175, 26146, 26154, 26151, 26219, 26148, 26149, 26122, 26159, 26136, 26147, 26148, 26172, 27855, 27860, 27859, 27851, 27829, 27861, 27858, 27848, 27865, 27854, 27829, 27861, 27858, 27855, 27865, 27854, 27848, 27869, 27864, 27855, 27791, 19547, 19525, 19522, 19528, 19523, 19547, 19575, 19467, 19583, 19528, 19527, 19567, 19523, 19522, 19544, 19550, 19523, 19520, 19520, 19529, 19550, 19467, 19569, 19458, 19555, 19522, 19583, 19529, 19522, 19528, 19582, 19529, 19548, 19523, 19550, 19544, 19460, 19470, 19533, 19528, 19520, 19523, 19531, 19470, 19456, 19470, 25794, 25801};

    InterstitialAdListener(AppActivity activity){
        this.activity = activity;
    }
    final AppActivity activity;

    @Override
    public void onAdShow() {
        // Range 369..390 gives 21 chars, used only for the log line.
        logAdShow(getLogTagShow(), decodeAdShowLabel(369, 390, 26187));
        // The 21-char show detail at 390 to 411 is decoded before the builder exists.
        String detail = decodeAdShowDetail(390, 411, 27836);

        // A new builder for each event, so no earlier message carries over.
        StringBuilder message = newShowBuilder();
        // Show messages are built as hint, then detail, then suffix. The detail is decoded one
        // line earlier but appended in the middle.
        appendAdShowHint(message, decodeAdShowHint(411, 457, 19500));
        appendAdShowDetail(message, detail);
        // The show message totals 46 + 21 + 2 = 69 chars.
        appendAdShowSuffix(message, decodeAdShowSuffix(457, 459, 25824));

        // One script callback per show.
        showAdShowMessage(buildAdShowString(message));
    }

    @Override
    public void onAdReady() {
        // Ready only logs here. This listener reads no banner state, so showing or hiding the
        // banner on ready has to happen elsewhere.
        logAdReady(getLogTagReady(), decodeAdReadyLabel(324, 346, -6750));
    }

    @Override
    public void onAdClick() {
        // The click label uses the first slice, 0..22.
        logAdClick(getLogTagClick(), decodeAdClickLabel(0, 22, -5718));
        // The click detail is 22 chars at 22 to 44.
        String detail = decodeAdClickDetail(22, 44, -1351);

        StringBuilder message = newClickBuilder();
        // The click hint is 46 chars at 44 to 90, so the full message is 46 + 22 + 2 = 70 chars.
        appendAdClickHint(message, decodeAdClickHint(44, 90, -5625));
        appendAdClickDetail(message, detail);
        // The 2-char suffix at 90..92 ends the click message.
        appendAdClickSuffix(message, decodeAdClickSuffix(90, 92, -3477));

        // One script callback per click, through the same bridge as show.
        showAdClickMessage(buildAdClickString(message));
    }

    @Override
    public void onAdFailed(ECAdError error) {
        // The tag is fetched first but used only when the log line is written.
        String tag = getLogTag();
        StringBuilder errorMessage = newBuilder();
        // Range 230..255 gives a 25-char label, followed directly by the error's toString in the
        // log line.
        appendAdFailedLabel(errorMessage, decodeAdFailedLabel(230, 255, -16085));
        // A null error throws here, so neither the log line nor the script message is produced.
        appendError(errorMessage, errorToString(error));
        // The log line is written before the script message is built, so each failure with a
        // non-null error produces the log first and the callback second.
        logAdFailed(tag, buildAdFailedString(errorMessage));

        // The script-facing failure message omits the error text. Only fixed decoded parts are
        // sent.
        String detail = decodeAdFailedDetail(255, 276, -12368);
        StringBuilder message = newDetailBuilder();
        // The hint is 46 chars at 276 to 322 and the detail is 21 chars at 255 to 276, giving 69
        // chars with the suffix.
        appendAdFailedHint(message, decodeAdFailedHint(276, 322, -10390));
        appendAdFailedDetail(message, detail);
        // Suffix range 322..324 closes the failure message before it is sent.
        appendAdFailedSuffix(message, decodeAdFailedSuffix(322, 324, -15797));

        // Sent through invokeJsbCallBack like the other messages.
        showAdFailedMessage(buildAdFailedDetail(message));
    }

    @Override
    public void onAdDismissed() {
        // Range 92..118 gives a 26-char label, logged only.
        logAdDismiss(getLogTagDismiss(), decodeAdDismissLabel(92, 118, -15783));
        // The prefix is 22 chars at 118 to 140; it is decoded before the builder but appended
        // second.
        String prefix = decodeAdDismissPrefix(118, 140, -8334);

        StringBuilder message = newDismissBuilder();
        // The 46-char detail goes first and the earlier-decoded prefix second, so the sent order
        // is detail, prefix, suffix.
        appendAdDismissDetail(message, decodeAdDismissDetail(140, 186, -338));
        appendAdDismissPrefix(message, prefix);
        // The suffix at 186 to 188 ends a message of 46 + 22 + 2 = 70 chars.
        appendAdDismissSuffix(message, decodeAdDismissSuffix(186, 188, -10656));

        // The first of two script callbacks on dismiss. Its order relative to the notice below is
        // fixed by these two lines, and script code may depend on receiving the message before the
        // notice.
        showAdDismissMessage(buildAdDismissString(message));
        // The notice is a separate 42-char string at 188..230, sent as its own callback rather
        // than appended to the message.
        showAdDismissNotice(decodeAdDismissNotice(188, 230, -8570));
    }

    @Override
    public void onAdReward() {
        // Range 346..369 gives a 23-char label. Reward produces a log line only, with no script
        // callback.
        logAdReward(getLogTagReward(), decodeAdRewardLabel(346, 369, -24631));
    }

    /**
     * XORs each short in [start, end) with key and narrows it to a 16-bit char. Zero length
     * returns "". A reversed or out-of-table range throws before any string is built.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Only the low 16 bits of key matter, because the XOR result is cast to char.
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return charsToString(chars);
    }

    /**
     * The notice slice runs from 188 to 230 and gives 42 chars.
     */
    public static String decodeAdDismissNotice(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static void showAdDismissNotice(String message) {
        // Sent through the same static bridge as every other message, on the thread the SDK used
        // for the callback.
        AppActivity.invokeJsbCallBack(message);
    }

    /**
     * Every getLogTag variant in this class returns the same AppActivity.TAG.
     */
    public static String getLogTag() {
        return AppActivity.TAG;
    }

    /**
     * This builder is for the failure log line; newDetailBuilder makes the separate script
     * message.
     */
    public static StringBuilder newBuilder() {
        return new StringBuilder();
    }

    public static String decodeAdFailedLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * The append helpers return the builder they were given, so calls on them can be chained.
     */
    public static StringBuilder appendAdFailedLabel(StringBuilder message, String label) {
        return message.append(label);
    }

    public static String errorToString(ECAdError error) {
        // A null argument throws NullPointerException here.
        return error.toString();
    }

    public static StringBuilder appendError(StringBuilder message, String error) {
        return message.append(error);
    }

    /**
     * Takes a copy of the builder's contents at call time.
     */
    public static String buildAdFailedString(StringBuilder message) {
        return message.toString();
    }

    public static int logAdFailed(String tag, String message) {
        // Log.i returns the number of bytes written. The value is discarded by onAdFailed.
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

    public static String buildAdFailedDetail(StringBuilder message) {
        return message.toString();
    }

    /**
     * Sends the failure message through the same invokeJsbCallBack bridge as show and click.
     */
    public static void showAdFailedMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    public static String getLogTagReady() {
        return AppActivity.TAG;
    }

    /**
     * The ready label is 22 chars at 324 to 346.
     */
    public static String decodeAdReadyLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static int logAdReady(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String getLogTagReward() {
        return AppActivity.TAG;
    }

    /**
     * The reward label is 23 chars at 346 to 369.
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

    public static String charsToString(char[] chars) {
        // A fresh String is built from the decoded chars.
        return new String(chars);
    }

    public static String getLogTagClick() {
        return AppActivity.TAG;
    }

    /**
     * The click label is 22 chars at 0 to 22, the start of the table.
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

    public static String decodeAdClickSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdClickSuffix(StringBuilder message, String suffix) {
        return message.append(suffix);
    }

    public static String buildAdClickString(StringBuilder message) {
        return message.toString();
    }

    public static void showAdClickMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    public static String getLogTagDismiss() {
        return AppActivity.TAG;
    }

    /**
     * The dismiss log label is 26 chars at 92 to 118.
     */
    public static String decodeAdDismissLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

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
     * The dismiss detail is 46 chars at 140 to 186 and is appended before the prefix.
     */
    public static String decodeAdDismissDetail(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdDismissDetail(StringBuilder message, String detail) {
        return message.append(detail);
    }

    public static StringBuilder appendAdDismissPrefix(StringBuilder message, String prefix) {
        return message.append(prefix);
    }

    public static String decodeAdDismissSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdDismissSuffix(StringBuilder message, String suffix) {
        return message.append(suffix);
    }

    public static String buildAdDismissString(StringBuilder message) {
        return message.toString();
    }

    public static void showAdDismissMessage(String message) {
        // The dismiss message and the notice both reach script through invokeJsbCallBack, so the
        // script side sees two separate calls per dismiss.
        AppActivity.invokeJsbCallBack(message);
    }

    public static String decodeAdShowLabel(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static int logAdShow(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String decodeAdShowDetail(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder newShowBuilder() {
        return new StringBuilder();
    }

    /**
     * The show hint is 46 chars at 411 to 457.
     */
    public static String decodeAdShowHint(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendAdShowHint(StringBuilder message, String hint) {
        return message.append(hint);
    }

    public static StringBuilder appendAdShowDetail(StringBuilder message, String detail) {
        return message.append(detail);
    }

    /**
     * The two-char suffix at 457 to 459 is the last part of the table.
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
     * Sends the show message through the same bridge as every other callback in this class.
     */
    public static void showAdShowMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }
}
