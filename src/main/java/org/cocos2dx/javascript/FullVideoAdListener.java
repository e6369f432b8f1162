/*
 * Receives full-video ad events from the ad SDK and turns each into an info log line under
 * AppActivity.TAG. For show, click, dismiss and failure it also builds a message that goes to
 * AppActivity.requestJsbCallBack for the script side. Every text is a slice of one masked short
 * table, decoded by decodeString with a per-call key, and a message is joined in a fresh
 * StringBuilder from a header, a detail and a two-entry end. Show, dismiss and reward set the
 * static AppActivity.m_bResumeSkipSplash flag. Dismiss also fetches the activity's full-video ad
 * and calls loadAd on it before reporting. Each step of a handler goes through a small static
 * helper that wraps exactly one call.
 */
package org.cocos2dx.javascript;

import com.ec.union.ad.sdk.api.ECAd;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECAdListener;

/**
 * The only instance state is the activity reference; every helper is static and touches only the
 * table and AppActivity statics.
 */
class FullVideoAdListener implements IECAdListener {
    /**
     * Each event text is the slice [start, end) of this table XOR'd with a per-call key. The
     * slices used by this class run back to back from 0 to 445 without overlap, so inserting or
     * removing entries shifts every later slice and all callers' offsets must change with it.
     */
    private static short[] encodedStrings = {-3830, -3815, -3840, -3840, -3782, -3835, -3832, -3831, -3837, -3764, -3837, -3838,
            -3795, -3832, -3793, -3840, -3835, -3825, -3833, -13921, -13936, -13931, -13921, -13929, -13835, -13926,
            -13943, -13936, -13936, -13835, -13926, -13943, -13936, -13936, -13910, -13931, -13928, -13927, -13933,
            -12652, -12662, -12659, -12665, -12660, -12652, -12616, -12604, -12624, -12665, -12664, -12640, -12660,
            -12659, -12649, -12655, -12660, -12657, -12657, -12666, -12655, -12604, -12610, -12595, -12628, -12659,
            -12624, -12666, -12659, -12665, -12623, -12666, -12653, -12660, -12655, -12649, -12597, -12607, -12670,
            -12665, -12657, -12660, -12668, -12607, -12593, -12607, -4486, -4495, -10377, -10396, -10371, -10371,
            -10425, -10376, -10379, -10380, -10370, -10447, -10370, -10369, -10416, -10379, -10411, -10376, -10398,
            -10372, -10376, -10398, -10398, -10380, -10379, -9881, -9882, -9882, -9882, -9882, -9882, -9881, -9883,
            -9874, -9882, -8195, -8206, -8207, -8211, -8197, -8297, -8200, -8213, -8206, -8206, -8297, -8200, -8213,
            -8206, -8206, -8248, -8201, -8198, -8197, -8207, -1940, -1934, -1931, -1921, -1932, -1940, -1984, -1988,
            -1976, -1921, -1936, -1960, -1932, -1931, -1937, -1943, -1932, -1929, -1929, -1922, -1943, -1988, -1978,
            -1995, -1964, -1931, -1976, -1922, -1931, -1921, -1975, -1922, -1941, -1932, -1943, -1937, -1997, -1991,
            -1926, -1921, -1929, -1932, -1924, -1991, -1993, -1991, -13192, -13197, -1457, -1455, -1450, -1444, -1449,
            -1457, -1437, -1505, -1429, -1444, -1453, -1413, -1449, -1450, -1460, -1462, -1449, -1452, -1452, -1443,
            -1462, -1505, -1435, -1514, -1417, -1450, -1415, -1444, -1413, -1452, -1449, -1461, -1443, -1520, -1510,
            -1426, -1455, -1444, -1443, -1449, -1510, -1519, -13075, -13058, -13081, -13081, -13091, -13086, -13073,
            -13074, -13084, -13141, -13084, -13083, -13110, -13073, -13107, -13078, -13086, -13081, -13074, -13073,
            -13135, -13141, -8352, -8345, -8337, -8342, -8433, -8352, -8333, -8342, -8342, -8433, -8352, -8333, -8342,
            -8342, -8368, -8337, -8350, -8349, -8343, -10342, -10364, -10365, -10359, -10366, -10342, -10314, -10294,
            -10306, -10359, -10362, -10322, -10366, -10365, -10343, -10337, -10366, -10367, -10367, -10360, -10337,
            -10294, -10320, -10301, -10334, -10365, -10306, -10360, -10365, -10359, -10305, -10360, -10339, -10366,
            -10337, -10343, -10299, -10289, -10356, -10359, -10367, -10366, -10358, -10289, -10303, -10289, -8580,
            -8585, -8224, -8205, -8214, -8214, -8240, -8209, -8222, -8221, -8215, -8282, -8215, -8216, -8249, -8222,
            -8236, -8221, -8217, -8222, -8193, -30525, -30508, -30522, -30512, -30525, -30507, -30489, -30504, -30507,
            -30508, -30498, -30575, -30498, -30497, -30480, -30507, -30493, -30508, -30522, -30512, -30525, -30507,
            29994, 30009, 29984, 29984, 29978, 29989, 29992, 29993, 29987, 30060, 29987, 29986, 29965, 29992, 29983,
            29988, 29987, 30011, 28987, 28960, 28967, 28991, 28993, 28974, 28989, 28964, 28964, 28993, 28974, 28989,
            28964, 28964, 28958, 28961, 28972, 28973, 28967, 31030, 31016, 31023, 31013, 31022, 31030, 31002, 31078,
            30994, 31013, 31018, 30978, 31022, 31023, 31029, 31027, 31022, 31021, 31021, 31012, 31027, 31078, 31004,
            31087, 30990, 31023, 30994, 31012, 31023, 31013, 30995, 31012, 31025, 31022, 31027, 31029, 31081, 31075,
            31008, 31013, 31021, 31022, 31014, 31075, 31085, 31075, 27851, 27840};

