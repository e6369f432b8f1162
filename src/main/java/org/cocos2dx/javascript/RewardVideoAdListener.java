/*
 * Handles the ad callbacks for a reward video tied to one AppActivity. Every text it logs or sends
 * is rebuilt on demand by decode from a slice of the static table encodedChars, each slice with
 * its own key. Show, dismiss and reward set the static AppActivity.m_bResumeSkipSplash flag and
 * pass composed messages to AppActivity.invokeJsbCallBack, and reward sends two of them. Dismiss
 * also reloads the activity's reward video ad when it has one, while failure and readiness are
 * only logged. Each step goes through a small static helper that makes a single call.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.ec.union.ad.sdk.api.ECAd;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

/**
 * Ad listener bound to one AppActivity. Each callback logs a decoded line, and most also build a
 * message from decoded parts and pass it to AppActivity.invokeJsbCallBack.
 */
class RewardVideoAdListener implements IECAdListener {

    /**
     * The dismiss callback reads the reward video ad from this activity.
     */
    final AppActivity outerActivity;

    /**
     * Keeps the activity that onAdDismissed later passes to
     * AppActivity.getRewardVideoAdFromActivity. No null check is done here.
     */
    RewardVideoAdListener(AppActivity activity) {
        this.outerActivity = activity;
    }

    // XOR-decodes the slice [start, end) of encodedChars with the given key
    private static String decode(int start, int end, int key) {
        // The slice length is end minus start, so start equal to end yields an empty string and
        // end below start throws NegativeArraySizeException. Any end past the table length throws
        // ArrayIndexOutOfBoundsException on the first index beyond it.
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            // Each short is XORed with an int key, and the cast keeps only the low 16 bits. A
            // negative key therefore acts as its 16-bit two's-complement pattern. The same key
            // must be used for every position of one slice.
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }

