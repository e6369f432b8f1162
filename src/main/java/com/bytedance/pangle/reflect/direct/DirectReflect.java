/*
 * Resolves constructors, fields and methods by calling java.lang.Class's own declared-member
 * lookups through Method handles captured once at class load. It falls back to ReflectCache when a
 * handle is missing, the call throws, or it returns null. Fields and methods found directly are
 * made accessible but not cached; only fallback results go through ReflectCache's maps. Log text
 * and the lookup names are decoded from a shared short array, each string with its own XOR key.
 */
package com.bytedance.pangle.reflect.direct;

import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.reflect.ReflectCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 直接去调用内部方法获取
 */
public final class DirectReflect {

    /**
     * Must stay declared before the static block, which decodes from it during class
     * initialization.
     */
    private static short[] encodedChars = {2966, 2964, 2949, 2997, 2964, 2962, 2973, 2960, 2947, 2964, 2965, 2999, 2968, 2964, 2973, 2965, 1823, 1821, 1804, 1852, 1821, 1819, 1812, 1817, 1802, 1821, 1820, 1845, 1821, 1804, 1808, 1815, 1820, 2067, 2065, 2048, 2096, 2065, 2071, 2072, 2069, 2054, 2065, 2064, 2103, 2075, 2074, 2055, 2048, 2054, 2049, 2071, 2048, 2075, 2054, 294, 303, 306, 270, 289, 301, 293, 7680, 7743, 7727, 7721, 7797, 7731, 7732, 7731, 7726, 11302, 11277, 11287, 11264, 11278, 11271, 11312, 11271, 11268, 11278, 11271, 11265, 11286, 11277, 11280, 11275, 11276, 11275, 11286, 11330, 11268, 11267, 11275, 11278, 11271, 11270, 9835, 9812, 9796, 9794, 1243, 1264, 1258, 1277, 1267, 1274, 1229, 1274, 1273, 1267, 1274, 1276, 1259, 1264, 1261, 395, 393, 408, 431, 387, 386, 415, 408, 414, 409, 399, 408, 387, 414, 460, 457, 415, 464, 389, 386, 389, 408, 466, 457, 415, 460, 394, 397, 389, 384, 393, 392, 460, 461, 461, 461, 666, 677, 693, 691, 1787, 1744, 1738, 1757, 1747, 1754, 1773, 1754, 1753, 1747, 1754, 1756, 1739, 1744, 1741, 6917, 6919, 6934, 6948, 6923, 6919, 6926, 6918, 6978, 6983, 6929, 6977, 6983, 6929, 6978, 6916, 6915, 6923, 6926, 6919, 6918, 6978, 6979, 6979, 6979, 2878, 2817, 2833, 2839, 1412, 1455, 1461, 1442, 1452, 1445, 1426, 1445, 1446, 1452, 1445, 1443, 1460, 1455, 1458, 5574, 5572, 5589, 5612, 5572, 5589, 5577, 5582, 5573, 5505, 5508, 5586, 5506, 5508, 5586, 5505, 5575, 5568, 5576, 5581, 5572, 5573, 5505, 5504, 5504, 5504};

    /**
     * Null when the static block failed before reaching it, which sends findField straight to
     * ReflectCache.
     */
    private static Method   getDeclaredFieldMethod;

    private static Method   getDeclaredMethodMethod;

    private static Method   getDeclaredConstructorMethod;

    /**
     * Resolved by the static block as a declared Class method taking one String.
     */
    private static Method   nameLookupMethod;

    static {
        // Handles are assigned in order, so a throw leaves the failing handle and every later one
        // null while earlier ones stay set.
        try {
            getDeclaredFieldMethod = Class.class.getDeclaredMethod(decode(0, 16, 3057), String.class);
            getDeclaredMethodMethod = Class.class.getDeclaredMethod(decode(16, 33, 1912), String.class, Class[].class);
            getDeclaredConstructorMethod = Class.class.getDeclaredMethod(decode(33, 55, 2164), Class[].class);
            nameLookupMethod = Class.class.getDeclaredMethod(decode(55, 62, 320), String.class);
        } catch (Throwable throwable) {
            ZeusLogger.e(decode(62, 71, 7770), decode(71, 97, 11362), throwable);
        }
    }

    public static Constructor findConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        Constructor constructor = null;
        if (getDeclaredConstructorMethod != null) {
            try {
                // The parameter array is wrapped so invoke passes it as the single Class[]
                // argument instead of spreading its elements as separate arguments.
                constructor = (Constructor) getDeclaredConstructorMethod.invoke(clazz, new Object[]{parameterTypes});
            } catch (Throwable throwable) {
                ZeusLogger.w(decode(97, 101, 9777),
                        new StringBuilder(decode(101, 116, 1183)).append(
                                String.format(decode(116, 152, 492), clazz.getName(), 1)).toString(), throwable);
                constructor = null;
            }
        }
        // Unlike findField and findMethod, a directly found constructor is returned without a
        // setAccessible call.
        return constructor == null ? ReflectCache.findConstructor(clazz, parameterTypes) : constructor;
    }

    public static Field findField(Class<?> clazz, String fieldName) {
        Field field = null;
        if (getDeclaredFieldMethod != null) {
            try {
                // Method.invoke wraps exceptions thrown by the lookup, such as a missing field, in
                // InvocationTargetException. The catch below logs it, and the method then falls
                // back.
                field = (Field) getDeclaredFieldMethod.invoke(clazz, fieldName);
                if (field != null) {
                    field.setAccessible(true);
                }
            } catch (Throwable throwable) {
                ZeusLogger.w(decode(152, 156, 704),
                        new StringBuilder(decode(156, 171, 1727)).append(
                                String.format(decode(171, 196, 7010), clazz.getName(), fieldName)).toString(), throwable);
            }
        }
        return field == null ? ReflectCache.findField(clazz, fieldName) : field;
    }

    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        if (getDeclaredMethodMethod != null) {
            try {
                // Here parameterTypes fills the second declared parameter, a Class[], alongside
                // methodName, so no extra wrapping is needed.
                method = (Method) getDeclaredMethodMethod.invoke(clazz, methodName, parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                }
            } catch (Throwable throwable) {
                ZeusLogger.w(decode(196, 200, 2916),
                        new StringBuilder(decode(200, 215, 1472)).append(
                                String.format(decode(215, 241, 5537), clazz.getName(), methodName)).toString(), throwable);
            }
        }
        // Whether the direct call threw or returned null, ReflectCache receives the same
        // arguments.
        return method == null ? ReflectCache.findMethod(clazz, methodName, parameterTypes) : method;
    }

    /**
     * Same XOR scheme as ReflectCache.decode, but over this class's array. For example, decode(0,
     * 16, 3057) yields 16 characters from entries 0 through 15.
     */
    private static String decode(int offset, int maxOffset, int keyBase) {
        char[] chars = new char[maxOffset - offset];
        for (int index = 0; index < maxOffset - offset; index++) {
            chars[index] = (char) (keyBase ^ encodedChars[offset + index]);
        }
        return new String(chars);
    }
}
