/*
 * Error callback that logs the ErrorInfo after a fixed prefix, then hides the loading indicator
 * with argument 1, where ServerErrorHandler passes 2.
 */
package li.xue.verify;

/**
 * 错误流程
 */
final class NetworkErrorHandler implements ErrorCallback {
    private static short[] ENCODED = {1293, 1292, 1319, 1296, 1296, 1293, 1296, 1328, 1287, 1297, 1298, 1293, 1292,
            1297, 1287, 1368, 1346};

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Concatenation calls errorInfo's toString; a null errorInfo prints as null.
        Logger.logError(decode(0, 17, 1378) + errorInfo);
        IdentifyManager.hideLoading(1);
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
