/*
 * Stand-in for the plug-in framework's field reflection helper (the framework core is outside
 * this project): reads and writes a field of an object, searching its class and superclasses.
 */
package com.bytedance.pangle.util;

import com.bytedance.pangle.reflect.ReflectHelper;

public class FieldUtils {
    public static Object readField(Object target, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        return ReflectHelper.findField(target.getClass(), fieldName).get(target);
    }

    public static void writeField(Object target, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
        ReflectHelper.findField(target.getClass(), fieldName).set(target, value);
    }
}
