/*
 * Receives ad events and turns them into log lines and script-side callbacks. Every text is
 * decoded by decodeString from the one static table, using a start, end and key written into each
 * call, and is logged under AppActivity.TAG. Show, dismiss, failure and click each build a
 * three-part message (a 46-character header, a per-event detail and a 2-character end) and pass it
 * to AppActivity.requestJsbCallBack. onAdReady instead copies the owning activity's mFeedIsShow
 * into AppActivity.setFeedShow through outerActivity, and onAdReward only logs.
 */
package org.cocos2dx.javascript;

import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

/**
 * Listener for a separate ad whose reports use the "strFeedAd" variable names. It shares the same
 * slice-and-key scheme as FullVideoAdListener, but its own table and offsets.
 */
class FeedAdListener implements IECAdListener {
    /**
     * The slices used here run contiguously from 0 to 361. Each method's offsets and key only
     * decode correctly against this table, not against the one in FullVideoAdListener.
     */
    private static short[] encodedStrings = {-13771, -13770, -13770, -13769, -13709, -13764, -13763, -13806, -13769, -13808, -13761,
            -13766, -13776, -13768, -14309, -14316, -14319, -14309, -14317, -14223, -14306, -14307, -14307, -14308,
            -14223, -14319, -14314, -14325, -14307, -14326, -14324, -14311, -14308, -14325, -13417, -13431, -13426,
            -13436, -13425, -13417, -13381, -13369, -13389, -13436, -13429, -13405, -13425, -13426, -13420, -13422,
            -13425, -13428, -13428, -13435, -13422, -13369, -13379, -13362, -13393, -13426, -13389, -13435, -13426,
            -13436, -13390, -13435, -13424, -13425, -13422, -13420, -13368, -13374, -13439, -13436, -13428, -13425,
            -13433, -13374, -13364, -13374, -7286, -7295, -15874, -15875, -15875, -15876, -15944, -15881, -15882,
            -15911, -15876, -15908, -15887, -15893, -15883, -15887, -15893, -15893, -15875, -15876, -15478, -15483,
            -15482, -15462, -15476, -15392, -15473, -15476, -15476, -15475, -15392, -15488, -15481, -15462, -15476,
            -15461, -15459, -15480, -15475, -15462, -16333, -16339, -16342, -16352, -16341, -16333, -16353, -16285,
            -16361, -16352, -16337, -16377, -16341, -16342, -16336, -16330, -16341, -16344, -16344, -16351, -16330,
            -16285, -16359, -16278, -16373, -16342, -16361, -16351, -16342, -16352, -16362, -16351, -16332, -16341,
            -16330, -16336, -16276, -16282, -16347, -16352, -16344, -16341, -16349, -16282, -16280, -16282, -16005,
            -16016, -15310, -15311, -15311, -15312, -15244, -15301, -15302, -15339, -15312, -15342, -15307, -15299,
            -15304, -15311, -15312, -15250, -15244, -15606, -15603, -15611, -15616, -15515, -15606, -15607, -15607,
            -15608, -15515, -15611, -15614, -15585, -15607, -15586, -15592, -15603, -15608, -15585, -9026, -9056, -9049,
            -9043, -9050, -9026, -9070, -8978, -9062, -9043, -9054, -9078, -9050, -9049, -9027, -9029, -9050, -9051,
            -9051, -9044, -9029, -8978, -9068, -8985, -9082, -9049, -9062, -9044, -9049, -9043, -9061, -9044, -9031,
            -9050, -9029, -9027, -8991, -8981, -9048, -9043, -9051, -9050, -9042, -8981, -8987, -8981, -11399, -11406,
            -5940, -5937, -5937, -5938, -6006, -5947, -5948, -5909, -5938, -5896, -5937, -5941, -5938, -5933, -31251,
            -31250, -31250, -31249, -31317, -31260, -31259, -31286, -31249, -31271, -31250, -31236, -31254, -31239,
            -31249, 25226, 25225, 25225, 25224, 25292, 25219, 25218, 25261, 25224, 25279, 25220, 25219, 25243, 25210,
            25185, 25190, 25214, 25088, 25199, 25196, 25196, 25197, 25088, 25184, 25191, 25210, 25196, 25211, 25213,
            25192, 25197, 25210, 31712, 31742, 31737, 31731, 31736, 31712, 31692, 31664, 31684, 31731, 31740, 31700,
            31736, 31737, 31715, 31717, 31736, 31739, 31739, 31730, 31717, 31664, 31690, 31673, 31704, 31737, 31684,
            31730, 31737, 31731, 31685, 31730, 31719, 31736, 31717, 31715, 31679, 31669, 31734, 31731, 31739, 31736,
            31728, 31669, 31675, 31669, 28075, 28064};

