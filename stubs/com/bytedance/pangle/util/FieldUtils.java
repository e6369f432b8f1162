/*
 * Stand-in for the plug-in framework's field reflection helper (the framework core is outside
 * this project): reads and writes a field of an object, searching its class and superclasses.
 */
package com.bytedance.pangle.util;

import java.lang.reflect.Field;

public class FieldUtils {
    public static Object readField(Object target, String fieldName) throws IllegalAccessException {
        return getField(target.getClass(), fieldName).get(target);
    }

    public static void writeField(Object target, String fieldName, Object value) throws IllegalAccessException {
        getField(target.getClass(), fieldName).set(target, value);
    }

    private static Field getField(Class<?> cls, String fieldName) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("no field " + fieldName + " in " + cls.getName());
    }
}
