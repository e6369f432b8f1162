package com.efs.sdk.net.cache;

final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Throws the throwable when it is of the type.
     */
    static <T extends Throwable> void propagateIfInstanceOf(Throwable throwable, Class<T> type) throws T {
        // isInstance is false for null, so a null throwable passes through without a throw.
        if (type.isInstance(throwable)) {
            throw type.cast(throwable);
        }
    }
}