    /**
     * Read only by onAdReady, to fetch the activity's mFeedIsShow value.
     */
    final AppActivity outerActivity;

    /**
     * onAdReady()
     * 广告加载完成时调用，并同步 feed 的显示状态。
     */
    @Override
    public void onAdReady() {
        // Logs before syncing, so the log appears even if the sync below throws.
        android.util.Log.i(getReadyTag(), getReadyLabel(252, 266, -5974));
        // Copies the activity's current mFeedIsShow into the static AppActivity.setFeedShow. A
        // null outerActivity would throw NullPointerException here.
        setFeedShow(getFeedShow(getOuterActivity(this)));
    }


    /**
     * onAdShow()
     * 广告显示的时候调用
     */
    @Override
    public void onAdShow() {
        // Show in this listener does not set m_bResumeSkipSplash, unlike FullVideoAdListener.
        android.util.Log.i(getShowTag(), getShowLabel(281, 294, 25324));
        // The message is header (313 to 359), then detail (294 to 313), then end (359 to 361),
        // sent as one callback.
        final String strFeedAdShow = getShowDetail(294, 313, 25097);
        // A fresh builder per call, so no text carries over between shows, and the finished string
        // is 46 + 19 + 2 = 67 characters.
        final StringBuilder cbStrb = newShowBuilder();
        cbStrb.append(getShowHeader(313, 359, 31639));
        cbStrb.append(strFeedAdShow);
        cbStrb.append(getShowEnd(359, 361, 28041));
        final String record = buildShowMessage(cbStrb);
        // Sent on every show, including repeats, with the same decoded text each time.
        reportShow(record);
    }


    /**
     * onAdDismissed()
     * 广告被关闭时调用
     */
    @Override
    public void onAdDismissed() {
        // Dismissal here only logs and reports. It requests no reload and sets no flag.
        android.util.Log.i(getDismissTag(), getDismissLabel(82, 100, -15976));
        // Header, detail and suffix are appended in that order. The suffix is the two-entry slice
        // 166 to 168.
        final String strFeedAdClose = getDismissDetail(100, 120, -15383);
        // Built like the show message, with the header from 120 to 166, a 20-character detail and
        // a 2-character end, giving 68 characters in all.
        final StringBuilder cbStrb = newDismissBuilder();
        cbStrb.append(getDismissHeader(120, 166, -16316));
        cbStrb.append(strFeedAdClose);
        cbStrb.append(getDismissSuffix(166, 168, -16039));
        final String record = buildDismissMessage(cbStrb);
        // One requestJsbCallBack per dismissal, sent after the dismissal has been logged.
        reportDismiss(record);
    }


    /**
     * onAdFailed()
     * 广告请求失败时调用
     * @param err 错误信息
     */
    @Override
    public void onAdFailed(ECAdError err) {
        // The first builder is only logged and carries the error text. The second is built only
        // from slices and is what goes to the script side.
        final String tag = getFailTag();
        // This builder's length depends on ECAdError.toString(): a 17-character decoded header
        // from 168 to 185, followed by that text.
        final StringBuilder cbStrb = newFailBuilder();
        cbStrb.append(getFailHeader(168, 185, -15276));
        // A null err throws here, before the error is logged or reported.
        cbStrb.append(describeError(err));
        // Logged at info level like the other callbacks, and this string is not kept after
        // logging.
        logFail(tag, buildFailMessage(cbStrb));

        final String strFeedAdFail = getFailLabel(185, 204, -15508);
        // A separate builder keeps the error text out of the callback. With a 46-character detail,
        // a 19-character label and a 2-character suffix, the callback string is always 67
        // characters.
        final StringBuilder strb = newFailBuilderSecond();
        strb.append(getFailDetail(204, 250, -9015));
        strb.append(strFeedAdFail);
        strb.append(getFailSuffix(250, 252, -11429));
        final String cbStr = buildFailMessageSecond(strb);
        // One callback per failure, sent after logging.
        reportFail(cbStr);
    }


