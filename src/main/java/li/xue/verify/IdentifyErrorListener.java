package li.xue.verify;

/**
 * Turns a network error into a null result, for which IdentifyResultHandler offers a retry.
 */
final class IdentifyErrorListener implements ErrorCallback {
    private static short[] encoded = {8049, 8048, 8027, 8044, 8044, 8049, 8044, 8012, 8059, 8045, 8046, 8049, 8048, 8045,
            8059, 7972, 7998};
    final IdentifyCallback callback;

    @Override
    public void onError(ErrorInfo errorInfo) {
        Logger.logError(decode(0, 17, 7966) + errorInfo);
        callback.onResult(null);
    }

    IdentifyErrorListener(IdentifyCallback callback) {
        this.callback = callback;
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
