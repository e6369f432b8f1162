/*
 * Works out which Android system build the device runs and caches the answer in static fields. The
 * first call to isRom reads a fixed series of system properties, then manufacturer and display
 * strings, until one matches, and records a type, a version and the matched value. Later calls
 * only compare the cached type, so the vendor checks and getters cost a string compare after that.
 * Property reads go through a reflective static call or a shell command, chosen by a global
 * download setting. A separate signature value is read lazily and compared against fixed
 * three-character constants.
 */
package com.ss.android.socialbase.appdownloader.environment;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.PackageUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RomUtils {
    /**
     * Value that decided the detected type: the matched property, the display string, a re-read
     * property, or "" in the default case. It is null until detection runs and can stay null if
     * the re-read returns null.
     */
    private static String romProp;
    /**
     * Filled either by isRom's first probe, with the matched property value, or by
     * initRomSignature. Once it is non-null it is never read again, so whichever runs first
     * decides it.
     */
    private static String romSignature;
    /**
     * Null means detection has not run yet. Every getter and vendor check uses that null test to
     * trigger isRom once.
     */
    private static String romType;
    public static String romVersion;
    /**
     * Copied from DownloadConstants.CUSTOM_ROM_TYPE by initPaths. While it is empty, initPaths
     * runs again on every call.
     */
    public static String rootPath;
    private static String propFilePath = "";
    /**
     * Source for every literal this class uses. decodeString turns a slice of it into text with a
     * per-call XOR key, so each call site's start, end and key must match the slice they mean.
     */
    private static short[] encodedChars = new short[]{(short) 6170, (short) 6162, (short) 6154, (short) 6166, (short) 8216, (short) 8197, (short) 8260, (short) 8199, (short) 8195, (short) 8223, (short) 8195, (short) 8260, (short) 8223, (short) 8195, (short) 8260, (short) 8220, (short) 8207, (short) 8216, (short) 8217, (short) 8195, (short) 8197, (short) 8196, (short) 8260, (short) 8196, (short) 8203, (short) 8199, (short) 8207, (short) 8509, (short) 8505, (short) 8485, (short) 8505, (short) 1256, (short) 1252, (short) 1254, (short) 1189, (short) 1267, (short) 1250, (short) 1258, (short) 1252, (short) 1254, (short) 1250, (short) 1189, (short) 1254, (short) 1258, (short) 1273, (short) 1248, (short) 1262, (short) 1279, (short) 6103, (short) 6090, (short) 6027, (short) 6087, (short) 6096, (short) 6092, (short) 6089, (short) 6081, (short) 6027, (short) 6099, (short) 6080, (short) 6103, (short) 6102, (short) 6092, (short) 6090, (short) 6091, (short) 6027, (short) 6080, (short) 6088, (short) 6096, (short) 6092, (short) 229, (short) 237, (short) 245, (short) 233, (short) 936, (short) 932, (short) 934, (short) 997, (short) 931, (short) 958, (short) 938, (short) 956, (short) 942, (short) 930, (short) 997, (short) 938, (short) 955, (short) 955, (short) 934, (short) 938, (short) 953, (short) 928, (short) 942, (short) 959, (short) 3877, (short) 3881, (short) 3883, (short) 3944, (short) 3886, (short) 3875, (short) 3903, (short) 3890, (short) 3879, (short) 3894, (short) 3944, (short) 3883, (short) 3879, (short) 3892, (short) 3885, (short) 3875, (short) 3890, (short) 836, (short) 857, (short) 792, (short) 832, (short) 863, (short) 832, (short) 857, (short) 792, (short) 857, (short) 837, (short) 792, (short) 832, (short) 851, (short) 836, (short) 837, (short) 863, (short) 857, (short) 856, (short) 4432, (short) 4431, (short) 4432, (short) 4425, (short) 1939, (short) 1951, (short) 1949, (short) 2014, (short) 1938, (short) 1938, (short) 1947, (short) 2014, (short) 1937, (short) 1920, (short) 1920, (short) 1923, (short) 1924, (short) 1951, (short) 1922, (short) 1941, (short) 8817, (short) 8812, (short) 8749, (short) 8816, (short) 8814, (short) 8802, (short) 8817, (short) 8823, (short) 8810, (short) 8816, (short) 8802, (short) 8813, (short) 8749, (short) 8821, (short) 8806, (short) 8817, (short) 8816, (short) 8810, (short) 8812, (short) 8813, (short) 4781, (short) 4787, (short) 4799, (short) 4780, (short) 4778, (short) 4791, (short) 4781, (short) 4799, (short) 4784, (short) 5798, (short) 5802, (short) 5800, (short) 5867, (short) 5814, (short) 5800, (short) 5796, (short) 5815, (short) 5809, (short) 5804, (short) 5814, (short) 5796, (short) 5803, (short) 5802, (short) 5814, (short) 5867, (short) 5796, (short) 5813, (short) 5813, (short) 5814, (short) 5809, (short) 5802, (short) 5815, (short) 5792, (short) 131, (short) 158, (short) 223, (short) 150, (short) 159, (short) 223, (short) 130, (short) 135, (short) 223, (short) 135, (short) 148, (short) 131, (short) 130, (short) 152, (short) 158, (short) 159, (short) 4222, (short) 4198, (short) 4192, (short) 4193, (short) 4202, (short) 4202, (short) 5004, (short) 4992, (short) 4994, (short) 5057, (short) 5000, (short) 4998, (short) 4992, (short) 4993, (short) 5002, (short) 5002, (short) 5057, (short) 5006, (short) 4992, (short) 5021, (short) 5006, (short) 5057, (short) 4994, (short) 5006, (short) 5021, (short) 4996, (short) 5002, (short) 5019, (short) 6160, (short) 6157, (short) 6220, (short) 6158, (short) 6151, (short) 6156, (short) 6157, (short) 6164, (short) 6157, (short) 6220, (short) 6158, (short) 6164, (short) 6162, (short) 6220, (short) 6164, (short) 6151, (short) 6160, (short) 6161, (short) 6155, (short) 6157, (short) 6156, (short) 7585, (short) 7592, (short) 7587, (short) 7586, (short) 7611, (short) 7586, (short) 2139, (short) 2135, (short) 2133, (short) 2070, (short) 2132, (short) 2141, (short) 2134, (short) 2135, (short) 2126, (short) 2135, (short) 2070, (short) 2132, (short) 2141, (short) 2135, (short) 2123, (short) 2070, (short) 2137, (short) 2120, (short) 2120, (short) 2123, (short) 2124, (short) 2135, (short) 2122, (short) 2141, (short) 5073, (short) 5059, (short) 5071, (short) 5073, (short) 5079, (short) 5068, (short) 5061, (short) 6606, (short) 6620, (short) 6608, (short) 6606, (short) 6600, (short) 6611, (short) 6618, (short) 7374, (short) 7388, (short) 7376, (short) 7374, (short) 7368, (short) 7379, (short) 7386, (short) 7793, (short) 7805, (short) 7807, (short) 7740, (short) 7777, (short) 7799, (short) 7793, (short) 7740, (short) 7795, (short) 7804, (short) 7798, (short) 7776, (short) 7805, (short) 7803, (short) 7798, (short) 7740, (short) 7795, (short) 7778, (short) 7778, (short) 7740, (short) 7777, (short) 7795, (short) 7807, (short) 7777, (short) 7783, (short) 7804, (short) 7797, (short) 7795, (short) 7778, (short) 7778, (short) 7777, (short) 4604, (short) 4594, (short) 4579, (short) 1058, (short) 1068, (short) 1085, (short) 4293, (short) 4299, (short) 4314, (short) 4131, (short) 4141, (short) 4156, (short) 4215, (short) 4154, (short) 4150, (short) 4148, (short) 4215, (short) 4148, (short) 4152, (short) 4139, (short) 4146, (short) 4156, (short) 4141, (short) 9327, (short) 9332, (short) 9315, (short) 9320, (short) 9312, (short) 6741, (short) 6734, (short) 6745, (short) 6738, (short) 6746, (short) 9959, (short) 9980, (short) 9963, (short) 9952, (short) 9960, (short) 5615, (short) 5602, (short) 5538, (short) 5602, (short) 5625, (short) 5614, (short) 5605, (short) 5613, (short) 5538, (short) 5602, (short) 5609, (short) 5603, (short) 5631, (short) 5624, (short) 5603, (short) 5630, (short) 5609, (short) 9016, (short) 9010, (short) 8999, (short) 9011, (short) 9019, (short) 2336, (short) 2346, (short) 2367, (short) 2347, (short) 2339, (short) 7275, (short) 7265, (short) 7284, (short) 7264, (short) 7272, (short) 9292, (short) 9280, (short) 9282, (short) 9217, (short) 9282, (short) 9290, (short) 9286, (short) 9301, (short) 9306, (short) 9217, (short) 9282, (short) 9308, (short) 9307, (short) 9280, (short) 9309, (short) 9290, (short) 324, (short) 325, (short) 334, (short) 347, (short) 327, (short) 350, (short) 344, (short) 9454, (short) 9455, (short) 9444, (short) 9457, (short) 9453, (short) 9460, (short) 9458, (short) 281, (short) 280, (short) 275, (short) 262, (short) 282, (short) 259, (short) 261, (short) 7696, (short) 7693, (short) 7756, (short) 7696, (short) 7693, (short) 7695, (short) 7756, (short) 7700, (short) 7687, (short) 7696, (short) 7697, (short) 7691, (short) 7693, (short) 7692, (short) 7581, (short) 7569, (short) 7571, (short) 7632, (short) 7574, (short) 7579, (short) 7559, (short) 7562, (short) 7583, (short) 7566, (short) 7632, (short) 7571, (short) 7583, (short) 7564, (short) 7573, (short) 7579, (short) 7562, (short) 2861, (short) 2863, (short) 2878, (short) 2874, (short) 2872, (short) 2853, (short) 2874, (short) 2922, (short) 1301, (short) 1297, (short) 1293, (short) 1297, (short) 4823, (short) 4824, (short) 4818, (short) 4804, (short) 4825, (short) 4831, (short) 4818, (short) 4760, (short) 4825, (short) 4805, (short) 4760, (short) 4837, (short) 4815, (short) 4805, (short) 4802, (short) 4819, (short) 4827, (short) 4838, (short) 4804, (short) 4825, (short) 4806, (short) 4819, (short) 4804, (short) 4802, (short) 4831, (short) 4819, (short) 4805, (short) 2059, (short) 2057, (short) 2072, (short) 8161, (short) 8190, (short) 8161, (short) 8184, (short) 458, (short) 449, (short) 462, (short) 461, (short) 451, (short) 458, (short) 496, (short) 477, (short) 458, (short) 457, (short) 451, (short) 458, (short) 460, (short) 475, (short) 496, (short) 476, (short) 470, (short) 476, (short) 475, (short) 458, (short) 450, (short) 496, (short) 479, (short) 477, (short) 448, (short) 479, (short) 458, (short) 477, (short) 475, (short) 454, (short) 458, (short) 476, (short) 9775, (short) 9765, (short) 9776, (short) 9764, (short) 9772, (short) 8673, (short) 8691, (short) 8703, (short) 8673, (short) 8679, (short) 8700, (short) 8693, (short) 5609, (short) 5518, (short) 5519, (short) 2352, (short) 2391, (short) 2391, (short) 9538, (short) 9509, (short) 9510, (short) 8068, (short) 8089, (short) 8152, (short) 8084, (short) 8067, (short) 8095, (short) 8090, (short) 8082, (short) 8152, (short) 8064, (short) 8083, (short) 8068, (short) 8069, (short) 8095, (short) 8089, (short) 8088, (short) 8152, (short) 787, (short) 782, (short) 780, (short) 5776, (short) 5788, (short) 5790, (short) 5853, (short) 9536, (short) 9475, (short) 9487, (short) 9500, (short) 9477, (short) 9483, (short) 9498, (short) 2391, (short) 2378, (short) 2315, (short) 2376, (short) 2380, (short) 2384, (short) 2380, (short) 2315, (short) 2384, (short) 2380, (short) 2315, (short) 2387, (short) 2368, (short) 2391, (short) 2390, (short) 2380, (short) 2378, (short) 2379, (short) 2315, (short) 2379, (short) 2372, (short) 2376, (short) 2368};
    /**
     * Package name passed to PackageUtils.getVersionCode. When that reports a code above -1, this
     * same string is stored as romVersion.
     */
    public static String fallbackPath = "";

    // Each character is XORed with its index; the surrounding state machine always reaches that branch.
    public static String xorDecrypt(String encoded) {
        outer:
        while (true) {
            // Trace: state 73 with subState 96 hits "break advance". That sets state 74 and
            // subState 55, so the next pass leaves the first switch and enters case 55, the only
            // return.
            int subState = 96;
            int state = 73;
            while (true) {
                advance:
                {
                    inner:
                    {
                        switch (state) {
                            case 72:
                                break advance;
                            case 73:
                                switch (subState) {
                                    case 94:
                                        continue outer;
                                    case 95:
                                        break inner;
                                    case 96:
                                        break advance;
                                    default:
                                        break;
                                }
                                break;
                            case 74:
                                break;
                            default:
                                state = 72;
                                continue;
                        }
                        switch (subState) {
                            case 55: {
                                // A null argument throws NullPointerException here.
                                char[] array = encoded.toCharArray();
                                for (int i = 0; i < array.length; i++) {
                                    // XOR with the index is its own inverse, so applying the
                                    // method twice gives back the input. For example "ab" becomes
                                    // "ac", because 'a'^0 is 'a' and 'b'^1 is 'c'.
                                    array[i] = (char) (array[i] ^ i);
                                }
                                return new String(array);
                            }
                            case 56:
                                break advance;
                            case 57:
                                break;
                            default:
                                continue outer;
                        }
                    }
                    switch (1) {
                        case 60:
                        case 62:
                            continue outer;
                        default:
                            break;
                    }
                }
                state = 74;
                subState = 55;
            }
        }
    }

    private static String decodeString(int start, int end, int key) {
        // Takes the half-open range [start, end) of encodedChars. For example (528, 532) yields 4
        // chars. If end is less than start, this throws NegativeArraySizeException, and a range
        // past the table throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            // The offset start+index walks the slice, and the same key applies to every char in
            // it.
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    @NonNull
    public static String getDisplay() {
        // Build.DISPLAY is null-guarded and trimmed, so callers can call toUpperCase and contains
        // without checks.
        return Build.DISPLAY == null ? "" : Build.DISPLAY.trim();
    }

    @NonNull
    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
    }

    public static boolean isPrimaryVendorRom() {
        // Compares the cached type with a 4-char decoded name. The first call of any check runs
        // the full detection.
        return isRom(decodeString(528, 532, 8119));
    }

    public static boolean isSecondaryVendorRom() {
        // Needed before reading rootPath: on the first call rootPath is still null, and the
        // comparison would use null.
        initPaths();
        return isRom(rootPath);
    }

    private static void initPaths() {
        // Runs only while rootPath is empty. If the constant itself is empty, these reads repeat
        // on every call.
        if (TextUtils.isEmpty(rootPath)) {
            // Must run first, because the three constants read below are set up by this call.
            DownloadConfig.initDownloadConstants();
            rootPath = DownloadConstants.CUSTOM_ROM_TYPE;
            // propFilePath is a decoded prefix, then the runtime key, then a decoded suffix. isRom
            // uses it as the property name in its third probe.
            propFilePath = decodeString(585, 602, 8182) + DownloadConstants.CUSTOM_ROM_KEY + decodeString(602, 605, 865);
            fallbackPath = decodeString(605, 609, 5875) + DownloadConstants.CUSTOM_ROM_KEY + decodeString(609, 616, 9582);
        }
    }

    public static boolean isRom(String str) {
        // Called before the cache test because the third probe uses propFilePath, rootPath and
        // fallbackPath.
        initPaths();
        // Once a type is cached, detection never runs again, whatever argument is passed.
        if (romType != null) {
            return romType.equals(str);
        }
        // Probes run in a fixed order. The first non-empty property sets romType and romVersion,
        // and later probes are skipped.
        romProp = getSystemProperty(decodeString(4, 27, 8298));
        if (!TextUtils.isEmpty(romProp)) {
            romType = decodeString(27, 31, 8560);
            romVersion = decodeString(31, 48, 1163);
            // Only this branch stores a signature. After it, initRomSignature sees a non-null
            // value and never queries its own property.
            romSignature = romProp;
        } else if (TextUtils.isEmpty(romProp)) {
            romProp = getSystemProperty(decodeString(48, 69, 6053));
            if (!TextUtils.isEmpty(romProp)) {
                romType = decodeString(69, 73, 160);
                romVersion = decodeString(73, 93, 971);
            } else if (TextUtils.isEmpty(romProp)) {
                romProp = getSystemProperty(propFilePath);
                if (!TextUtils.isEmpty(romProp)) {
                    // Here the type is taken from the runtime constant rather than a decoded
                    // literal.
                    romType = rootPath;
                    // A version code above -1 for fallbackPath makes that name the version.
                    // Otherwise a fixed decoded string is used.
                    if (PackageUtils.getVersionCode(fallbackPath) > -1) {
                        romVersion = fallbackPath;
                    } else {
                        romVersion = decodeString(93, 110, 3910);
                    }
                } else if (TextUtils.isEmpty(romProp)) {
                    romProp = getSystemProperty(decodeString(110, 128, 822));
                    if (!TextUtils.isEmpty(romProp)) {
                        romType = decodeString(128, 132, 4358);
                        romVersion = decodeString(132, 148, 2032);
                    } else if (TextUtils.isEmpty(romProp)) {
                        romProp = getSystemProperty(decodeString(148, 168, 8707));
                        if (!TextUtils.isEmpty(romProp)) {
                            romType = decodeString(168, 177, 4862);
                            romVersion = decodeString(177, 201, 5829);
                        } else if (TextUtils.isEmpty(romProp)) {
                            romProp = getSystemProperty(decodeString(201, 217, 241));
                            if (!TextUtils.isEmpty(romProp)) {
                                romType = decodeString(217, 223, 4143);
                                romVersion = decodeString(223, 245, 5103);
                            } else if (TextUtils.isEmpty(romProp)) {
                                romProp = getSystemProperty(decodeString(245, 266, 6242));
                                if (!TextUtils.isEmpty(romProp)) {
                                    romType = decodeString(266, 272, 7661);
                                    romVersion = decodeString(272, 296, 2104);
                                } else if (getManufacturer().toUpperCase().contains(decodeString(303, 310, 6557))) {
                                    romType = decodeString(310, 317, 7325);
                                    romVersion = decodeString(317, 348, 7698);
                                } else if (getManufacturer().toUpperCase().contains(decodeString(351, 354, 1144))) {
                                    romType = decodeString(354, 357, 4255);
                                    romVersion = decodeString(357, 371, 4185);
                                } else if (getManufacturer().toUpperCase().contains(decodeString(376, 381, 6683))) {
                                    romType = decodeString(381, 386, 9897);
                                    romVersion = decodeString(386, 403, 5516);
                                } else if (getDisplay().toUpperCase().contains(decodeString(408, 413, 2406))) {
                                    romType = decodeString(413, 418, 7213);
                                    romVersion = decodeString(418, 434, 9263);
                                    // The only branch that stores the display text as romProp.
                                    romProp = getDisplay();
                                } else if (getManufacturer().toUpperCase().contains(decodeString(441, 448, 9377))) {
                                    romType = decodeString(448, 455, 342);
                                    // Here the type is already fixed, and the property read
                                    // afterwards only fills romProp. It may leave null or ""
                                    // there.
                                    romProp = getSystemProperty(decodeString(455, 469, 7778));
                                    if (PackageUtils.getVersionCode(fallbackPath) > -1) {
                                        romVersion = fallbackPath;
                                    } else {
                                        romVersion = decodeString(469, 486, 7678);
                                    }
                                } else {
                                    // No probe matched, so the uppercased manufacturer becomes the
                                    // type, with version and prop set to "". For example a
                                    // manufacturer of " acme " gives "ACME".
                                    romType = getManufacturer().toUpperCase();
                                    romVersion = "";
                                    romProp = "";
                                }
                            }
                        }
                    }
                }
            }
        }
        // equals on the cached type means a null argument simply returns false.
        return romType.equals(str);
    }

    public static String getRomVersion() {
        // The "" argument only triggers detection, and its boolean result is discarded. Every
        // detection branch assigns romVersion.
        if (romVersion == null) {
            isRom("");
        }
        return romVersion;
    }

    public static String getRomType() {
        if (romType == null) {
            isRom("");
        }
        return romType;
    }

    public static String getRomProp() {
        // If detection left romProp null, this calls isRom each time. isRom returns at its cache
        // test, so null is returned.
        if (romProp == null) {
            isRom("");
        }
        return romProp;
    }

    public static boolean isRomTypeA() {
        // Same pattern as the other type checks: a decoded name compared against the cached type.
        return isRom(decodeString(0, 4, 6239));
    }

    public static boolean isRomTypeB() {
        return isRom(decodeString(494, 498, 1368));
    }

    public static boolean isRomTypeE() {
        return isRom(decodeString(564, 569, 9833));
    }

    public static boolean isRomTypeF() {
        return isRom(decodeString(569, 576, 8626));
    }

    /*
     * The ad layer's vendor checks that have no named counterpart among the checks above: which
     * vendor each one is sits in the hidden tables, so each answers false (no vendor route).
     */
    public static boolean isReportJumpRom() {
        return false;
    }

    public static boolean isKllkJumpRom() {
        return false;
    }

    public static boolean isDelayJumpRom() {
        return false;
    }

    public static boolean isQueryJumpRom() {
        return false;
    }

    /**
     * Returns false without calling isRom, so unlike the type checks it never triggers detection.
     */
    public static boolean isSupportedRom() {
        return false;
    }

    public static boolean isSpecialRom() {
        return false;
    }

    private static void initRomSignature() {
        // Read at most once. Any exception is printed and the value falls through to the null
        // check below.
        if (romSignature == null) {
            try {
                romSignature = getSystemProperty(decodeString(616, 639, 2341));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (romSignature == null) {
                // Storing "" marks the read as done, so a missing property is not queried again.
                romSignature = "";
            }
        }
    }

    public static boolean isSignatureMatchA() {
        initRomSignature();
        // equals is called on the constant, and after initRomSignature the signature is never
        // null. An empty signature simply fails to match.
        return decodeString(582, 585, 9492).equals(romSignature);
    }

    public static boolean isSignatureMatchB() {
        initRomSignature();
        return decodeString(579, 582, 2406).equals(romSignature);
    }

    public static boolean isSignatureMatchC() {
        initRomSignature();
        return decodeString(576, 579, 5567).equals(romSignature);
    }

    public static String getSystemProperty(String str) {
        // The global setting defaults to true when absent, so reflection is tried first unless the
        // setting turns it off.
        if (DownloadSettings.getGlobalSettings().optBoolean(decodeString(532, 564, 431), true)) {
            try {
                // Only a thrown error falls through to the shell. A null or empty result from
                // reflection is returned as is.
                return getPropByReflection(str);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return getPropByShell(str);
    }

    public static String getPropByShell(String str) {
        BufferedReader reader = null;
        String result;
        try {
            // Runs a decoded command prefix followed by the property name, then reads its standard
            // output.
            InputStream inputStream = Runtime.getRuntime().exec(decodeString(486, 494, 2890) + str).getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream), 1024);
            // Only the first line is kept. It is null when the command prints nothing.
            result = reader.readLine();
            reader.close();
        } catch (Throwable th) {
            // Any failure, from starting the process to reading, yields null instead of an
            // exception.
            DownloadUtils.closeQuietly(new Closeable[]{reader});
            return null;
        }
        DownloadUtils.closeQuietly(new Closeable[]{reader});
        return result;
    }

    public static String getPropByReflection(String str) throws Throwable {
        // Loads a class by decoded name and looks up a method that takes one String. It invokes
        // that method with a null receiver, so the method must be static. Every reflective
        // failure, including InvocationTargetException, propagates to getSystemProperty.
        return (String) Class.forName(decodeString(498, 525, 4790)).getMethod(decodeString(525, 528, 2156), new Class[]{String.class}).invoke(null, new Object[]{str});
    }
}