    /**
     * The activity this listener was created for; the reload path in onAdDismissed reads the ad
     * object through it.
     */
    final AppActivity outerActivity;


    /**
     * onAdReady()
     * 广告加载完成时调用
     */
    @Override
    public void onAdReady() {
        // Only logs; it sends no callback to the script side and leaves m_bResumeSkipSplash
        // untouched.
        android.util.Log.i(getReadyTag(), getReadyLabel(319, 338, -8314));
    }


    /**
     * onAdShow()
     * 广告显示的时候调用
     */
    @Override
    public void onAdShow() {
        // Set before logging or reporting, so the flag is already true when the script callback
        // below runs.
        AppActivity.m_bResumeSkipSplash = true;
        // The log label is the 18 entries from 360 to 378, and it is written before any part of
        // the script message is decoded.
        android.util.Log.i(getShowTag(), getShowLabel(360, 378, 30028));
        // The three pieces are appended as header, detail, end. The two-entry end slice (443 to
        // 445) closes what the header opens, so the order matters.
        final String strFullAdShow = getShowDetail(378, 397, 29000);
        // A new builder for each event, so nothing from an earlier show carries over.
        final StringBuilder cbStrb = newShowBuilder();
        cbStrb.append(getShowHeader(397, 443, 31041));
        cbStrb.append(strFullAdShow);
        cbStrb.append(getShowEnd(443, 445, 27881));
        // Joins 46 header, 19 detail and 2 end chars into one 67-char string.
        final String record = buildShowMessage(cbStrb);
        // One callback per show event, sent after the string is fully built.
        reportShow(record);
    }


    /**
     * onAdDismissed()
     * 广告被关闭时调用；若广告对象存在则重新加载。
     */
    @Override
    public void onAdDismissed() {
        // Logs first, then sets the resume flag, then reloads, then reports. The reload is
        // requested before the script side hears of the close.
        android.util.Log.i(getDismissTag(), getDismissLabel(87, 110, -10479));
        AppActivity.m_bResumeSkipSplash = true;

        // The ad is looked up again for the load instead of reusing this result. If the second
        // lookup returned null, loadAd would throw a NullPointerException even though this check
        // passed.
        if (getEcAdForCheck(getOuterActivity(this)) != null) {
            // Both lookups call getFullVideoAdFromActivity on the same outerActivity field, each
            // through its own getter helper.
            final ECAd s_fullAd = getEcAdForLoad(getOuterActivityForAd(this));
            // The slot string passed to loadAd is the ten entries from 110 to 120.
            loadAd(s_fullAd, getReloadSlot(110, 120, -9898));
        }

        // The close report is built after the reload request. It is sent whether or not an ad
        // object existed.
        final String strFullAdClose = getReloadLabel(120, 140, -8290);
        // The dismiss message is header 140 to 186 (46 chars), then label 120 to 140 (20), then
        // end 186 to 188 (2), giving 68 chars.
        final StringBuilder cbStrb = newReloadBuilder();
        cbStrb.append(getReloadHeader(140, 186, -2021));
        cbStrb.append(strFullAdClose);
        cbStrb.append(getReloadEnd(186, 188, -13222));
        final String record = buildDismissMessage(cbStrb);
        // The first of the two dismiss callbacks. It runs only after loadAd returns, so an
        // exception from the reload stops both reports.
        reportDismiss(record);
        // A second, separate callback follows the first. The script side receives two messages per
        // dismissal, in this order.
        reportDismissEnd(getDismissSuffix(188, 230, -1480));
    }


