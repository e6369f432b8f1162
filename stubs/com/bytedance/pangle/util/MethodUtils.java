/*
 * Stand-in for the plug-in framework's method reflection helper (the framework core is outside
 * this project): calls a static method without arguments.
 */
package com.bytedance.pangle.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodUtils {
    public static Object invokeStaticMethod(Class<?> cls, String methodName)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = cls.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(null);
    }
}