    /**
     * onAdReward()
     * 达到广告奖励条件时调用
     */
    @Override
    public void onAdReward() {
        // Only logs; no flag is set and no callback is sent.
        android.util.Log.i(getRewardTag(), getRewardLabel(266, 281, -31349));
    }


    /**
     * onAdClick()
     * 广告被点击时调用
     * */
    @Override
    public void onAdClick() {
        // Logs the 14-character label from slice 0 to 14 before the callback message is built.
        android.util.Log.i(getClickTag(), getClickLabel(0, 14, -13741));

        // The message is header (34 to 80), then detail (14 to 34), then end (80 to 82).
        final String strFeedAdClick = getClickDetail(14, 34, -14216);
        // The click message is 46 + 20 + 2 = 68 characters, assembled in a fresh builder each
        // call.
        final StringBuilder cbStrb = newClickBuilder();
        cbStrb.append(getClickHeader(34, 80, -13344));
        cbStrb.append(strFeedAdClick);
        cbStrb.append(getClickEnd(80, 82, -7256));
        final String record = buildClickMessage(cbStrb);
        // Each click sends one callback, so repeated clicks send repeated identical messages.
        reportClick(record);
    }


    /**
     * The activity reference is fixed at construction; onAdReady reads its feed-show state through
     * it.
     */
    FeedAdListener(final AppActivity activity) {
        // Stored without a null check; only onAdReady dereferences it, so a null activity fails
        // there and nowhere else.
        this.outerActivity = activity;
    }

