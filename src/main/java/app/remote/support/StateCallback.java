package app.remote.support;

/** Told when the support service has connected. */
public interface StateCallback {
    /**
     * Called once the connection attempt ends; connected gives its outcome.
     */
    void connectSuccess(boolean connected);
}
