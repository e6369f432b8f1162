/*
 * Broadcasts events to registered listeners through a lazily created process-wide singleton. It
 * also holds eight event tag strings and a set of numeric error codes. Callers get the instance
 * with getInstance, add listeners to the public list, and call notifyListeners with a tag and
 * three JSON payloads. Each listener receives those arguments unchanged, in list order.
 */
package com.bytedance.pangle.report;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventCenter {

    /**
     * Static initializers run top to bottom, so this array must stay above the tag fields that
     * decode from it.
     */
    private static short[] encodedChars = {4073, 4094, 4074, 4078, 4094, 4072, 4079, 4036, 4093, 4082, 4085, 4082, 4072, 4083, 4091, 4080, 4072, 4081, 4083, 4080, 4094, 4091, 4032, 4076, 4075, 4094, 4077, 4075, 1403, 1392, 1384, 1393, 1395, 1392, 1406, 1403, 1344, 1401, 1398, 1393, 1398, 1388, 1399, 7218, 7221, 7208, 7215, 7226, 7223, 7223, 7172, 7208, 7215, 7226, 7209, 7215, 7436, 7435, 7446, 7441, 7428, 7433, 7433, 7482, 7427, 7436, 7435, 7436, 7446, 7437, 11450, 11449, 11447, 11442, 11401, 11429, 11426, 11447, 11428, 11426, 5695, 5692, 5682, 5687, 5644, 5685, 5690, 5693, 5690, 5664, 5691, 11558, 11577, 11561, 11567, 11523, 11577, 11566, 11566, 11571, 11566};
    /**
     * Volatile, so a thread that sees a non-null reference in getInstance also sees a fully
     * constructed object.
     */
    private static volatile EventCenter instance;
    /**
     * Each tag is decoded once at class load. The fields are public and not final, so any code can
     * reassign them.
     */
    public static String firstEventTag = decode(0, 14, 3995);
    public static String secondEventTag = decode(14, 28, 3999);
    public static String thirdEventTag = decode(28, 43, 1311);
    public static String fourthEventTag = decode(43, 56, 7259);
    public static String fifthEventTag = decode(56, 70, 7525);
    public static String sixthEventTag = decode(70, 80, 11478);
    public static String seventhEventTag = decode(80, 91, 5715);
    public static String eighthEventTag = decode(91, 101, 11612);
    /**
     * Public and mutable. Code that adds or removes listeners should lock this list as
     * notifyListeners does, or a concurrent change can break the iteration.
     */
    public final List<EventListener> listeners = new ArrayList<>();

    private EventCenter() {
    }

    public final void notifyListeners(String tag, JSONObject value, JSONObject extra, JSONObject tags) {
        synchronized(listeners) {
            // The lock is held for the whole loop, so a slow listener delays every other notifier.
            // A listener that changes this list from inside onEvent makes the iterator throw
            // ConcurrentModificationException out of this method.
            for(EventListener listener: listeners) {
                try {
                    // A throwing listener is caught and printed so the remaining listeners still
                    // receive the event.
                    listener.onEvent(tag, value, extra, tags);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public static EventCenter getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two racing threads from each creating an instance.
        if(instance == null) {
            synchronized(EventCenter.class) {
                if(instance == null) {
                    instance = new EventCenter();
                }
            }
        }

        return instance;
    }

    /**
     * Builds maxOffset minus offset characters by XORing keyBase with each array entry in range.
     * For example, decode(0, 14, 3995) gives a 14-character tag.
     */
    private static String decode(int offset, int maxOffset, int keyBase) {
        char[] chars = new char[maxOffset - offset];
        for(int index = 0; index < maxOffset - offset; index ++) {
            chars[index] = (char)(keyBase ^ (int)encodedChars[(offset + index)]);
        }
        return new String(chars);
    }

    /**
     * Codes are grouped in thousands by their leading digits. The fields are static but not final,
     * so they are not compile-time constants and can be reassigned at run time.
     */
    public static final class ErrorCode {

        // 11000
        public static int errorCode11000 = 11000;

        // 12000
        public static int errorCode12000 = 12000;
        // 12000 / 12001
        public static int errorCode12001 = 12001;

        // 20000
        public static int errorCode20000 = 20000;

        // 21000 / 21001 / 21002
        public static int errorCode21000 = 21000;
        public static int errorCode21001 = 21001;
        public static int errorCode21002 = 21002;

        // 22000 / 22001 / 22002 / 22999
        public static int errorCode22000 = 22000;
        public static int errorCode22001 = 22001;
        public static int errorCode22002 = 22002;
        public static int errorCode22999 = 22999;

        // 30000
        public static int errorCode30000 = 30000;

        // 31000 32000 / 32001 / 32002 / 32003 / 32004 / 32005 / 32006 / 32007 / 32008  / 32999
        public static int errorCode31000 = 31000;
        public static int errorCode32000 = 32000;
        public static int errorCode32001 = 32001;
        public static int errorCode32002 = 32002;
        public static int errorCode32003 = 32003;
        public static int errorCode32004 = 32004;
        public static int errorCode32005 = 32005;
        public static int errorCode32006 = 32006;
        public static int errorCode32007 = 32007;
        public static int errorCode32008 = 32008;
        public static int errorCode32999 = 32999;

        // 40000
        public static int errorCode40000 = 40000;

        // 41000
        public static int errorCode41000 = 41000;

        // 42000
        public static int errorCode42000 = 42000;
    }

}
