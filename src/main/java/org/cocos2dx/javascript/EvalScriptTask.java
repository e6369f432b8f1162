/*
 * Runs a stored JavaScript string through the Cocos bridge. run() first logs, at info level, a
 * 13-character decoded prefix joined to the script. It then hands the same string to
 * Cocos2dxJavascriptJavaBridge.evalString. Any Exception from that call is logged at error level
 * with a second, 17-character decoded message and its stack trace. Every log text comes from
 * decodeString over the class's static table, and each small static wrapper forwards exactly one
 * call to Log, StringBuilder or the bridge.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Logs a JavaScript string, then evaluates it through Cocos2dxJavascriptJavaBridge.
 */
final class EvalScriptTask implements Runnable {
    /**
     * Slices 0-13 and 13-30 hold the two log texts, and each is decoded with its own key.
     */
    private static short[] encodedChars = {
            -19714, -19769, -19754, -19721, -19755, -19752, -19752, -19722, -19755, -19753, -19745, -19826, -19820,
            -18580, -18603, -18620, -18587, -18617, -18614, -18614, -18588, -18617, -18619, -18611, -18682, -18621, -18604,
            -18604, -18660, -18682};
    final String value;

    @Override // java.lang.Runnable
    public void run() {
        // The tag is read from AppActivity.TAG at each run rather than stored in the task.
        String TAG = getLogTag();
        // The info line is the prefix from slice 0 to 13 followed directly by the script, with no
        // separator, so a 40-character script gives a 53-character message.
        StringBuilder sb = newStringBuilder();
        appendText(sb, decodeText2(0, 13, -19788));
        appendText2(sb, getValue(this));
        logInfo(TAG, toText(sb));
        // Catching Exception keeps a failing script from escaping run() into the executing thread.
        // It is logged with its stack trace instead.
        try {
            // evalScript returns evalString's int result, but it is dropped here; only a thrown
            // Exception changes the path.
            evalScript(getValue2(this));
        } catch (Exception e) {
            logError(getLogTag2(), decodeText3(13, 30, -18650), e);
        }
    }

    /**
     * value is captured when the task is built, and run() both logs and evaluates that same
     * string.
     */
    EvalScriptTask(String str) {
        this.value = str;
    }

    /**
     * Entries start to end-1 are XORed with key, so (0, 13) yields 13 chars.
     */
    private static String decodeString(int start, int end, int key) {
        // end minus start sets the length, so end below start throws NegativeArraySizeException,
        // and a slice past the 30 entries throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return newString(chars);
    }

    public static String newString(char[] chars) {
        return new String(chars);
    }

    public static String getLogTag() {
        return AppActivity.TAG;
    }

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    public static String decodeText2(int start, int end, int key) {
        return decodeString(start, end, key);
    }

    public static StringBuilder appendText(StringBuilder sb, String str) {
        return sb.append(str);
    }

    public static String getValue(EvalScriptTask task) {
        return task.value;
    }

    public static StringBuilder appendText2(StringBuilder sb, String obj) {
        return sb.append(obj);
    }

    public static String toText(StringBuilder sb) {
        return sb.toString();
    }

    public static int logInfo(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static String getValue2(EvalScriptTask task) {
        return task.value;
    }

    /**
     * Receives the same value field that run() logged just before, so the log always shows the
     * exact script evaluated.
     */
    public static int evalScript(String js) {
        return Cocos2dxJavascriptJavaBridge.evalString(js);
    }

    public static String getLogTag2() {
        return AppActivity.TAG;
    }

    public static String decodeText3(int start, int end, int key) {
        return decodeString(start, end, key);
    }

    public static int logError(String tag, String msg, Throwable throwable) {
        return Log.e(tag, msg, throwable);
    }
}