    /**
     * onAdFailed()
     * 广告请求失败时调用
     * @param err 错误信息
     */
    @Override
    public void onAdFailed(ECAdError err) {
        // The error is logged and also reported, but the message sent to the script side is built
        // only from table slices and does not include the error text.
        final String tag = getFailTag();
        // This builder feeds only the log line: the 22-char header at 230 to 252, followed by the
        // error text.
        final StringBuilder cbStrb = newFailBuilder();
        cbStrb.append(getFailHeader(230, 252, -13173));
        // Calls err.toString(), so a null err throws here, before anything is logged or reported.
        cbStrb.append(describeError(err));
        // Logged under the tag fetched at the top of the method.
        logFail(tag, buildFailMessage(cbStrb));

        // The second builder is independent of the first; its header, label and suffix come from
        // slices 271 to 317, 252 to 271 and 317 to 319.
        final String strFullAdFail = getFailLabel(252, 271, -8442);
        // The script failure message is 46 + 19 + 2 = 67 chars, the same shape as the show
        // message.
        final StringBuilder strb = newFailBuilderSecond();
        strb.append(getFailDetail(271, 317, -10259));
        strb.append(strFullAdFail);
        strb.append(getFailSuffix(317, 319, -8610));
        final String cbStr = buildFailMessageSecond(strb);
        // Sent only if describeError did not throw earlier in this method.
        reportFail(cbStr);
    }


    /**
     * onAdReward()
     * 达到广告奖励条件时调用
     */
    @Override
    public void onAdReward() {
        // Reward sets the same flag as show and dismiss, but only logs and sends no callback.
        AppActivity.m_bResumeSkipSplash = true;

        // Goes through logReward, which returns the result of Log.i; that value is dropped here.
        logReward(getRewardTag(), getRewardLabel(338, 360, -30543));
    }


    /**
     * onAdClick()
     * 广告被点击时调用
     */
    @Override
    public void onAdClick() {
        // Click does not touch m_bResumeSkipSplash.
        android.util.Log.i(getClickTag(), getClickLabel(0, 19, -3732));
        // The message is header (39 to 85), then this detail (19 to 39), then end (85 to 87). The
        // order here differs from the order of the slices in the table.
        final String strFullAdClicked = getClickDetail(19, 39, -13828);
        // The click message totals 46 + 20 + 2 = 68 chars.
        final StringBuilder cbStrb = newClickBuilder();
        cbStrb.append(getClickHeader(39, 85, -12573));
        cbStrb.append(strFullAdClicked);
        cbStrb.append(getClickEnd(85, 87, -4520));
        final String record = buildClickMessage(cbStrb);
        // One script callback per click, built fresh each time.
        reportClick(record);
    }


    /**
     * The activity reference is fixed at construction; every ad lookup for this listener goes
     * through it.
     */
    FullVideoAdListener(final AppActivity activity) {
        // Stored without a null check.
        this.outerActivity = activity;
    }

    // 按区间从 encodedStrings 中以 key 异或解出字符串
    private static String decodeString(int start, int end, int key) {
        // The length is end - start. If end is less than start this throws
        // NegativeArraySizeException, and if they are equal the result is an empty string.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Any slice reaching past the table throws ArrayIndexOutOfBoundsException. The XOR
            // works on the sign-extended short and int key, and the cast keeps only the low 16
            // bits. For example, for entry -3830 with key -3732, both values' high bits cancel and
            // the char is their low-16-bit XOR.
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        // The conversion goes through newString, which builds a new String from the decoded chars.
        return newString(chars);
    }