    // 按区间从 encodedStrings 中以 key 异或解出字符串
    private static String decodeString(int start, int end, int key) {
        // Same rules as in FullVideoAdListener. end < start throws NegativeArraySizeException,
        // end == start gives an empty string, and a slice past the table throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        // Runs end - start times, so slice 313 to 359 decodes 46 characters from entries 313
        // through 358.
        for (int i = 0; i < end - start; i++) {
            // The cast to char keeps the low 16 bits of the XOR of the sign-extended short and the
            // int key.
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        // Returns a new String on each call; nothing is cached, so every callback decodes its
        // slices again.
        return newString(chars);
    }

    public static String newString(char[] chars){
        return new String(chars);
    }
    /**
     * Read from AppActivity.TAG at each call, so all events in this class share the activity's
     * tag.
     */
    public static String getReadyTag(){
        return AppActivity.TAG;
    }
    /**
     * Slice 252 to 266 with key -5974 gives the 14-character label logged by onAdReady.
     */
    public static String getReadyLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logReady(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    /**
     * Same tag as every other callback; failures are told apart only by their message text.
     */
    public static String getFailTag(){
        return AppActivity.TAG;
    }
    /**
     * Decodes the 19-character label at 185 to 204, which the failure callback places between its
     * detail and suffix.
     */
    public static String getFailLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * Holds only the logged error line and never reaches requestJsbCallBack.
     */
    public static StringBuilder newFailBuilder(){
        return new StringBuilder();
    }
    /**
     * Used for 168 to 185, the 17-character prefix of the logged error line.
     */
    public static String getFailHeader(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendFailHeader(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * Throws NullPointerException on a null error.
     */
    public static String describeError(ECAdError error){
        return error.toString();
    }
    public static StringBuilder appendFailError(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * Produces the log-only text, which is passed straight to logFail.
     */
    public static String buildFailMessage(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Uses Log.i, so failures are logged at the same info level as every other event in this
     * class.
     */
    public static int logFail(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    /**
     * A second, independent builder, so the callback text cannot pick up the error description.
     */
    public static StringBuilder newFailBuilderSecond(){
        return new StringBuilder();
    }
    /**
     * Supplies the 46-character part at 204 to 250 that opens the failure callback.
     */
    public static String getFailDetail(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendFailDetail(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static StringBuilder appendFailLabel(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * The 2-character slice 250 to 252 that closes the failure callback.
     */
    public static String getFailSuffix(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendFailSuffix(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * The result is always 67 characters, whatever error arrived.
     */
    public static String buildFailMessageSecond(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Forwards the finished string unchanged; all four reporting wrappers in this class call the
     * same AppActivity.requestJsbCallBack.
     */
    public static void reportFail(String message){
        AppActivity.requestJsbCallBack(message);
    }
    /**
     * Static access to the instance field, letting onAdReady chain the read through its own
     * reference.
     */
    public static AppActivity getOuterActivity(FeedAdListener listener){
        return listener.outerActivity;
    }
    /**
     * Reads the instance field directly. A null activity throws NullPointerException.
     */
    public static boolean getFeedShow(AppActivity activity){
        return activity.mFeedIsShow;
    }
    /**
     * Forwards to AppActivity's static setter.
     */
    public static void setFeedShow(boolean value){
        AppActivity.setFeedShow(value);
    }
    /**
     * The dismiss log shares AppActivity.TAG with the other events.
     */
    public static String getDismissTag(){
        return AppActivity.TAG;
    }
    /**
     * The 18-character log label at 82 to 100, decoded with key -15976.
     */
    public static String getDismissLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logDismiss(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    /**
     * A new builder for every dismissal, discarded once the message is built.
     */
    public static StringBuilder newDismissBuilder(){
        return new StringBuilder();
    }
    /**
     * Header slice 120 to 166, 46 characters, appended first in onAdDismissed.
     */
    public static String getDismissHeader(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendDismissHeader(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static StringBuilder appendDismissDetail(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static StringBuilder appendDismissEnd(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * Yields the 68-character dismiss message.
     */
    public static String buildDismissMessage(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Called once per dismissal with the assembled message.
     */
    public static void reportDismiss(String message){
        AppActivity.requestJsbCallBack(message);
    }
    /**
     * The 20-character middle part, 100 to 120, placed between header and suffix.
     */
    public static String getDismissDetail(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * The 2-character end, 166 to 168, placed last.
     */
    public static String getDismissSuffix(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * Same tag as the other callbacks.
     */
    public static String getRewardTag(){
        return AppActivity.TAG;
    }
    /**
     * Slice 266 to 281 gives 15 characters; onAdReward logs it and does nothing else.
     */
    public static String getRewardLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logReward(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    /**
     * Show events log under AppActivity.TAG as well.
     */
    public static String getShowTag(){
        return AppActivity.TAG;
    }
    /**
     * The 13-character label from 281 to 294, logged before the message is built.
     */
    public static String getShowLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logShow(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    /**
     * The 19-character middle part from 294 to 313.
     */
    public static String getShowDetail(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * A fresh builder per show, so no earlier message leaks into a new one.
     */
    public static StringBuilder newShowBuilder(){
        return new StringBuilder();
    }
    /**
     * The 46-character opening part, 313 to 359, the largest slice used in onAdShow.
     */
    public static String getShowHeader(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendShowHeader(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static StringBuilder appendShowDetail(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * The closing 2 characters, 359 to 361, which end at the last entry of the table.
     */
    public static String getShowEnd(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendShowEnd(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * Yields the 67-character show message.
     */
    public static String buildShowMessage(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Sends the show message unchanged to the script side.
     */
    public static void reportShow(String message){
        AppActivity.requestJsbCallBack(message);
    }
    /**
     * Click events log under the shared activity tag.
     */
    public static String getClickTag(){
        return AppActivity.TAG;
    }
    /**
     * The 14-character label from 0 to 14, at the very start of the table.
     */
    public static String getClickLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logClick(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    /**
     * The 20-character middle part, 14 to 34, that sits between header and end.
     */
    public static String getClickDetail(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * A new builder per click, discarded after the message is built.
     */
    public static StringBuilder newClickBuilder(){
        return new StringBuilder();
    }
    /**
     * The 46-character opening part, 34 to 80.
     */
    public static String getClickHeader(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendClickHeader(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static StringBuilder appendClickDetail(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * The 2-character end, 80 to 82, directly before the dismiss label that begins at 82.
     */
    public static String getClickEnd(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendClickEnd(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * Yields the 68-character click message.
     */
    public static String buildClickMessage(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Sends the click message unchanged, once per click.
     */
    public static void reportClick(String message){
        AppActivity.requestJsbCallBack(message);
    }
}
