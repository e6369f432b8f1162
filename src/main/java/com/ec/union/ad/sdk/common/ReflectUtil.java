package com.ec.union.ad.sdk.common;

import com.ec.union.ecu.spg.tool.EPTool;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection by class name; every call returns null when the class, member or call fails.
 */
public class ReflectUtil {
    public static Class<?> loadClass(ClassLoader loader, String className) {
        try {
            // A null loader falls back to the one-argument forName; both forms initialise the
            // class.
            return loader == null ? Class.forName(className) : Class.forName(className, true, loader);
        } catch (Throwable e) {
            // Throwable, not Exception, so linkage errors from an absent or broken class also end
            // in null.
            return null;
        }
    }

    public static Object newInstance(ClassLoader loader, String className, Class<?>[] types, Object[] args) {
        try {
            // When the class is absent, loadClass gives null and the NullPointerException is
            // caught here, so that case also returns null.
            Constructor<?> constructor = loadClass(loader, className).getDeclaredConstructor(types);
            // Lets private constructors be called as well.
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception e) {
            LogUtil.logE(e.toString());
            return null;
        }
    }

    public static Object invokeMethod(ClassLoader loader, Object target, String className, String methodName,
                                      Class<?>[] types, Object... args) {
        try {
            Method method = loadClass(loader, className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            // target may be null for a static method; an exception thrown inside the method is
            // also logged and turned into null.
            return method.invoke(target, args);
        } catch (Exception e) {
            LogUtil.logE(e.toString());
            return null;
        }
    }

    public static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] types, Object... args) {
        return EPTool.invokeStaticMethod(cls, methodName, types, args);
    }

    public static Object getFieldValue(ClassLoader loader, Object target, String className, String fieldName) {
        try {
            Field field = loadClass(loader, className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // target may be null only when the field is static.
            return field.get(target);
        } catch (Exception e) {
            LogUtil.logE(e.toString());
            return null;
        }
    }
}
