/*
 * Error callback for the server request: logs the ErrorInfo after a fixed prefix and hides the
 * loading indicator with argument 2, where NetworkErrorHandler uses 1.
 */
package li.xue.verify;

/**
 * 错误流程
 */
final class ServerErrorHandler implements ErrorCallback {
    private static short[] ENCODED = {485, 484, 463, 504, 504, 485, 504, 472, 495, 505, 506, 485, 484, 505, 495, 432,
            426};

    @Override
    public void onError(ErrorInfo errorInfo) {
        // The log is written first, so the error is recorded even if hideLoading throws.
        Logger.logError(decode(0, 17, 394) + errorInfo);
        IdentifyManager.hideLoading(2);
    }

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int offset = 0; offset < end - start; offset++) {
            chars[offset] = (char) (ENCODED[start + offset] ^ key);
        }
        return new String(chars);
    }
}
