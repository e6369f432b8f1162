package app.remote.support;

/** Answers whether the device supports the identifier feature. */
public interface SupportCallback {
    /**
     * The answer is read directly, with no callback later.
     */
    boolean isSupported();
}
