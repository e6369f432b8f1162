package li.xue.verify;

/**
 * Receives the identity server's answer to an entered name and ID; null when no answer came.
 */
interface IdentifyCallback {
    /**
     * Check data for null before reading any field.
     */
    void onResult(ServerData data);
}
