/*
 * Receives feed ad events from the ad SDK and writes each one as an info log line under
 * AppActivity.TAG. Unlike the other listeners, it sends nothing to the script side. Each log text
 * is one slice of the masked encodedChars table, decoded with its own key. Ready is the only event
 * with a side effect: it reads the owner activity's mInfeedIsShow flag and passes it to the static
 * AppActivity.setInfeedShow.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

/**
 * 广告事件回调
 */
class InfeedAdListener implements IECAdListener
{
    /**
     * Text for the log messages. decodeString turns one slice of it into a string, and each slice
     * uses its own key.
     */
    private static short[] encodedChars = {
            -567, -562, -570, -571, -571, -572, -640,
            -561, -562, -543, -572, -541, -564, -567,
            -573, -565, -8712, -8705, -8713, -8716, -8716,
            -8715, -8783, -8706, -8705, -8752, -8715, -8747,
            -8712, -8734, -8708, -8712, -8734, -8734,
            -8716, -8715, -10353, -10360, -10368, -10365,
            -10365, -10366, -10298, -10359, -10360, -10329,
            -10366, -10336, -10361, -10353, -10358, -10365,
            -10366, -10276, -10298, -3310, -3307, -3299,
            -3298, -3298, -3297, -3237, -3308, -3307,
            -3270, -3297, -3287, -3298, -3302, -3297,
            -3326, -28939, -28942, -28934, -28935, -28935,
            -28936, -28996, -28941, -28942, -28963, -28936,
            -28978, -28935, -28949, -28931, -28946,
            -28936, 19824, 19831, 19839, 19836, 19836, 19837,
            19769, 19830, 19831, 19800, 19837, 19786, 19825,
            19830, 19822
    };
    /**
     * Set once by the constructor. onAdReady reads mInfeedIsShow through it, so a null owner would
     * throw there.
     */
    final AppActivity owner;


    @Override
    public void onAdReady()
    {
        // Logs the ready event, then passes the owner's current mInfeedIsShow flag to the static
        // setInfeedShow.
        logInfo6(getLogTag5(), decodeText6(55, 71, -3205));
        // The flag is read when ready fires, not at construction, so a change to mInfeedIsShow
        // made before the ad is ready is picked up.
        setInfeedShow(getActivity2(getActivity(this)));
    }

    @Override
    public void onAdShow()
    {
        // The show label is the last slice, 88 to 103, giving 15 chars.
        logInfo2(getLogTag(), decodeText2(88, 103, 19737));
    }

    @Override
    public void onAdFailed(ECAdError error)
    {
        // error must not be null, because describeError calls toString on it. The logged line is a
        // decoded prefix followed by that text.
        String TAG = getLogTag4();
        // The log line is the 19-char prefix from 36 to 55, followed by the error text.
        StringBuilder sb = newStringBuilder();
        appendText(sb, decodeText5(36, 55, -10266));
        appendText2(sb, describeError(error));

        String str = toText(sb);
        // Failure is logged only; no script callback is sent from this listener.
        logInfo5(TAG, str);
    }

    @Override
    public void onAdClick()
    {
        // Click uses the first slice, 0 to 16, giving 16 chars.
        logInfo3(getLogTag2(), decodeText3(0, 16, -608));
    }

    @Override
    public void onAdReward() {
        logInfo(getLogTag6(), decodeText(71, 88, -29028));
    }

    /**
     * owner is the activity whose mInfeedIsShow flag onAdReady reads.
     */
    InfeedAdListener(final AppActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAdDismissed() {
        // Dismiss only logs a 20-char label from 16 to 36; this listener requests no reload.
        logInfo4(getLogTag3(), decodeText4(16, 36, -8815));
    }

    /**
     * Copies entries start to end-1, XORs each with key and keeps the low 16 bits as a char. For
     * example, (71, 88) gives 17 chars. If end is below start, array creation throws. If end runs
     * past the array, indexing throws.
     */
    private static String decodeString(int start, int end, int key) {

        char[] chars = new char[end - start];
        for(int i = 0; i < (end - start); i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        // newString builds a fresh String from the decoded chars.
        return newString(chars);
    }

    public static String decodeText(int start, int end, int key) {
        return decodeString(start, end, key);
    }

    /**
     * Returns the result of Log.i. No caller here uses it.
     */
    public static int logInfo(String tag, String msg) {
        return Log.i(tag, msg);
    }

    /**
     * Every getLogTag variant in this class returns the same AppActivity.TAG.
     */
    public static String getLogTag() {
        return AppActivity.TAG;
    }

    public static String decodeText2(int start, int end, int key) {
        return decodeString(start, end, key);
    }

    public static int logInfo2(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static String newString(char[] chars) {
        return new String(chars);
    }

    public static String getLogTag2() {
        return AppActivity.TAG;
    }

    public static String decodeText3(int start, int end, int key) {
        return decodeString(start, end, key);
    }

    public static int logInfo3(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static String getLogTag3() {
        return AppActivity.TAG;
    }

    public static String decodeText4(int start, int end, int key) {
        return decodeString(start, end, key);
    }

    public static int logInfo4(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static String getLogTag4() {
        return AppActivity.TAG;
    }

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    public static String decodeText5(int start, int end, int key) {
        return decodeString(start, end, key);
    }

    public static StringBuilder appendText(StringBuilder sb, String v) {
        return sb.append(v);
    }

    /**
     * Throws NullPointerException on a null error.
     */
    public static String describeError(ECAdError error) {
        return error.toString();
    }

    public static StringBuilder appendText2(StringBuilder sb, String str) {
        return sb.append(str);
    }

    public static String toText(StringBuilder sb) {
        return sb.toString();
    }

    public static int logInfo5(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static String getLogTag5() {
        return AppActivity.TAG;
    }

    public static String decodeText6(int start, int end, int key) {
        return decodeString(start, end, key);
    }

    public static int logInfo6(String tag, String msg) {
        return Log.i(tag, msg);
    }

    /**
     * Returns the owner field; in this class only onAdReady calls it.
     */
    public static AppActivity getActivity(InfeedAdListener obj) {
        return obj.owner;
    }

    /**
     * Reads the instance field mInfeedIsShow of the given activity, so a null activity throws
     * NullPointerException.
     */
    public static boolean getActivity2(AppActivity activity) {
        return activity.mInfeedIsShow;
    }

    /**
     * Forwards to the static AppActivity.setInfeedShow, so the value is applied there and not
     * stored in this listener.
     */
    public static void setInfeedShow(boolean v) {
        AppActivity.setInfeedShow(v);
    }

    public static String getLogTag6() {
        return AppActivity.TAG;
    }
}
