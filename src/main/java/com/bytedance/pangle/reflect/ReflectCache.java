/*
 * Caches reflective lookups of methods, constructors and fields in static maps keyed by strings.
 * Lookup misses go to ReflectHelper, and only non-null results are stored. Each public finder
 * reads its map under a lock on that map and makes a cached hit accessible. Otherwise it resolves,
 * caches and returns the member, logging and returning null when resolution throws. Class loading
 * first runs a static block that nulls a ReflectHelper static field before any lookup can happen.
 * Log tags, messages and key separators are built at run time by decode from a shared short array.
 */
package com.bytedance.pangle.reflect;

import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.util.FieldUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射信息缓存
 */
public final class ReflectCache {

    /**
     * Source data for decode. Each string is a contiguous slice of this array XORed with its own
     * key, so slice bounds in the calls must match the lengths stored here. It must stay declared
     * above the static block because static initializers run in textual order.
     */
    private static short[] encodedChars = {6794, 6789, 6792, 6810, 6810, 6821, 6790, 6792, 6797, 6796, 6811, 10860, 10835, 10819, 10821, 10777, 10847, 10840, 10847, 10818, 2558, 2519, 2517, 2525, 2558, 2515, 2522, 2502, 2515, 2500, 2454, 2558, 2519, 2517, 2525, 2558, 2515, 2522, 2502, 2515, 2500, 2559, 2523, 2502, 2522, 2454, 2499, 2501, 2515, 2454, 2548, 2521, 2521, 2498, 2549, 2522, 2519, 2501, 2501, 2554, 2521, 2519, 2514, 2515, 2500, 7320, 7335, 7351, 7345, 7405, 7339, 7340, 7339, 7350, 7434, 7459, 7457, 7465, 7434, 7463, 7470, 7474, 7463, 7472, 7467, 7468, 7467, 7478, 7522, 7460, 7459, 7467, 7470, 7463, 7462, 2211, 2220, 2217, 2222, 2217, 2228, 9857, 9918, 9902, 9896, 6677, 6716, 6718, 6710, 6677, 6712, 6705, 6701, 6712, 6703, 8570, 8568, 8553, 8542, 8562, 8563, 8558, 8553, 8559, 8552, 8574, 8553, 8562, 8559, 8509, 8504, 8558, 8509, 8571, 8572, 8564, 8561, 8568, 8569, 8509, 8508, 8508, 8508, 7734, 5885, 5826, 5842, 5844, 9488, 9529, 9531, 9523, 9488, 9533, 9524, 9512, 9533, 9514, 9884, 9886, 9871, 9917, 9874, 9886, 9879, 9887, 9947, 9950, 9864, 9944, 9950, 9864, 9947, 9885, 9882, 9874, 9879, 9886, 9887, 9947, 9946, 9946, 9946, 2845, 2850, 2866, 2868, 3513, 3472, 3474, 3482, 3513, 3476, 3485, 3457, 3476, 3459, 728, 730, 715, 754, 730, 715, 727, 720, 731, 671, 666, 716, 668, 666, 716, 671, 729, 734, 726, 723, 730, 731, 671, 670, 670, 670, 3106, 2525};

    /**
     * Keyed by class name, a one-character separator and the field name. Every read and write
     * synchronizes on the map itself because HashMap is not thread-safe.
     */
    private static Map<String, Field>       fieldCache       = new HashMap<>();

    /**
     * Keyed by the output of buildCacheKey; every read and write holds this map's monitor.
     */
    private static Map<String, Method>      methodCache      = new HashMap<>();

    /**
     * Uses the same key format as methods, with a fixed decoded name in place of a method name.
     */
    private static Map<String, Constructor> constructorCache = new HashMap<>();

    private static Map<String, Class>       classCache       = new HashMap<>();

    static {
        // Any exception from the write, such as the field not being found, is logged as an error
        // and swallowed so the class still initializes.
        try {
            // Reset a static field of ReflectHelper to null
            FieldUtils.writeField(ReflectHelper.class, decode(0, 11, 6889), null);
            ZeusLogger.w(decode(11, 20, 10806),
                    decode(20, 65, 2486));
        } catch (Exception throwable) {
            ZeusLogger.e(decode(65, 74, 7362), decode(74, 95, 7490), throwable);
        }
    }