        // Always builds a new String from the decoded characters.
        return valueOf(chars);
    }

    /**
     * new String(char[]) copies the array, so the returned text does not change if chars is
     * modified later.
     */
    public static String valueOf(char[] chars)
    {
        return new String(chars);
    }

    /**
     * Unlike show, dismiss and reward, a click leaves AppActivity.m_bResumeSkipSplash untouched.
     * It logs once and sends exactly one message.
     */
    @Override
    public void onAdClick() {
        // The log line is decoded and written before the message is built, so the log entry
        // precedes the callback.
        logClick(getTagForClick(), decodeClickLogMessage(0, 21, -1909));
        // This is decoded before the builder exists and held in a local, so the prefix can still
        // be appended ahead of it.
        String text = decodeClickText(21, 38, -7344);
        StringBuilder builder = createClickBuilder();
        // This piece is decoded after the text but appended before it. The message is prefix, then
        // text, then the two-character suffix from slice 84-86.
        String prefix = decodeClickPrefix(38, 84, -4983);
        appendClickPrefix(builder, prefix);
        appendClickText(builder, text);
        // Worked size: decode(84, 86, -2954) allocates 86 − 84 = 2 chars and reads only positions
        // 84 and 85.
        String suffix = decodeClickSuffix(84, 86, -2954);
        appendClickSuffix(builder, suffix);
        // Worked length: 46 + 17 + 2 = 65 chars for the prefix, text and suffix slices.
        String message = buildClickString(builder);
        sendClickMessage(message);
    }
	
	/**
	 * Every tag getter in this class returns the same AppActivity.TAG, so all of this listener's
	 * log entries share one tag.
	 */
	public static String getTagForClick() {
        return AppActivity.TAG;
    }

    /**
     * Each decodeX helper passes straight through to decode. The slice and key come entirely from
     * the caller, so the helper's name does not fix which text is produced.
     */
    public static String decodeClickLogMessage(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * Returns the int from Log.i, which every caller here ignores.
     */
    public static int logClick(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String decodeClickText(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder createClickBuilder() {
        return new StringBuilder();
    }

    public static String decodeClickPrefix(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * The append helpers return the builder they receive. Callers ignore that return and keep
     * using their own reference.
     */
    public static StringBuilder appendClickPrefix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static StringBuilder appendClickText(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String decodeClickSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendClickSuffix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String buildClickString(StringBuilder builder) {
        return builder.toString();
    }

    /**
     * Click, dismiss and show all hand their message to the same static
     * AppActivity.invokeJsbCallBack, and no instance state is involved.
     */
    public static void sendClickMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    @Override
    public void onAdDismissed()
    {
        // Logging comes first, then the resume flag is set, then the optional reload runs, and the
        // message is sent last.
        logDismiss(getTagForDismiss(), decodeDismissLogMessage(86, 111, -14970));

        // This is set before the reload and the callback, so it is already true when either of
        // them runs.
        AppActivity.m_bResumeSkipSplash = true;

		// getOuterActivity and getEnclosingActivity both read outerActivity, so the two lookups in
		// this method always get the same instance.
		AppActivity activity = getOuterActivity(this);
        // When this is non-null, the ad is reloaded on every dismiss, not just the first.
        ECAd ad = getAdFromActivity(activity);

        // The reload is skipped when the activity holds no reward video ad. The ad is then fetched
        // a second time for the reload call itself.
        if (ad != null)
        {
            AppActivity enclosingActivity = getEnclosingActivity(this);
            ECAd reloadTarget = getAdForReload(enclosingActivity);
            // The argument passed to loadAd is the decoded 111-121 slice.
            String reloadMessage = decodeReloadMessage(111, 121, -10487);
            // loadAd is called before the dismiss message is decoded or built, so this call always
            // comes before the callback.
            reloadAd(reloadTarget, reloadMessage);
        }

        // The slice decoded first here is appended second. The message is the 138-184 slice, then
        // the 121-138 slice, then the 184-186 suffix.
        String text = decodeDismissPrefix(121, 138, -13835);
        StringBuilder builder = createDismissBuilder();
        String body = decodeDismissBody(138, 184, -8318);
        // This helper receives the body slice despite its name, and the next helper receives the
        // first-decoded text. Swapping the arguments would reverse the message order.
        appendDismissPrefix(builder, body);
        appendDismissBody(builder, text);
        String suffix = decodeDismissSuffix(184, 186, -11129);
        appendDismissSuffix(builder, suffix);
        // Worked length: the parts give 46 + 17 + 2 = 65 chars.
        String message = buildDismissString(builder);
        sendDismissMessage(message);
    }

    public static String getTagForDismiss() {
        return AppActivity.TAG;
    }

    public static String decodeDismissLogMessage(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static int logDismiss(String tag, String message) {
        return Log.i(tag, message);
    }

    /**
     * This returns the same field as getEnclosingActivity, so the two can be swapped freely.
     */
    public static AppActivity getOuterActivity(RewardVideoAdListener listener) {
        return listener.outerActivity;
    }

    public static ECAd getAdFromActivity(AppActivity activity) {
        return AppActivity.getRewardVideoAdFromActivity(activity);
    }

    public static AppActivity getEnclosingActivity(RewardVideoAdListener listener) {
        return listener.outerActivity;
    }

    /**
     * Makes the same call as getAdFromActivity, so the result depends only on the activity passed
     * in.
     */
    public static ECAd getAdForReload(AppActivity activity) {
        return AppActivity.getRewardVideoAdFromActivity(activity);
    }

    public static String decodeReloadMessage(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * ad is used without a check, so callers must pass a non-null ad. onAdDismissed calls this
     * only inside its null check.
     */
    public static void reloadAd(ECAd ad, String text) {
        ad.loadAd(text);
    }

    public static String decodeDismissPrefix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder createDismissBuilder() {
        return new StringBuilder();
    }

    public static String decodeDismissBody(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendDismissPrefix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static StringBuilder appendDismissBody(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String decodeDismissSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendDismissSuffix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String buildDismissString(StringBuilder builder) {
        return builder.toString();
    }

    public static void sendDismissMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    @Override
    public void onAdReward()
    {
        // Here the flag is set before anything is logged, unlike in onAdDismissed.
        AppActivity.m_bResumeSkipSplash = true;
        // The log slice 231-253 is 22 chars long.
        logReward(getTagForReward(), decodeRewardLogMessage(231, 253, -24702));
        // Worked size: decode(253, 296, -23157) yields 296 − 253 = 43 chars, which are sent
        // unchanged.
        String rewardText = decodeRewardText(253, 296, -23157);
        // A reward produces two callbacks. This first one carries the 253-296 slice on its own,
        // before the composed message is built.
        forwardRewardStart(rewardText);

        String text = decodeRewardPrefix(296, 314, -31783);
        StringBuilder builder = createRewardBuilder();
        String body = decodeRewardBody(314, 360, -25723);
        // The order follows the dismiss callback: the 314-360 slice, then the 296-314 slice, then
        // the 360-362 suffix.
        appendRewardPrefix(builder, body);
        appendRewardBody(builder, text);
        String suffix = decodeRewardSuffix(360, 362, -24818);
        appendRewardSuffix(builder, suffix);
        // Worked length: 46 + 18 + 2 = 66 chars for the second reward message.
        String message = buildRewardString(builder);
        forwardRewardResult(message);
    }

    public static String getTagForReward() {
        return AppActivity.TAG;
    }

    public static String decodeRewardLogMessage(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static int logReward(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String decodeRewardText(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * Both reward forwarders call AppActivity.invokeJsbCallBack, and onAdReward calls this one
     * first. The start text is therefore handed over before the composed result.
     */
    public static void forwardRewardStart(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    public static String decodeRewardPrefix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder createRewardBuilder() {
        return new StringBuilder();
    }

    public static String decodeRewardBody(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendRewardPrefix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static StringBuilder appendRewardBody(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String decodeRewardSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendRewardSuffix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String buildRewardString(StringBuilder builder) {
        return builder.toString();
    }

    public static void forwardRewardResult(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    @Override
    public void onAdShow()
    {
        // The flag is set when the ad shows, so it is true even if no dismiss or reward callback
        // follows.
        AppActivity.m_bResumeSkipSplash = true;

        // The show slices use positive keys. Because decode keeps only 16 bits, the sign of the
        // key only changes which table values pair with it.
        logShow(getTagForShow(), decodeShowLogMessage(362, 382, 27512));
        // These 16 chars end up in the middle of the message. The whole message is 46 + 16 + 2 =
        // 64 chars.
        String text = decodeShowText(382, 398, 28114);
        StringBuilder builder = createShowBuilder();
        // The message is the 398-444 slice, then the 382-398 text, then the 444-446 suffix.
        String prefix = decodeShowPrefix(398, 444, 27572);
        appendShowPrefix(builder, prefix);
        appendShowText(builder, text);
        String suffix = decodeShowSuffix(444, 446, 27980);
        appendShowSuffix(builder, suffix);
        String message = buildShowString(builder);
        // Show sends one message, and the flag was already set before logging.
        sendShowMessage(message);
    }

    public static String getTagForShow() {
        return AppActivity.TAG;
    }

    public static String decodeShowLogMessage(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static int logShow(String tag, String message) {
        return Log.i(tag, message);
    }

    public static String decodeShowText(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder createShowBuilder() {
        return new StringBuilder();
    }

    public static String decodeShowPrefix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendShowPrefix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static StringBuilder appendShowText(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String decodeShowSuffix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendShowSuffix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String buildShowString(StringBuilder builder) {
        return builder.toString();
    }

    public static void sendShowMessage(String message) {
        AppActivity.invokeJsbCallBack(message);
    }

    /**
     * A failure is only logged and no callback is sent, so the script side receives nothing on
     * this path.
     */
    @Override
    public void onAdFailed(ECAdError error)
    {
        // The tag is fetched first but used only by the final logFailed call.
        String tag = getTagForFailed();
        StringBuilder builder = createFailedBuilder();
        // The 24-char slice 186-210 starts the log line.
        String prefix = decodeFailedPrefix(186, 210, -16092);
        appendFailedPrefix(builder, prefix);

        // A null error throws NullPointerException here, before anything is logged.
        String errorText = errorToString(error);
        // The log line is the decoded prefix followed directly by the error's toString, with no
        // separator added.
        appendError(builder, errorText);

        String message = buildFailedString(builder);
        // AppActivity.m_bResumeSkipSplash is not set on this path either, so a failure leaves the
        // flag as it was.
        logFailed(tag, message);
    }

    public static String getTagForFailed() {
        return AppActivity.TAG;
    }

    public static StringBuilder createFailedBuilder() {
        return new StringBuilder();
    }

    public static String decodeFailedPrefix(int start, int end, int key) {
        return decode(start, end, key);
    }

    public static StringBuilder appendFailedPrefix(StringBuilder builder, String text) {
        return builder.append(text);
    }

    /**
     * The error text is whatever ECAdError's own toString produces, with no formatting added.
     */
    public static String errorToString(ECAdError error) {
        return error.toString();
    }

    public static StringBuilder appendError(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static String buildFailedString(StringBuilder builder) {
        return builder.toString();
    }

    public static int logFailed(String tag, String message) {
        return Log.i(tag, message);
    }

    @Override
    public void onAdReady()
    {
        // Readiness is only logged. It does not change the resume flag and sends no callback.
        logReady(getTagForReady(), decodeReadyMessage(210, 231, -3844));
    }

    public static String getTagForReady() {
        return AppActivity.TAG;
    }

    /**
     * The 21-char slice 210-231 is the whole ready log line, with no runtime data appended.
     */
    public static String decodeReadyMessage(int start, int end, int key) {
        return decode(start, end, key);
    }

    /**
     * onAdReady ignores the int that Log.i returns.
     */
    public static int logReady(String tag, String message) {
        return Log.i(tag, message);
    }

    /**
     * Every decode call names a half-open slice of this table, and the slices in use tile it
     * without gaps: 0-21, 21-38, 38-84, 84-86, 86-111, 111-121, 121-138, 138-184, 184-186,
     * 186-210, 210-231, 231-253, 253-296, 296-314, 314-360, 360-362, 362-382, 382-398, 398-444 and
     * 444-446. Inserting or removing values shifts every later slice, so all following start, end
     * and key triples must move with it.
     */
    private static short[] encodedChars;


    static {
        // The table is built in a local and then assigned, so encodedChars is set only once the
        // full array exists.
        short[] values;
        // Each run of values belongs to one slice and one key. Changing a value alters only the
        // matching character of that slice's decoded string.
        values = new short[]{-1799, -1810, -1796, -1814, -1799, -1809, -1827, -1822, -1809, -1810, -1820, -1877, -1820, -1819, -1846, -1809, -1848, -1817, -1822, -1816, -1824, -7373, -7364, -7367, -7373, -7365, -7335, -7386, -7388, -7383, -7392, -7371, -7335, -7386, -7367, -7372, -7371, -7361, -4866, -4896, -4889, -4883, -4890, -4866, -4910, -4946, -4902, -4883, -4894, -4918, -4890, -4889, -4867, -4869, -4890, -4891, -4891, -4884, -4869, -4946, -4908, -4953, -4922, -4889, -4902, -4884, -4889, -4883, -4901, -4884, -4871, -4890, -4869, -4867, -4959, -4949, -4888, -4883, -4891, -4890, -4882, -4949, -4955, -4949, -2988, -2977, -14860, -14877, -14863, -14873, -14860, -14878, -14896, -14865, -14878, -14877, -14871, -14938, -14871, -14872, -14905, -14878, -14910, -14865, -14859, -14869, -14865, -14859, -14859, -14877, -14878, -10440, -10439, -10439, -10439, -10439, -10439, -10440, -10438, -10447, -10436, -13930, -13927, -13926, -13946, -13936, -13828, -13949, -13951, -13940, -13947, -13936, -13828, -13949, -13924, -13935, -13936, -13926, -8203, -8213, -8212, -8218, -8211, -8203, -8231, -8283, -8239, -8218, -8215, -8255, -8211, -8212, -8202, -8208, -8211, -8210, -8210, -8217, -8208, -8283, -8225, -8276, -8243, -8212, -8239, -8217, -8212, -8218, -8240, -8217, -8206, -8211, -8208, -8202, -8278, -8288, -8221, -8218, -8210, -8211, -8219, -8288, -8274, -8288, -11099, -11090, -16042, -16063, -16045, -16059, -16042, -16064, -16014, -16051, -16064, -16063, -16053, -16124, -16053, -16054, -16027, -16064, -16030, -16059, -16051, -16056, -16063, -16064, -16098, -16124, -3954, -3943, -3957, -3939, -3954, -3944, -3926, -3947, -3944, -3943, -3949, -3876, -3949, -3950, -3907, -3944, -3922, -3943, -3939, -3944, -3963, -24592, -24601, -24587, -24605, -24592, -24602, -24620, -24597, -24602, -24601, -24595, -24670, -24595, -24596, -24637, -24602, -24624, -24601, -24587, -24605, -24592, -24602, -23044, -23070, -23067, -23057, -23068, -23044, -23088, -23124, -23080, -23057, -23072, -23096, -23068, -23067, -23041, -23047, -23068, -23065, -23065, -23058, -23047, -23124, -23082, -23131, -23100, -23067, -23094, -23057, -23079, -23058, -23044, -23062, -23047, -23057, -23133, -23127, -23048, -23055, -23079, -23058, -23041, -23127, -23134, -31829, -31812, -31826, -31816, -31829, -31811, -31792, -31825, -31827, -31840, -31831, -31812, -31792, -31825, -31824, -31811, -31812, -31818, -25614, -25620, -25621, -25631, -25622, -25614, -25634, -25694, -25642, -25631, -25618, -25658, -25622, -25621, -25615, -25609, -25622, -25623, -25623, -25632, -25609, -25694, -25640, -25685, -25654, -25621, -25642, -25632, -25621, -25631, -25641, -25632, -25611, -25622, -25609, -25615, -25683, -25689, -25628, -25631, -25623, -25622, -25630, -25689, -25687, -25689, -24788, -24793, 27402, 27421, 27407, 27417, 27402, 27420, 27438, 27409, 27420, 27421, 27415, 27480, 27415, 27414, 27449, 27420, 27435, 27408, 27415, 27407, 28065, 28090, 28093, 28069, 28123, 28068, 28070, 28075, 28066, 28087, 28123, 28068, 28091, 28086, 28087, 28093, 27587, 27613, 27610, 27600, 27611, 27587, 27631, 27539, 27623, 27600, 27615, 27639, 27611, 27610, 27584, 27590, 27611, 27608, 27608, 27601, 27590, 27539, 27625, 27546, 27643, 27610, 27623, 27601, 27610, 27600, 27622, 27601, 27588, 27611, 27590, 27584, 27548, 27542, 27605, 27600, 27608, 27611, 27603, 27542, 27544, 27542, 28014, 28005};
        // The static initializer finishes before any static method of this class can run, so
        // decode never sees a null encodedChars.
        encodedChars = values;
    }
}
