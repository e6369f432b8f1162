/*
 * Lazily fetches one object by loading a class whose name is rebuilt at run time and calling a
 * static method on it through MethodUtils. Both the class and the result are cached in static
 * fields. Double-checked locking on the class monitor guards the first lookup. If the result is
 * still null and the caller is not on the main thread, the lookup is posted to the main looper,
 * and the caller waits on the class monitor for that task's notifyAll. Failures are logged through
 * ZeusLogger, and the cached value, possibly null, is returned.
 */
package com.bytedance.pangle.abi;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.util.MethodUtils;

public class LazyStaticLoader {

    /**
     * Cached result. It is written by callers under the class lock and by the posted main-thread
     * task, which writes it without that lock.
     */
    private static Object instance = null;
    /**
     * Kept after the first successful load, so later retries and the posted task reuse it instead
     * of loading the class again.
     */
    private static Class targetClass;

    /**
     * Resolves the instance lazily; if it is still null off the main thread,
     * the lookup is retried on the main thread and the caller waits up to 5 seconds.
     */
    public static final Object getMainLooperInstance() {
        try{
            // This unlocked check lets callers skip the lock once a value is cached.
            if(instance == null) {
                synchronized (LazyStaticLoader.class) {
                    // Checked again under the lock, because another thread may have filled the
                    // value while this one waited to enter.
                    if (instance == null) {
                        if(targetClass == null) {
                            targetClass = Class.forName(

                                    decodeString(0, 26, 1828));
                        }
                        instance = MethodUtils.invokeStaticMethod(targetClass, decodeString(26, 47,
                                6048));
                    }
                    // A caller already on the main thread gets the null back at once. A task
                    // posted from there could not run until this call returned, so waiting would
                    // only add delay.
                    if (instance == null && Looper.myLooper() != Looper.getMainLooper()) {
                        // The wait and the task's notify use the class monitor, which the wait
                        // releases so other callers, the main thread included, are not blocked.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    // This retries the same static call on the main thread. On
                                    // success it fills the shared cache that the waiting caller
                                    // returns.
                                    instance = MethodUtils.invokeStaticMethod(targetClass, decodeString(0,
                                            21, -21840));
                                } catch (Exception e) {
                                    ZeusLogger.e(decodeString(21, 25, -17626), decodeString(25, 94
                                            , -23592), e);
                                } finally {
                                    // The notify sits in finally, so the waiting caller wakes even
                                    // when the retried call throws. It needs the class monitor,
                                    // which the caller holds until its wait releases it.
                                    synchronized (LazyStaticLoader.class) {
                                        LazyStaticLoader.class.notifyAll();
                                    }
                                }
                            }

                            private static String decodeString(int start, int end, int key) {
                                char[] charsArray = new char[end - start];
                                for (int i = 0; i < end - start; i++) {
                                    charsArray[i] = (char) (encodedChars[start + i] ^ key);
                                }
                                return new String(charsArray);
                            }

                            private static short[] encodedChars = {-21805, -21819, -21822, -21822, -21803, -21794, -21820, -21775, -21805, -21820, -21799, -21818, -21799, -21820, -21815, -21788, -21800, -21822, -21803, -21807, -21804, -17540, -17597, -17581, -17579, -23655, -23621, -23636, -23631, -23634, -23631, -23636, -23647, -23668, -23632, -23638, -23619, -23623, -23620, -23664, -23619, -23628, -23640, -23619, -23638, -23560, -23627, -23623, -23631, -23626, -23560, -23628, -23625, -23625, -23640, -23619, -23638, -23560, -23631, -23626, -23634, -23625, -23629, -23619, -23560, -23621, -23635, -23638, -23638, -23619, -23626, -23636, -23655, -23621, -23636, -23631, -23634, -23631, -23636, -23647, -23668, -23632, -23638, -23619, -23623, -23620, -23560, -23618, -23623, -23631, -23628, -23619, -23620, -23562};
                        });
                        // The posted task may already have set the value, because it assigns
                        // without the lock. Its notifyAll cannot fire before this wait starts,
                        // since the caller still holds the monitor, so no notification is lost.
                        if (instance == null) {
                            synchronized (LazyStaticLoader.class) {
                                try {
                                    // The wait is capped at 5000 ms, after which the current value
                                    // is returned, possibly null. The class lock is released
                                    // meanwhile, so other callers do not block.
                                    LazyStaticLoader.class.wait(5000);
                                } catch (InterruptedException e) {
                                    // An interrupt ends the wait early. It is logged and not
                                    // rethrown, and the method goes on to return the current
                                    // value.
                                    ZeusLogger.e(decodeString(47, 51, 3410), decodeString(51,
                                            122, 1047), e);
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            // Any failure in class loading or in the first invocation lands here. It is logged,
            // and the cached value, possibly null, is still returned.
            ZeusLogger.e(decodeString(122, 126, 2714),decodeString(126, 176
                    , 4254),e);
        }
        return instance;
    }

    /**
     * XOR-decodes encodedChars[start, end) with key into a string of length end minus start. The
     * posted task uses its own copy with a separate table.
     */
    private static String decodeString(int start, int end, int key) {
        char[] charsArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            charsArray[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(charsArray);
    }

    private static short[] encodedChars = {1861, 1866, 1856, 1878, 1867, 1869, 1856, 1802, 1861, 1876, 1876, 1802, 1893, 1863, 1872, 1869, 1874, 1869, 1872, 1885, 1904, 1868, 1878, 1857, 1861, 1856, 6083, 6101, 6098, 6098, 6085, 6094, 6100, 6113, 6083, 6100, 6089, 6102, 6089, 6100, 6105, 6132, 6088, 6098, 6085, 6081, 6084, 3336, 3383, 3367, 3361, 1110, 1140, 1123, 1150, 1121, 1150, 1123, 1134, 1091, 1151, 1125, 1138, 1142, 1139, 1119, 1138, 1147, 1127, 1138, 1125, 1079, 1140, 1122, 1125, 1125, 1138, 1145, 1123, 1110, 1140, 1123, 1150, 1121, 1150, 1123, 1134, 1091, 1151, 1125, 1138, 1142, 1139, 1079, 1150, 1145, 1123, 1138, 1125, 1125, 1122, 1127, 1123, 1138, 1139, 1106, 1135, 1140, 1138, 1127, 1123, 1150, 1144, 1145, 1079, 1137, 1142, 1150, 1147, 1138, 1139, 1081, 2752, 2815, 2799, 2793, 4319, 4349, 4330, 4343, 4328, 4343, 4330, 4327, 4298, 4342, 4332, 4347, 4351, 4346, 4310, 4347, 4338, 4334, 4347, 4332, 4286, 4349, 4331, 4332, 4332, 4347, 4336, 4330, 4319, 4349, 4330, 4343, 4328, 4343, 4330, 4327, 4298, 4342, 4332, 4347, 4351, 4346, 4286, 4344, 4351, 4343, 4338, 4347, 4346, 4272};
}
