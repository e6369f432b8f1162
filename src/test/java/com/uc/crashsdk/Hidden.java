package com.uc.crashsdk;

import java.lang.reflect.Method;

/**
 * Calls a crash SDK class's own private static method: the tests read its file paths and key
 * parts this way, and ask its own decode methods for the hidden texts that a reply must carry.
 */
final class Hidden {
    static Object call(Class<?> owner, String name, Object... args) throws Exception {
        for (Method method : owner.getDeclaredMethods()) {
            // Matches on name and argument count only, so the first declared overload with that
            // count is the one called.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // A null receiver works only because the method is static.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