    /**
     * Only the map access is locked; the slower ReflectHelper call runs outside the lock. Two
     * threads missing at once may both resolve the member, and the later put replaces the earlier.
     * A lookup that resolves to null is not cached, so it is retried on every call.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        String key = buildCacheKey(clazz, methodName, parameterTypes);
        synchronized (methodCache) {
            method = methodCache.get(key);
        }
        if (method != null) {
            // Accessibility is rechecked on each hit so callers can invoke non-public members.
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method;
        }
        try {
            method = ReflectHelper.findMethod(clazz, methodName, parameterTypes);
            if (method != null) {
                synchronized (methodCache) {
                    methodCache.put(key, method);
                }
            }
        } catch (Throwable throwable) {
            ZeusLogger.w(decode(183, 187, 2887),
                    new StringBuilder(decode(187, 197, 3569)).append(
                            String.format(decode(197, 223, 703), clazz.getName(), methodName)).toString(), throwable);
            method = null;
        }
        return method;
    }

    public static Constructor findConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        Constructor constructor = null;
        // The fixed name lets constructors share buildCacheKey. Their keys cannot clash with
        // method keys because they live in a separate map.
        String key = buildCacheKey(clazz, decode(95, 101, 2240), parameterTypes);
        synchronized (constructorCache) {
            constructor = constructorCache.get(key);
        }
        if (constructor != null) {
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return constructor;
        }
        try {
            constructor = ReflectHelper.findConstructor(clazz, parameterTypes);
            if (constructor != null) {
                synchronized (constructorCache) {
                    constructorCache.put(key, constructor);
                }
            }
        } catch (Throwable throwable) {
            ZeusLogger.w(decode(101, 105, 9947),
                    new StringBuilder(decode(105, 115, 6749)).append(
                            String.format(decode(115, 143, 8477), clazz.getName())).toString(), throwable);
            constructor = null;
        }
        return constructor;
    }

    public static Field findField(Class<?> clazz, String fieldName) {
        Field field = null;
        // Fields have no parameter list, so the key is just class name, separator and field name.
        // For example, field size on java.util.ArrayList gives java.util.ArrayList, the separator,
        // then size.
        String key = clazz.getName() + decode(143, 144, 7701) + fieldName;
        synchronized (fieldCache) {
            field = fieldCache.get(key);
        }
        if (field != null) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return field;
        }
        try {
            field = ReflectHelper.findField(clazz, fieldName);
            if (field != null) {
                synchronized (fieldCache) {
                    fieldCache.put(key, field);
                }
            }
        } catch (Throwable throwable) {
            ZeusLogger.w(decode(144, 148, 5799),
                    new StringBuilder(decode(148, 158, 9560)).append(
                    String.format(decode(158, 183, 9979), clazz.getName(), fieldName)).toString(), throwable);
            field = null;
        }
        return field;
    }

    /**
     * Appends the class name, a separator and the member name, then each parameter type name
     * followed by a second separator. A null or empty parameter list appends java.lang.Void
     * instead. For example, String.class, "indexOf", int.class gives java.lang.String, separator,
     * indexOf, int, separator. Null and empty lists map to the same key, and a null entry inside
     * the list throws NullPointerException.
     */
    private static String buildCacheKey(Class<?> clazz, String name, Class<?>... parameterTypes) {
        StringBuilder key = new StringBuilder();
        key.append(clazz.getName()).append(decode(223, 224, 3073)).append(name);
        if (parameterTypes != null && parameterTypes.length > 0) {
            for (Class<?> parameter : parameterTypes) {
                key.append(parameter.getName()).append(decode(224, 225, 2558));
            }
        } else {
            key.append(Void.class.getName());
        }
        return key.toString();
    }

    /**
     * Returns maxOffset minus offset characters, each the low 16 bits of keyBase XOR the array
     * entry at offset plus index. For example, decode(0, 11, 6889) reads entries 0 through 10 and
     * yields an 11-character string. Equal bounds yield an empty string, and maxOffset below
     * offset throws NegativeArraySizeException.
     */
    private static String decode(int offset, int maxOffset, int keyBase) {
        char[] chars = new char[maxOffset - offset];
        for (int index = 0; index < maxOffset - offset; index++) {
            chars[index] = (char) (keyBase ^ encodedChars[offset + index]);
        }
        return new String(chars);
    }
}
