/*
 * Sends files and byte arrays to an HTTP server and provides block-cipher helpers for byte
 * payloads. uploadFile reads a whole file through readFile and hands it to uploadBytes, which
 * posts it between a decoded prefix and a decoded trailer, with up to two attempts. httpPost is a
 * shorter request that returns the response body or null. Every request address passes through
 * serverUrl, so the SERVER_PROPERTY system property can redirect them all. All literal text,
 * including header names and cipher names, comes from decode, which XORs slices of the shared
 * encodedChars table.
 */
package com.uc.crashsdk.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UploadCrypto {
    /**
     * Holds the code units of every string the class uses; each decode call reads a contiguous
     * index range and XORs it with its own key, so a range must lie inside this table.
     */
    private static short[] encodedChars = new short[]{(short) 9563, (short) 9566, (short) 9538, (short) 9537, (short) 9551, (short) 9546, (short) 9486, (short) 9562, (short) 9564, (short) 9559, (short) 9486, (short) 9551, (short) 9545, (short) 9551, (short) 9543, (short) 9536, (short) 9492, (short) 9486, (short) 3839, (short) 3822, (short) 3837, (short) 3823, (short) 3828, (short) 3823, (short) 3832, (short) 3831, (short) 5042, (short) 5015, (short) 5003, (short) 5000, (short) 4998, (short) 4995, (short) 5006, (short) 5001, (short) 4992, (short) 5063, (short) 5011, (short) 5000, (short) 5063, (short) 2130, (short) 2125, (short) 2129, (short) 2134, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4091, (short) 4031, (short) 4012, (short) 3975, (short) 4068, (short) 4079, (short) 4070, (short) 4029, (short) 3998, (short) 4030, (short) 4064, (short) 4017, (short) 4069, (short) 3983, (short) 4024, (short) 4068, (short) 3999, (short) 4019, (short) 4015, (short) 3996, (short) 3989, (short) 4025, (short) 4021, (short) 4059, (short) 4060, (short) 7581, (short) 7601, (short) 7600, (short) 7594, (short) 7611, (short) 7600, (short) 7594, (short) 7667, (short) 7578, (short) 7607, (short) 7597, (short) 7598, (short) 7601, (short) 7597, (short) 7607, (short) 7594, (short) 7607, (short) 7601, (short) 7600, (short) 7652, (short) 7678, (short) 7608, (short) 7601, (short) 7596, (short) 7603, (short) 7667, (short) 7610, (short) 7615, (short) 7594, (short) 7615, (short) 7653, (short) 7678, (short) 7600, (short) 7615, (short) 7603, (short) 7611, (short) 7651, (short) 7676, (short) 7608, (short) 7607, (short) 7602, (short) 7611, (short) 7676, (short) 7653, (short) 9659, (short) 9725, (short) 9714, (short) 9719, (short) 9726, (short) 9717, (short) 9722, (short) 9718, (short) 9726, (short) 9638, (short) 9657, (short) 4693, (short) 4730, (short) 4733, (short) 5653, (short) 5689, (short) 5688, (short) 5666, (short) 5683, (short) 5688, (short) 5666, (short) 5755, (short) 5634, (short) 5679, (short) 5670, (short) 5683, (short) 5740, (short) 5750, (short) 5687, (short) 5670, (short) 5670, (short) 5690, (short) 5695, (short) 5685, (short) 5687, (short) 5666, (short) 5695, (short) 5689, (short) 5688, (short) 5753, (short) 5689, (short) 5685, (short) 5666, (short) 5683, (short) 5666, (short) 5755, (short) 5669, (short) 5666, (short) 5668, (short) 5683, (short) 5687, (short) 5691, (short) 5723, (short) 5724, (short) 290, (short) 293, (short) 5161, (short) 5166, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5129, (short) 5197, (short) 5214, (short) 5237, (short) 5142, (short) 5149, (short) 5140, (short) 5199, (short) 5228, (short) 5196, (short) 5138, (short) 5187, (short) 5143, (short) 5245, (short) 5194, (short) 5142, (short) 5229, (short) 5185, (short) 5213, (short) 5230, (short) 5223, (short) 5195, (short) 5191, (short) 5129, (short) 5129, (short) 5161, (short) 5166, (short) 5690, (short) 5654, (short) 5655, (short) 5645, (short) 5660, (short) 5655, (short) 5645, (short) 5716, (short) 5677, (short) 5632, (short) 5641, (short) 5660, (short) 1308, (short) 1284, (short) 1309, (short) 1285, (short) 1304, (short) 1281, (short) 1296, (short) 1283, (short) 1285, (short) 1374, (short) 1303, (short) 1310, (short) 1283, (short) 1308, (short) 1372, (short) 1301, (short) 1296, (short) 1285, (short) 1296, (short) 1354, (short) 1361, (short) 1299, (short) 1310, (short) 1284, (short) 1311, (short) 1301, (short) 1296, (short) 1283, (short) 1288, (short) 1356, (short) 1372, (short) 1372, (short) 1372, (short) 1372, (short) 1372, (short) 1372, (short) 1372, (short) 1372, (short) 1372, (short) 1372, (short) 1304, (short) 1291, (short) 1312, (short) 1347, (short) 1352, (short) 1345, (short) 1306, (short) 1337, (short) 1305, (short) 1351, (short) 1302, (short) 1346, (short) 1320, (short) 1311, (short) 1347, (short) 1336, (short) 1300, (short) 1288, (short) 1339, (short) 1330, (short) 1310, (short) 1298, (short) 88, (short) 116, (short) 117, (short) 111, (short) 126, (short) 117, (short) 111, (short) 54, (short) 95, (short) 114, (short) 104, (short) 107, (short) 116, (short) 104, (short) 114, (short) 111, (short) 114, (short) 116, (short) 117, (short) 5686, (short) 5695, (short) 5666, (short) 5693, (short) 5757, (short) 5684, (short) 5681, (short) 5668, (short) 5681, (short) 5739, (short) 5744, (short) 5694, (short) 5681, (short) 5693, (short) 5685, (short) 5741, (short) 5746, (short) 5686, (short) 5689, (short) 5692, (short) 5685, (short) 5746, (short) 5739, (short) 5744, (short) 5686, (short) 5689, (short) 5692, (short) 5685, (short) 5694, (short) 5681, (short) 5693, (short) 5685, (short) 5741, (short) 4424, (short) 4452, (short) 4453, (short) 4479, (short) 4462, (short) 4453, (short) 4479, (short) 4390, (short) 4423, (short) 4462, (short) 4453, (short) 4460, (short) 4479, (short) 4451, (short) 6728, (short) 6783, (short) 6761, (short) 6762, (short) 6773, (short) 6772, (short) 6761, (short) 6783, (short) 6714, (short) 6777, (short) 6773, (short) 6782, (short) 6783, (short) 6688, (short) 6714, (short) 3990, (short) 3975, (short) 3988, (short) 3974, (short) 3997, (short) 3974, (short) 3985, (short) 3998, (short) 728, (short) 763, (short) 755, (short) 692, (short) 737, (short) 740, (short) 760, (short) 763, (short) 757, (short) 752, (short) 692, (short) 742, (short) 753, (short) 743, (short) 740, (short) 763, (short) 762, (short) 743, (short) 753, (short) 686, (short) 692, (short) 9886, (short) 9871, (short) 9884, (short) 9870, (short) 9877, (short) 9870, (short) 9881, (short) 9878, (short) 4242, (short) 4237, (short) 4241, (short) 4246, (short) 9603, (short) 9647, (short) 9646, (short) 9652, (short) 9637, (short) 9646, (short) 9652, (short) 9709, (short) 9620, (short) 9657, (short) 9648, (short) 9637, (short) 2804, (short) 2789, (short) 2789, (short) 2809, (short) 2812, (short) 2806, (short) 2804, (short) 2785, (short) 2812, (short) 2810, (short) 2811, (short) 2746, (short) 2797, (short) 2744, (short) 2786, (short) 2786, (short) 2786, (short) 2744, (short) 2803, (short) 2810, (short) 2791, (short) 2808, (short) 2744, (short) 2784, (short) 2791, (short) 2809, (short) 2800, (short) 2811, (short) 2806, (short) 2810, (short) 2801, (short) 2800, (short) 2801, (short) 1442, (short) 1422, (short) 1423, (short) 1429, (short) 1412, (short) 1423, (short) 1429, (short) 1484, (short) 1453, (short) 1412, (short) 1423, (short) 1414, (short) 1429, (short) 1417, (short) 2927, (short) 2923, (short) 2941, (short) 2817, (short) 2925, (short) 2924, (short) 2925, (short) 2817, (short) 2942, (short) 2917, (short) 2925, (short) 2941, (short) 2843, (short) 2942, (short) 2895, (short) 2890, (short) 2890, (short) 2887, (short) 2880, (short) 2889, (short) 6579, (short) 6583, (short) 6561};
    private static String logPrefix = "";

    /**
     * Uploads the file's bytes to the address str2, with str placed in the request body and one
     * header. Returns true at the first successful attempt and false after two failures.
     */
    public static boolean uploadFile(File file, String str, String str2) {
        boolean z = false;
        // At most two attempts; the loop breaks on the first success, so a completed upload is
        // never sent again.
        for (int i = 0; i < 2; i++) {
            if (uploadFileOnce(file, str, str2)) {
                z = true;
                break;
            }
            // Logged after each failed attempt, including the second, with str appended to a
            // decoded message.
            Logger.logInfo(decode(18, 26, 3740), decode(0, 18, 9518) + str);
        }
        return z;
    }

    /**
     * Posts bArr to str and returns the full response body. Returns null when the status is not
     * 200 or anything throws; z only decides whether such a throwable is logged.
     */
    public static byte[] httpPost(String str, byte[] bArr, boolean z) {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) serverUrl(str).openConnection();
            // Both timeouts are 5000 ms here, while uploadBytes allows 10000 ms to connect and
            // 60000 ms per read.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // The request method, header names and header values below all come from decoded table
            // slices.
            httpURLConnection.setRequestMethod(decode(411, 415, 4290));
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty(decode(415, 427, 9664), decode(427, 460, 2709));
            // This header value is the payload size as decimal text, e.g. "300" for a 300-byte
            // array.
            httpURLConnection.setRequestProperty(decode(460, 474, 1505), String.valueOf(bArr.length));
            outputStream = httpURLConnection.getOutputStream();
            outputStream.write(bArr);
            // getResponseCode completes the request and waits for the status; any code other than
            // 200 returns null without reading the body.
            if (httpURLConnection.getResponseCode() != 200) {
                return null;
            }
            inputStream = httpURLConnection.getInputStream();
            byte[] bArr2 = new byte[1024];
            // available() only sets the buffer's initial capacity; the stream grows as the loop
            // appends chunks of up to 1024 bytes until read returns -1.
            byteArrayOutputStream = new ByteArrayOutputStream(inputStream.available());
            while (true) {
                int read = inputStream.read(bArr2);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr2, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable th) {
            if (z) {
                IoUtils.logError(th);
            }
            return null;
        } finally {
            // Runs on every path, including the early returns; a stream is still null here if the
            // failure came before it was opened.
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(byteArrayOutputStream);
            if (httpURLConnection != null) {
                try {
                    // Exceptions from disconnect are swallowed so they cannot replace the value
                    // the method is returning.
                    httpURLConnection.disconnect();
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Posts one request whose body is a decoded prefix, the bytes bArr and a decoded trailer, to
     * the address str2. str goes inside the prefix and is appended to one header value. Returns
     * true only after a 200 status and a fully read response.
     */
    private static boolean uploadBytes(byte[] bArr, String str, String str2) {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        Logger.logDebug(decode(26, 39, 5095) + str2);
        try {
            httpURLConnection = (HttpURLConnection) serverUrl(str2).openConnection();
            httpURLConnection.setConnectTimeout(10000);
            // The read timeout applies to each blocking read of the response, not to the whole
            // exchange.
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod(decode(39, 43, 2050));
            httpURLConnection.setUseCaches(false);
            // The prefix joins five decoded slices; the caller's str sits between the slices
            // 123..134 and 134..137.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(decode(43, 79, 4054));
            stringBuilder.append(decode(79, 123, 7646));
            stringBuilder.append(decode(123, 134, 9627) + str + decode(134, 137, 4727));
            stringBuilder.append(decode(137, 177, 5718));
            stringBuilder.append(decode(177, 179, 303));
            // Written after the file bytes to close the request body
            String trailer = decode(179, 219, 5156);
            // Slice lengths fix the prefix at 136 chars plus str, and the trailer at 40. With a
            // 10-char str and a 1000-byte file: 146 + 40 + 1000 = 1186. It is computed before
            // writing because headers cannot be set once getOutputStream has connected.
            int length = (stringBuilder.length() + trailer.length()) + bArr.length;
            httpURLConnection.setRequestProperty(decode(219, 231, 5753), decode(231, 293, 1393));
            httpURLConnection.setRequestProperty(decode(293, 312, 27), decode(312, 345, 5712) + str);
            httpURLConnection.setRequestProperty(decode(345, 359, 4363), String.valueOf(length));
            outputStream = httpURLConnection.getOutputStream();
            // Prefix, file bytes and trailer are written in this order as one body; getBytes uses
            // the platform default charset.
            outputStream.write(stringBuilder.toString().getBytes());
            outputStream.write(bArr);
            outputStream.write(trailer.getBytes());
            // The status is logged before it is checked, so failed attempts are recorded too.
            int responseCode = httpURLConnection.getResponseCode();
            Logger.logInfo(decode(374, 382, 4085), decode(359, 374, 6682) + responseCode);
            if (responseCode != 200) {
                return false;
            }
            inputStream = httpURLConnection.getInputStream();
            byte[] bArr2 = new byte[1024];
            byteArrayOutputStream = new ByteArrayOutputStream(inputStream.available());
            while (true) {
                int read = inputStream.read(bArr2);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr2, 0, read);
            }
            byte[] toByteArray = byteArrayOutputStream.toByteArray();
            if (toByteArray != null) {
                // The response body is turned into text with the default charset and logged before
                // success is reported.
                Logger.logInfo(decode(403, 411, 9981), decode(382, 403, 660) + new String(toByteArray));
                return true;
            }
            return false;
        } catch (Throwable th) {
            // Any failure, from opening the connection to reading the response, is logged and
            // reported as false, so uploadFile can try again.
            IoUtils.logError(th);
            return false;
        } finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(byteArrayOutputStream);
            if (httpURLConnection != null) {
                try {
                    // Disconnect errors are ignored for the same reason as in httpPost.
                    httpURLConnection.disconnect();
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Reads the whole file into an array sized from file.length(). Returns null when the path is
     * not a regular file, and an empty array for an empty file.
     */
    private static byte[] readFile(File file) {
        byte[] bArr = null;
        if (!file.isFile()) {
            return null;
        }
        BufferedInputStream bufferedInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            int length = (int) file.length();
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            bArr = new byte[length];
            int i = 0;
            // read may return fewer bytes than asked, e.g. 6 and then 4 for a 10-byte file, so the
            // offset advances until the array is full; if the file ends early, the remaining slots
            // stay zero.
            while (i < length) {
                int read = bufferedInputStream.read(bArr, i, length - i);
                if (-1 == read) {
                    break;
                }
                i += read;
            }
        } catch (Exception e) {
            IoUtils.logError(e);
        } finally {
            IoUtils.closeQuietly(bufferedInputStream);
            IoUtils.closeQuietly(fileInputStream);
        }
        return bArr;
    }

    // Prepends a 16-byte header: the little-endian length followed by zero padding
    private static byte[] addLengthHeader(byte[] bArr) {
        // Example: a 300-byte input gives a 316-byte result whose first four bytes are 0x2C, 0x01,
        // 0x00, 0x00 and whose data starts at index 16.
        byte[] bArr2 = new byte[(bArr.length + 16)];
        int length = bArr.length;
        // Each shift and mask takes one byte of the length, least significant first.
        bArr2[0] = (byte) (length >> 0 & 0xff);
        bArr2[1] = (byte) (length >> 8 & 0xff);
        bArr2[2] = (byte) (length >> 16 & 0xff);
        bArr2[3] = (byte) (length >> 24 & 0xff);
        for (int i = 4; i < 16; i++) {
            bArr2[i] = (byte) 0;
        }
        System.arraycopy(bArr, 0, bArr2, 16, bArr.length);
        return bArr2;
    }

    /**
     * The switch and upload servers' addresses are fixed in the code. When the system property
     * SERVER_PROPERTY is set (e.g. http://127.0.0.1:8080), it replaces their scheme, host and
     * port; the path and query are kept.
     */
    static URL serverUrl(String url) throws MalformedURLException {
        // The property is read on every call, so setting or clearing it at runtime affects the
        // next request.
        String server = System.getProperty(SERVER_PROPERTY);
        URL address = new URL(url);
        // getFile returns the address's path plus query, and resolving it against the property's
        // URL takes scheme, host and port from the property. A malformed address or property
        // throws MalformedURLException, which both callers catch as a Throwable.
        return server == null ? address : new URL(new URL(server), address.getFile());
    }

    /**
     * Key that serverUrl looks up in the system properties; when it is absent, the addresses
     * passed in are used unchanged.
     */
    public static final String SERVER_PROPERTY = "com.uc.crashsdk.server";

    /**
     * Builds a new four-byte array on each call, so a caller that changes it does not affect later
     * calls.
     */
    public static byte[] getMagicBytes() {
        return new byte[]{(byte) 48, (byte) 25, (byte) 6, (byte) 55};
    }

    /**
     * Encrypts bArr with key bArr2 after prepending the 16-byte length header, so the cipher input
     * is 16 bytes longer than bArr.
     */
    public static byte[] encrypt(byte[] bArr, byte[] bArr2) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return aesCrypt(bArr, bArr2, true, false);
    }

    /**
     * Encrypts bArr as given, without the length header.
     */
    public static byte[] encryptRaw(byte[] bArr, byte[] bArr2) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return aesCrypt(bArr, bArr2, true, true);
    }

    /**
     * Copies the four bytes of bArr2 into bArr at offsets i to i+3; if bArr is too short, an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static void writeInt(byte[] bArr, int i, byte[] bArr2) {
        // Checked only when assertions are enabled; otherwise a shorter bArr2 fails during the
        // copy and extra bytes are ignored.
        assert bArr2.length == 4;
        for (int i2 = 0; i2 < 4; i2++) {
            bArr[i2 + i] = bArr2[i2];
        }
    }

    /**
     * Single attempt for uploadFile: a path that is not a regular file, or an empty file, yields
     * false without any network request, and exceptions are logged rather than thrown.
     */
    private static boolean uploadFileOnce(File file, String str, String str2) {
        boolean z = false;
        try {
            byte[] readFile = readFile(file);
            if (!(readFile == null || readFile.length == 0)) {
                z = uploadBytes(readFile, str, str2);
            }
        } catch (Exception e) {
            IoUtils.logError(e);
        }
        return z;
    }

    // z selects encryption (true) or decryption (false); z2 skips the length header when encrypting
    private static byte[] aesCrypt(byte[] bArr, byte[] bArr2, boolean z, boolean z2) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The IV is sixteen zero bytes on every call, so the same key and input give the same
        // output, and decryption uses the same IV as encryption.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
        // The transformation and key algorithm names are decoded from the table;
        // Cipher.getInstance throws NoSuchAlgorithmException or NoSuchPaddingException when no
        // provider supports them.
        String transformation = decode(474, 494, 2862);
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, decode(494, 497, 6642));
        // A new Cipher is created per call, so concurrent calls share no cipher state.
        Cipher instance = Cipher.getInstance(transformation);
        // Mode 1 is Cipher.ENCRYPT_MODE and 2 is Cipher.DECRYPT_MODE.
        instance.init(z ? 1 : 2, secretKeySpec, ivParameterSpec);
        // Only encryption with z2 false adds the header; decryption returns doFinal's output as
        // is, so a header that was encrypted stays in the result.
        return z ? instance.doFinal(!z2 ? addLengthHeader(bArr) : bArr) : instance.doFinal(bArr);
    }

    /**
     * Encrypts when z is true and decrypts when it is false; neither direction adds or removes the
     * length header.
     */
    public static byte[] cipher(byte[] bArr, byte[] bArr2, boolean z) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return aesCrypt(bArr, bArr2, z, true);
    }

    // Decodes a slice of the obfuscated character table with the given xor key
    private static String decode(int start, int end, int key) {
        // The result has end - start chars: start 5 and end 8 XOR table entries 5, 6 and 7 with
        // key. end below start throws NegativeArraySizeException, and a range past the table
        // throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