    /**
     * Used by decodeString as the one place where decoded chars become a String.
     */
    public static String newString(char[] chars){
        return new String(chars);
    }
    /**
     * Every tag getter in this class returns the same AppActivity.TAG, so all events log under one
     * tag.
     */
    public static String getReadyTag(){
        return AppActivity.TAG;
    }
    /**
     * Every get...Label, Header, Detail, End or Slot helper passes its slice and key straight to
     * decodeString, so a bad range fails the same way in each of them.
     */
    public static String getReadyLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logReady(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    public static String getFailTag(){
        return AppActivity.TAG;
    }
    public static String getFailLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder newFailBuilder(){
        return new StringBuilder();
    }
    public static String getFailHeader(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * The append helpers return the builder they were given, so calls on them can be chained.
     */
    public static StringBuilder appendFailHeader(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * Throws NullPointerException if error is null.
     */
    public static String describeError(ECAdError error){
        return error.toString();
    }
    public static StringBuilder appendFailError(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * toString copies the builder's current contents, so later appends would not change the
     * returned string.
     */
    public static String buildFailMessage(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Like the other log helpers, this returns the int result of Log.i.
     */
    public static int logFail(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    public static StringBuilder newFailBuilderSecond(){
        return new StringBuilder();
    }
    public static String getFailDetail(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendFailDetail(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static StringBuilder appendFailLabel(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static String getFailSuffix(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendFailSuffix(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static String buildFailMessageSecond(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Every report helper in this class passes its message to AppActivity.requestJsbCallBack
     * unchanged.
     */
    public static void reportFail(String message){
        AppActivity.requestJsbCallBack(message);
    }
    public static StringBuilder appendDismissEnd(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static String buildDismissMessage(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Carries the joined dismiss message, which is the first of the two dismiss callbacks.
     */
    public static void reportDismiss(String message){
        AppActivity.requestJsbCallBack(message);
    }
    /**
     * The dismiss suffix slice, 188 to 230, is a 42-char string that is sent on its own.
     */
    public static String getDismissSuffix(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * Uses the same bridge as reportDismiss and is called second.
     */
    public static void reportDismissEnd(String message){
        AppActivity.requestJsbCallBack(message);
    }
    /**
     * A null field gives null here.
     */
    public static AppActivity getOuterActivity(FullVideoAdListener listener){
        return listener.outerActivity;
    }
    /**
     * Returns whatever the activity currently holds, which may be null. onAdDismissed relies on
     * that null check.
     */
    public static ECAd getEcAdForCheck(AppActivity activity){
        return AppActivity.getFullVideoAdFromActivity(activity);
    }
    public static AppActivity getOuterActivityForAd(FullVideoAdListener listener){
        // Reads the same field as getOuterActivity; the dismiss path calls both, one for the check
        // and one for the load.
        return listener.outerActivity;
    }
    public static ECAd getEcAdForLoad(AppActivity activity){
        // getFullVideoAdFromActivity is called again here, so this result is not tied to the
        // earlier check.
        return AppActivity.getFullVideoAdFromActivity(activity);
    }
    /**
     * Decodes the 10-char slot string, 110 to 120, that is passed to loadAd.
     */
    public static String getReloadSlot(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * Throws NullPointerException if ad is null, because the call is made without a check.
     */
    public static void loadAd(ECAd ad, String query){
        ad.loadAd(query);
    }
    public static String getReloadLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder newReloadBuilder(){
        return new StringBuilder();
    }
    /**
     * The dismiss header is 46 chars at 140 to 186.
     */
    public static String getReloadHeader(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendReloadHeader(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static StringBuilder appendReloadDetail(StringBuilder builder, String text){
        return builder.append(text);
    }
    /**
     * The two-char end at 186 to 188 closes the dismiss message.
     */
    public static String getReloadEnd(int start, int end, int key){
        return decodeString(start, end, key);
    }
    /**
     * The show detail is 19 chars at 378 to 397.
     */
    public static String getShowDetail(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder newShowBuilder(){
        return new StringBuilder();
    }
    /**
     * The show header is 46 chars at 397 to 443.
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
     * The two-char end at 443 to 445 is the last part of the table.
     */
    public static String getShowEnd(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendShowEnd(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static String buildShowMessage(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Carries the joined 67-char show message to the script side.
     */
    public static void reportShow(String message){
        AppActivity.requestJsbCallBack(message);
    }
    public static String getShowTag(){
        return AppActivity.TAG;
    }
    /**
     * The show log label is 18 chars at 360 to 378.
     */
    public static String getShowLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logShow(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    public static String getClickTag(){
        return AppActivity.TAG;
    }
    /**
     * The click log label is 19 chars at 0 to 19, the first slice of the table.
     */
    public static String getClickLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logClick(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    /**
     * The click detail is 20 chars at 19 to 39.
     */
    public static String getClickDetail(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder newClickBuilder(){
        return new StringBuilder();
    }
    /**
     * The click header is 46 chars at 39 to 85.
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
     * The two-char end at 85 to 87 closes the click message.
     */
    public static String getClickEnd(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static StringBuilder appendClickEnd(StringBuilder builder, String text){
        return builder.append(text);
    }
    public static String buildClickMessage(StringBuilder builder){
        return builder.toString();
    }
    /**
     * Carries the joined 68-char click message to the script side.
     */
    public static void reportClick(String message){
        AppActivity.requestJsbCallBack(message);
    }
    public static String getRewardTag(){
        return AppActivity.TAG;
    }
    /**
     * The reward log label is 22 chars at 338 to 360.
     */
    public static String getRewardLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logReward(String tag, String message){
        return android.util.Log.i(tag, message);
    }
    public static String getDismissTag(){
        return AppActivity.TAG;
    }
    /**
     * The dismiss log label is 23 chars at 87 to 110.
     */
    public static String getDismissLabel(int start, int end, int key){
        return decodeString(start, end, key);
    }
    public static int logDismiss(String tag, String message){
        return android.util.Log.i(tag, message);
    }
}
