package com.bytedance.pangle.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Uncached reflection lookups: each finder searches the class and then its superclasses, and hands
 * the member out accessible. A member that is found nowhere raises the NoSuchXxxException of the
 * class asked for.
 */
public final class ReflectHelper {

    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        // Walks up to Object; the first class declaring the name wins, so a subclass member hides
        // a superclass one with the same signature.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }

    public static Constructor findConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        // Unlike the other finders, only clazz itself is searched, since constructors are not
        // inherited.
        Constructor constructor = clazz.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor;
    }

    public static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
    }
}
