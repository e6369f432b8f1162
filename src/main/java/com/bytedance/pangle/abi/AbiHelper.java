/*
 * Decides which ABI this process should use, then checks a plugin archive against it or extracts
 * the archive's files for it. A static initializer records the device's first ABI and fills a
 * table of accepted directory names with their 32/64-bit widths. It then resolves the ABI once
 * into cachedAbi. The first attempt reads the host ApplicationInfo by reflection and checks the
 * result against the process bitness; if that yields null, it scans the host APK's library folders
 * against the device's supported ABIs. Archive entries are grouped by parent directory name,
 * limited to keys of that table, and the public methods use these groups to answer match queries
 * or copy chosen files out. A JSONObject is passed through both resolution steps, which record
 * intermediate values in it.
 */
package com.bytedance.pangle.abi;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.util.FieldUtils;
import com.bytedance.pangle.util.SdkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Describing: the Helper class of abi
 */
public final class AbiHelper {
    /**
     * Each string the class uses is a contiguous slice of this table, turned into text by
     * decryptString with its own key. The start and end indices in every call must stay in step
     * with the table, so inserting or removing values shifts every later slice.
     */
    private static short[] encryptedStrings = new short[] { 7357, 7342, 7345, 7402, 7400, 7409, 7338, 7396, 7357, 7047,
            7060, 7051, 7043, 7047, 7044, 7055, 7115, 7056, 7121, 7047, 6204, 6191, 6192, 6200, 6204, 6207, 6196, 6238,
            6174, 6160, 6265, 6160, 6162, 7143, 7079, 7081, 11822, 11818, 11827, 11824, 11893, 11895, 3084, 3080, 3089,
            3090, 3274, 3272, 3283, 3287, 3291, 3272, 3267, 3321, 3274, 3279, 3323, 3288, 3283, 7187, 7212, 7228, 7226,
            7270, 7226, 7206, 9838, 9793, 9812, 9801, 9814, 9797, 9836, 9801, 9794, 9832, 9797, 9804, 9808, 9797, 9810,
            9728, 9801, 9806, 9798, 9797, 9810, 9832, 9807, 9811, 9812, 9825, 9794, 9801, 9825, 9813, 9812, 9807, 9740,
            9728, 9808, 9810, 9801, 9805, 9793, 9810, 9817, 9827, 9808, 9813, 9825, 9794, 9801, 9757, 1374, 1372, 1351,
            1347, 1359, 1372, 1367, 1389, 1374, 1371, 1391, 1356, 1351, 5781, 5802, 5818, 5820, 5856, 5820, 5792, 291,
            268, 281, 260, 283, 264, 289, 260, 271, 293, 264, 257, 285, 264, 287, 333, 260, 259, 267, 264, 287, 293,
            258, 286, 281, 300, 271, 260, 300, 280, 281, 258, 321, 333, 285, 287, 258, 270, 264, 286, 286, 288, 258,
            265, 264, 336, 2157, 2159, 2162, 2174, 2168, 2158, 2158, 2128, 2162, 2169, 2168, 7119, 7152, 7136, 7142,
            7098, 7142, 7162, 6628, 6603, 6622, 6595, 6620, 6607, 6630, 6595, 6600, 6626, 6607, 6598, 6618, 6607, 6616,
            6538, 6595, 6596, 6604, 6607, 6616, 6626, 6597, 6617, 6622, 6635, 6600, 6595, 6635, 6623, 6622, 6597, 6552,
            6534, 6538, 6617, 6626, 6597, 6617, 6622, 6635, 6600, 6595, 6551, 7626, 7669, 7653, 7651, 7615, 7651, 7679,
            7083, 7044, 7057, 7052, 7059, 7040, 7081, 7052, 7047, 7085, 7040, 7049, 7061, 7040, 7063, 7109, 7052, 7051,
            7043, 7040, 7063, 7085, 7050, 7062, 7057, 7076, 7047, 7052, 7076, 7056, 7057, 7050, 7113, 7109, 7061, 7063,
            7050, 7046, 7040, 7062, 7062, 7080, 7050, 7041, 7040, 7109, 7040, 7069, 7046, 7040, 7061, 7057, 7052, 7050,
            7051, 7109, 7041, 7040, 7043, 7044, 7056, 7049, 7057, 7128, 8675, 8668, 8652, 8650, 8598, 8650, 8662, 2563,
            2604, 2617, 2596, 2619, 2600, 2561, 2596, 2607, 2565, 2600, 2593, 2621, 2600, 2623, 2669, 2596, 2595, 2603,
            2600, 2623, 2565, 2594, 2622, 2617, 2572, 2607, 2596, 2572, 2616, 2617, 2594, 2657, 2669, 2621, 2623, 2594,
            2606, 2600, 2622, 2622, 2560, 2594, 2601, 2600, 2669, 2601, 2600, 2603, 2604, 2616, 2593, 2617, 2672, 2685,
            2668, 2643, 2627, 2629, 2585, 2629, 2649, 4834, 4813, 4824, 4805, 4826, 4809, 4832, 4805, 4814, 4836, 4809,
            4800, 4828, 4809, 4830, 4748, 4805, 4802, 4810, 4809, 4830, 4836, 4803, 4831, 4824, 4845, 4814, 4805, 4845,
            4825, 4824, 4803, 4765, 4736, 4748, 4831, 4836, 4803, 4831, 4824, 4845, 4814, 4805, 4753, 6333, 6274, 6290,
            6292, 6344, 6292, 6280, 6171, 6196, 6177, 6204, 6179, 6192, 6169, 6204, 6199, 6173, 6192, 6201, 6181, 6192,
            6183, 6261, 6204, 6203, 6195, 6192, 6183, 6173, 6202, 6182, 6177, 6164, 6199, 6204, 6164, 6176, 6177, 6202,
            6261, 6195, 6196, 6204, 6201, 6192, 6193, 6260, 1048, 1036, 1037, 1046, 1084, 1035, 1035, 1046, 1035, 3640,
            7515, 7529, 7532, 7527, 7466, 7518, 7515, 7466, 7512, 7470, 7466, 7529, 7532, 7527, 7518, 7515, 7466, 7512,
            7470, 7467, 7542, 7530, 7457, 9150, 9089, 9105, 9111, 9163, 9111, 9099, 7434, 7461, 7472, 7469, 7474, 7457,
            7432, 7469, 7462, 7436, 7457, 7464, 7476, 7457, 7478, 7524, 7459, 7457, 7472, 7429, 7464, 7464, 7447, 7467,
            7454, 7469, 7476, 7425, 7466, 7472, 7478, 7469, 7457, 7479, 7528, 7524, 7486, 7469, 7476, 7426, 7469, 7464,
            7457, 7545, 1270, 1274, 1193, 1205, 1183, 1204, 1198, 1192, 1203, 1215, 1193, 1255, 3327, 3264, 3280, 3286,
            3210, 3286, 3274, 7566, 7585, 7604, 7593, 7606, 7589, 7564, 7593, 7586, 7560, 7589, 7596, 7600, 7589, 7602,
            7648, 7587, 7599, 7600, 7609, 7566, 7585, 7604, 7593, 7606, 7589, 7564, 7593, 7586, 7648, 7600, 7602, 7589,
            7661, 7606, 7589, 7602, 7593, 7590, 7609, 7661, 7597, 7585, 7604, 7587, 7592, 7560, 7599, 7603, 7604, 7553,
            7586, 7593, 7579, 8778, 8763, 8759, 8807, 8828, 8816, 8746, 2143, 2144, 2160, 2166, 2090, 2156, 2155, 2166,
            2161, 2148, 2153, 2153, 7448, 7479, 7458, 7487, 7456, 7475, 7450, 7487, 7476, 7454, 7475, 7482, 7462, 7475,
            7460, 7542, 7477, 7481, 7462, 7471, 7448, 7479, 7458, 7487, 7456, 7475, 7450, 7487, 7476, 7546, 7542, 7461,
            7459, 7462, 7462, 7481, 7460, 7458, 7475, 7474, 7429, 7481, 7443, 7480, 7458, 7460, 7487, 7475, 7461, 7542,
            7475, 7483, 7462, 7458, 7471, 7546, 7542, 7462, 7485, 7473, 7531, 1566, 1549, 1554, 1609, 1611, 1618, 1545,
            1607, 1566, 1186, 1201, 1198, 1269, 1271, 1262, 1205, 1275, 1186, 8921, 8906, 8917, 8925, 8921, 8922, 8913,
            8853, 8910, 8847, 8921, 4163, 4176, 4175, 4167, 4163, 4160, 4171, 3128, 3192, 3190, 3103, 3190, 3188, 2682,
            2618, 2612, 9765, 9761, 9784, 9787, 9854, 9852, 1059, 1063, 1086, 1085, 945, 930, 957, 949, 945, 946, 953,
            1021, 934, 999, 945, 7220, 7207, 7224, 7216, 7220, 7223, 7228, 1419, 1432, 1415, 1423, 1419, 1416, 1411,
            3377, 3441, 3455, 3350, 3455, 3453, 5911, 5892, 5915, 5952, 5954, 5979, 5888, 5966, 5911, 920, 984, 982,
            4302, 4317, 4290, 4298, 4302, 4301, 4294, 4226, 4313, 4248, 4302, 342, 325, 346, 338, 342, 341, 350, 9313,
            9317, 9340, 9343, 9274, 9272, 7831, 7827, 7818, 7817, 7073, 7070, 7054, 7048, 7124, 7058, 7061, 7048, 7055,
            7066, 7063, 7063, 1834, 1797, 1808, 1805, 1810, 1793, 1832, 1805, 1798, 1836, 1793, 1800, 1812, 1793, 1814,
            1860, 1799, 1803, 1812, 1821, 1847, 1803, 1854, 1805, 1812, 1825, 1802, 1808, 1814, 1821, 1864, 1860, 1815,
            1803, 1854, 1805, 1812, 1825, 1802, 1808, 1814, 1821, 1881, 6045, 6033, 6085, 6096, 6083, 6102, 6100, 6085,
            6114, 6110, 6135, 6104, 6109, 6100, 6028, 109, 82, 66, 68, 24, 68, 88, 2319, 2336, 2357, 2344, 2359, 2340,
            2317, 2344, 2339, 2313, 2340, 2349, 2353, 2340, 2355, 2401, 2344, 2354, 2321, 2349, 2356, 2342, 2344, 2351,
            2304, 2353, 2346, 2316, 2336, 2357, 2338, 2345, 2313, 2350, 2354, 2357, 2304, 2339, 2344, 2401, 2330, 2357,
            2355, 2356, 2340, 2332, 2401, 2354, 2350, 2308, 2351, 2357, 2355, 2344, 2340, 2354, 2401, 2340, 2348, 2353,
            2357, 2360, 2413, 2401, 9714, 9677, 9693, 9691, 9607, 9691, 9671, 3458, 3501, 3512, 3493, 3514, 3497, 3456,
            3493, 3502, 3460, 3497, 3488, 3516, 3497, 3518, 3564, 3493, 3519, 3484, 3488, 3513, 3499, 3493, 3490, 3469,
            3516, 3495, 3457, 3501, 3512, 3503, 3492, 3460, 3491, 3519, 3512, 3469, 3502, 3493, 3564, 3479, 4772, 4821,
            4825, 8527, 8560, 8544, 8550, 8506, 8550, 8570, 1267, 1244, 1225, 1236, 1227, 1240, 1265, 1236, 1247, 1269,
            1240, 1233, 1229, 1240, 1231, 1181, 1236, 1230, 1261, 1233, 1224, 1242, 1236, 1235, 1276, 1229, 1238, 1264,
            1244, 1225, 1246, 1237, 1269, 1234, 1230, 1225, 1276, 1247, 1236, 1169, 1181, 1242, 1240, 1225, 1181, 1230,
            1234, 1224, 1231, 1246, 1240, 1276, 1229, 1238, 1181, 1255, 1236, 1229, 1275, 1236, 1233, 1240, 1181, 1243,
            1244, 1236, 1233, 1240, 1241, 1180, 6647, 6600, 6616, 6622, 6530, 6622, 6594, 1243, 1268, 1249, 1276, 1251,
            1264, 1241, 1276, 1271, 1245, 1264, 1273, 1253, 1264, 1255, 1205, 1276, 1254, 1221, 1273, 1248, 1266, 1276,
            1275, 1236, 1253, 1278, 1240, 1268, 1249, 1270, 1277, 1245, 1274, 1254, 1249, 1236, 1271, 1276, 1205, 1230,
            8343, 8422, 8426, 8902, 8953, 8937, 8943, 8883, 8943, 8947, 5663, 5680, 5669, 5688, 5671, 5684, 5661, 5688,
            5683, 5657, 5684, 5693, 5665, 5684, 5667, 5745, 5688, 5666, 5633, 5693, 5668, 5686, 5688, 5695, 5648, 5665,
            5690, 5660, 5680, 5669, 5682, 5689, 5657, 5694, 5666, 5669, 5648, 5683, 5688, 5757, 5745, 5682, 5693, 5694,
            5666, 5684, 5745, 5666, 5694, 5668, 5667, 5682, 5684, 5648, 5665, 5690, 5643, 5688, 5665, 5655, 5688, 5693,
            5684, 5745, 5684, 5667, 5667, 5694, 5667, 5744, 7297, 7358, 7342, 7336, 7412, 7336, 7348, 7182, 7201, 7220,
            7209, 7222, 7205, 7180, 7209, 7202, 7176, 7205, 7212, 7216, 7205, 7218, 7264, 7209, 7219, 7184, 7212, 7221,
            7207, 7209, 7214, 7169, 7216, 7211, 7181, 7201, 7220, 7203, 7208, 7176, 7215, 7219, 7220, 7169, 7202, 7209,
            7276, 7264, 7203, 7212, 7215, 7219, 7205, 7264, 7219, 7215, 7221, 7218, 7203, 7205, 7169, 7216, 7211, 7194,
            7209, 7216, 7174, 7209, 7212, 7205, 7264, 7205, 7218, 7218, 7215, 7218, 7265, 3500, 3475, 3459, 3461, 3545,
            3461, 3481, 9705, 9670, 9683, 9678, 9681, 9666, 9707, 9678, 9669, 9711, 9666, 9675, 9687, 9666, 9685, 9607,
            9678, 9684, 9719, 9675, 9682, 9664, 9678, 9673, 9702, 9687, 9676, 9706, 9670, 9683, 9668, 9679, 9711, 9672,
            9684, 9683, 9702, 9669, 9678, 9611, 9607, 9668, 9675, 9672, 9684, 9666, 9607, 9684, 9672, 9682, 9685, 9668,
            9666, 9702, 9687, 9676, 9725, 9678, 9687, 9697, 9678, 9675, 9666, 9607, 9666, 9685, 9685, 9672, 9685, 9606,
            6555, 6564, 6580, 6578, 6638, 6578, 6574, 1947, 1972, 1953, 1980, 1955, 1968, 1945, 1980, 1975, 1949, 1968,
            1977, 1957, 1968, 1959, 2037, 1980, 1979, 1971, 1968, 1959, 1949, 1978, 1958, 1953, 1940, 1975, 1980, 1944,
            1972, 1979, 1952, 1972, 1977, 2041, 2037, 1981, 1978, 1958, 1953, 2037, 1958, 1978, 1952, 1959, 1974, 1968,
            2037, 1972, 1957, 1982, 2037, 2043, 1958, 1978, 2037, 1980, 1958, 2037, 1968, 1976, 1957, 1953, 1964, 2041,
            2037, 1952, 1958, 1968, 2037, 1958, 1952, 1957, 1957, 1978, 1959, 1953, 1968, 1969, 1940, 1943, 1948, 1958,
            1934, 2021, 1928, 2024, 4886, 4880, 4885, 4885, 4874, 4887, 4881, 4864, 4865, 4900, 4903, 4908, 4949, 216,
            231, 247, 241, 173, 241, 237, 2275, 2252, 2265, 2244, 2267, 2248, 2273, 2244, 2255, 2277, 2248, 2241, 2269,
            2248, 2271, 2189, 2244, 2243, 2251, 2248, 2271, 2277, 2242, 2270, 2265, 2284, 2255, 2244, 2272, 2252, 2243,
            2264, 2252, 2241, 2177, 2189, 2254, 2241, 2242, 2270, 2248, 2189, 2270, 2242, 2264, 2271, 2254, 2248, 2284,
            2269, 2246, 2295, 2244, 2269, 2283, 2244, 2241, 2248, 2189, 2248, 2271, 2271, 2242, 2271, 2188, 9602, 9661,
            9645, 9643, 9719, 9643, 9655, 1648, 1631, 1610, 1623, 1608, 1627, 1650, 1623, 1628, 1654, 1627, 1618, 1614,
            1627, 1612, 1566, 1623, 1616, 1624, 1627, 1612, 1654, 1617, 1613, 1610, 1663, 1628, 1623, 1651, 1631, 1616,
            1611, 1631, 1618, 1566, 1624, 1631, 1623, 1618, 1627, 1626, 1567, 2798, 2786, 2797, 2806, 2786, 2799, 2758,
            2801, 2801, 2796, 2801, 922, 2627, 2626, 2625, 2630, 2642, 2635, 2643, 2662, 2661, 2670, 2583, 9854, 9793,
            9809, 9815, 9739, 9815, 9803, 4290, 4333, 4344, 4325, 4346, 4329, 4288, 4325, 4334, 4292, 4329, 4320, 4348,
            4329, 4350, 4268, 4325, 4322, 4330, 4329, 4350, 4292, 4323, 4351, 4344, 4301, 4334, 4325, 4289, 4333, 4322,
            4345, 4333, 4320, 4256, 4268, 4321, 4333, 4344, 4335, 4324, 4268, 4335, 4348, 4345, 4301, 4334, 4325, 4273,
            3042, 3054, 3067, 3052, 3047, 3020, 3071, 3066, 3022, 3053, 3046, 5227, 5226, 5225, 5230, 5242, 5219, 5243,
            5198, 5197, 5190, 8628, 8582, 8579, 8584, 8645, 8625, 8628, 8645, 8631, 8641, 8645, 8582, 8579, 8584, 8625,
            8628, 8645, 8631, 8641, 8644, 8601, 8581, 8654, 2061, 2098, 2082, 2084, 2168, 2084, 2104, 739, 716, 729,
            708, 731, 712, 737, 708, 719, 741, 712, 705, 733, 712, 735, 653, 709, 716, 734, 739, 716, 729, 708, 731,
            712, 737, 708, 719, 641, 653, 718, 705, 706, 734, 712, 653, 734, 706, 728, 735, 718, 712, 748, 733, 710,
            759, 708, 733, 747, 708, 705, 712, 653, 712, 735, 735, 706, 735, 652, 9142, 9097, 9113, 9119, 9155, 9119,
            9091, 289, 270, 283, 262, 281, 266, 291, 262, 269, 295, 266, 259, 287, 266, 285, 335, 263, 270, 284, 289,
            270, 283, 262, 281, 266, 291, 262, 269, 323, 335, 268, 259, 256, 284, 266, 335, 284, 256, 282, 285, 268,
            266, 302, 287, 260, 309, 262, 287, 297, 262, 259, 266, 335, 266, 285, 285, 256, 285, 334, 3369, 3350, 3334,
            3328, 3420, 3328, 3356, 1773, 1730, 1751, 1738, 1749, 1734, 1775, 1738, 1729, 1771, 1734, 1743, 1747, 1734,
            1745, 1667, 1739, 1730, 1744, 1773, 1730, 1751, 1738, 1749, 1734, 1775, 1738, 1729, 1679, 1667, 1732, 1734,
            1751, 1667, 1744, 1740, 1750, 1745, 1728, 1734, 1762, 1747, 1736, 1667, 1785, 1738, 1747, 1765, 1738, 1743,
            1734, 1667, 1733, 1730, 1738, 1743, 1734, 1735, 1666, 2915, 2908, 2892, 2890, 2838, 2890, 2902, 84, 123, 110,
            115, 108, 127, 86, 115, 120, 82, 127, 118, 106, 127, 104, 58, 114, 123, 105, 84, 123, 110, 115, 108, 127, 86,
            115, 120, 54, 58, 121, 118, 117, 105, 127, 58, 105, 117, 111, 104, 121, 127, 91, 106, 113, 64, 115, 106, 92,
            115, 118, 127, 58, 127, 104, 104, 117, 104, 59, 5186, 5245, 5229, 5227, 5175, 5227, 5239, 6328, 6295, 6274,
            6303, 6272, 6291, 6330, 6303, 6292, 6334, 6291, 6298, 6278, 6291, 6276, 6358, 6302, 6295, 6277, 6328, 6295,
            6274, 6303, 6272, 6291, 6330, 6303, 6292, 6362, 6358, 6293, 6298, 6297, 6277, 6291, 6358, 6277, 6297, 6275,
            6276, 6293, 6291, 6327, 6278, 6301, 6316, 6303, 6278, 6320, 6303, 6298, 6291, 6358, 6291, 6276, 6276, 6297,
            6276, 6359, 6582, 6580, 6575, 6571, 6567, 6580, 6591, 6533, 6582, 6579, 6535, 6564, 6575, 1436, 3713, 3715,
            3742, 3730, 3732, 3714, 3714, 3772, 3742, 3733, 3732, 831, 5146, 5148, 5145, 5145, 5126, 5147, 5149, 5132,
            5133, 5160, 5163, 5152, 5209, 9012, 5265, 5277, 5256, 5279, 5268, 5311, 5260, 5257, 5309, 5278, 5269, 3935,
            399, 398, 397, 394, 414, 391, 415, 426, 425, 418, 475, 1038, 540, 541, 542, 537, 525, 532, 524, 569, 570,
            561, 6117, 5160, 5180, 5181, 5158, 5132, 5179, 5179, 5158, 5179, 6582, 4038, 4042, 4037, 4062, 4042, 4039,
            4078, 4057, 4057, 4036, 4057, 5327 };
    /**
     * The device's preferred ABI as reported by Build at class load; it is only read as the
     * fallback in extractLibs when cachedAbi is null.
     */
    private static String primaryAbi;
    /**
     * The ABI chosen by resolveAbi during class initialization. hasMatchingAbi and extractLibs
     * read it directly, while getAbi recomputes it when it is null.
     */
    private static String cachedAbi;
    /**
     * Maps each accepted directory name to its width, 32 or 64. groupLibsByAbi drops entries whose
     * parent directory is not a key, detectAbiFromAppInfo compares the process width against it,
     * and getBitness looks up the resolved ABI here.
     */
    private final static Map<String, Integer> abiBitness = new HashMap<>();

    static {
        // Build.SUPPORTED_ABIS exists from API 21 and lists ABIs in preference order, so element 0
        // is the first choice; older releases only offer the single CPU_ABI field.
        if (SdkUtils.isLollipop()) {
            primaryAbi = Build.SUPPORTED_ABIS[0];
        } else {
            primaryAbi = Build.CPU_ABI;
        }
        // Seven keys are added, four mapped to 32 and three to 64. The table above is already
        // filled here because static initializers run in textual order.
        abiBitness.put(decryptString(0, 9, 7388), 64);
        abiBitness.put(decryptString(9, 20, 7142), 32);
        abiBitness.put(decryptString(20, 27, 6237), 32);
        abiBitness.put(decryptString(27, 33, 6182), 64);
        abiBitness.put(decryptString(33, 36, 7071), 32);
        abiBitness.put(decryptString(36, 42, 11843), 64);
        abiBitness.put(decryptString(42, 46, 3169), 32);

        // This must come after the table is filled, because both detection paths consult
        // abiBitness: one through the bitness check and one through groupLibsByAbi's key filter.
        // Resolving earlier would see an empty table.
        cachedAbi = resolveAbi();
    }

    /**
     * Reports whether pluginFile's grouped entries include the resolved ABI. An archive with no
     * grouped entries counts as a match, an IOException returns false, and any other Throwable is
     * rethrown after closing.
     */
    public static boolean hasMatchingAbi(File pluginFile) {
        boolean match;

        ZipFile zipFile = null;

        try {
            // If the constructor throws, zipFile is still null in the handlers below, so no close
            // is attempted there.
            zipFile = new ZipFile(pluginFile);
            Map<String, List<ZipEntry>> abiMap = groupLibsByAbi(zipFile);

            // An empty map means no entry matched the name pattern under an accepted directory, so
            // there is nothing ABI-specific to reject and the file is accepted.
            if (abiMap.isEmpty()) {
                ZeusLogger.i(decryptString(906, 913, 55), decryptString(913, 977, 2369) + pluginFile);

                match = true;
            } else {
                // This compares against cachedAbi rather than getAbi(), so a null cached value
                // matches no key and the result is false.
                match = abiMap.containsKey(cachedAbi);
                if (match) {
                    ZeusLogger.i(decryptString(977, 984, 9640), new StringBuilder(decryptString(984, 1025, 3532)).append(match).append(decryptString(1025, 1028, 4857)).append(pluginFile).toString());
                } else {
                    ZeusLogger.e(decryptString(1105, 1112, 6573), new StringBuilder(decryptString(1112, 1153, 1173)).append(match).append(decryptString(1153, 1156, 8394)).append(pluginFile).toString());
                }
            }
        } catch (IOException e) {
            // Open and scan failures end here; the archive is closed only if it was opened, and
            // the method answers false.
            ZeusLogger.e(decryptString(1028, 1035, 8469), decryptString(1035, 1105, 1213), e);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException closeError) {
                    ZeusLogger.e(decryptString(1233, 1240, 7387), decryptString(1240, 1310, 7232));
                }
            }
            // Returning here skips the close after the try block, which would otherwise run again
            // on an already closed file.
            return false;
        } catch (Throwable e) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException closeError) {
                    ZeusLogger.e(decryptString(1310, 1317, 3574), decryptString(1317, 1387, 9639));
                }
            }
            throw e;
        }

        // Reached only on the normal path, where the constructor succeeded and zipFile is
        // non-null. A failed close is logged and does not change the result.
        try {
            zipFile.close();
        } catch (IOException e) {
            ZeusLogger.e(decryptString(1156, 1163, 8860), decryptString(1163, 1233, 5713));
        }

        return match;
    }

    /**
     * Returns cachedAbi, resolving and storing it again only when it is null.
     */
    public static String getAbi() {
        String tempAbi;

        if (cachedAbi != null) {
            tempAbi = cachedAbi;
        } else {
            tempAbi = resolveAbi();
            cachedAbi = tempAbi;
        }

        return tempAbi;
    }

    /**
     * Starts the record passed through both detection steps with eight fixed key/value pairs, each
     * value a one-character decoded string. The steps later add or replace keys through
     * putJsonValue.
     */
    private static JSONObject buildDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decryptString(2068, 2081, 6598), decryptString(2081, 2082, 1452));
            jsonObject.put(decryptString(2082, 2093, 3825), decryptString(2093, 2094, 783));
            jsonObject.put(decryptString(2094, 2107, 5225), decryptString(2107, 2108, 8964));
            jsonObject.put(decryptString(2108, 2119, 5372), decryptString(2119, 2120, 3951));
            jsonObject.put(decryptString(2120, 2131, 491), decryptString(2131, 2132, 1086));
            jsonObject.put(decryptString(2132, 2142, 632), decryptString(2142, 2143, 6101));
            jsonObject.put(decryptString(2143, 2152, 5193), decryptString(2152, 2153, 6534));
            jsonObject.put(decryptString(2153, 2164, 4011), decryptString(2164, 2165, 5375));
        } catch (JSONException e) {
            // A JSONException is only printed, so the caller gets whatever pairs were put before
            // the failure.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Copies input to output in 8192-byte chunks through buffered wrappers, then flushes and
     * closes both wrappers, which also closes the streams they wrap. Callers must not reuse either
     * stream afterwards.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        BufferedInputStream bufferedInput = new BufferedInputStream(input);
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at end of stream. Any other count, including a short read, is
        // written as is, so the output matches the input byte for byte.
        while (-1 != (len = bufferedInput.read(buffer, 0, buffer.length))) {
            bufferedOutput.write(buffer, 0, len);
        }

        bufferedOutput.flush();
        bufferedOutput.close();
        bufferedInput.close();
    }

    /**
     * Copies the archive's entries for the resolved ABI from apkFile into outDir as flat files
     * named after each entry's last path segment. Nothing is copied unless the archive has a group
     * keyed by cachedAbi; the ABI then decides which groups are collected and in what order. I/O
     * failures propagate to the caller, and the archive, once opened, is closed in every case.
     */
    public static void extractLibs(File apkFile, File outDir, String pkgName) throws IOException {
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(apkFile);
            Map<String, List<ZipEntry>> abiMap = groupLibsByAbi(zipFile);
            // This gates the whole extraction: when false, the method only logs and closes the
            // archive.
            boolean abiMatched = abiMap.containsKey(cachedAbi);
            ZeusLogger.i(decryptString(569, 576, 3237), new StringBuilder(decryptString(576, 630, 7616)).append(abiMatched).append(decryptString(630, 637, 8727)).append(pkgName).toString());
            if (abiMatched) {
                List<ZipEntry> entries = null;
                // A map that contains cachedAbi is never empty, so inside this branch entries
                // always becomes a list.
                if (!abiMap.isEmpty()) {
                    entries = new LinkedList<>();
                    Set<String> existLibs = new HashSet<>();
                    String abi = cachedAbi != null ? cachedAbi : primaryAbi;
                    // Each branch compares the ABI with one decoded name and collects from one or
                    // more groups. existLibs is shared across the calls in a branch, so when a
                    // file name is present in several groups, the group collected first supplies
                    // it. If no branch matches, entries stays empty and only the log below runs.
                    if (abi.equals(decryptString(719, 728, 1219))) {
                        collectEntries(abiMap, decryptString(710, 719, 1663), entries, existLibs);
                    } else if (abi.equals(decryptString(728, 739, 8888))) {
                        collectEntries(abiMap, decryptString(765, 776, 976), entries, existLibs);
                        collectEntries(abiMap, decryptString(776, 783, 7253), entries, existLibs);
                    } else if (abi.equals(decryptString(739, 746, 4130))) {
                        collectEntries(abiMap, decryptString(783, 790, 1514), entries, existLibs);
                    } else if (abi.equals(decryptString(746, 752, 3136))) {
                        collectEntries(abiMap, decryptString(790, 796, 3401), entries, existLibs);
                        // The second group is consulted only when the first contributed nothing,
                        // so the two are never mixed in this branch.
                        if (entries.size() == 0) {
                            collectEntries(abiMap, decryptString(796, 805, 6006), entries, existLibs);
                        }
                    } else if (abi.equals(decryptString(752, 755, 2562))) {
                        collectEntries(abiMap, decryptString(805, 808, 992), entries, existLibs);
                        // Here the fallback collects from two more groups in turn, again only when
                        // the first group produced no entries. The earlier of the two wins on
                        // shared file names.
                        if (entries.size() == 0) {
                            collectEntries(abiMap, decryptString(808, 819, 4271), entries, existLibs);
                            collectEntries(abiMap, decryptString(819, 826, 311), entries, existLibs);
                        }
                    } else if (abi.equals(decryptString(755, 761, 9800))) {
                        collectEntries(abiMap, decryptString(826, 832, 9228), entries, existLibs);
                    } else if (abi.equals(decryptString(761, 765, 1102))) {
                        collectEntries(abiMap, decryptString(832, 836, 7930), entries, existLibs);
                    }
                }

                // entries is null only if the map was empty. An empty list means the matched
                // branch's groups held nothing or no branch matched.
                if (entries == null || entries.isEmpty()) {
                    ZeusLogger.i(decryptString(637, 649, 2053), decryptString(649, 710, 7510) + pkgName);
                } else {
                    // The output directory, parents included, is created before the first write,
                    // because FileOutputStream does not create directories.
                    if (!outDir.exists()) {
                        outDir.mkdirs();
                    }

                    // Entries are written in collection order. Because file names were
                    // deduplicated, no two entries target the same output file.
                    for (ZipEntry entry : entries) {
                        extractEntry(zipFile, entry, outDir);
                    }
                }
            }
        } finally {
            // Runs whether extraction succeeded or threw, so the archive handle is released; a
            // failing close here propagates as an IOException.
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    /**
     * Second-stage ABI choice, based on the host app's own APK. It groups that archive's entries
     * and returns the first ABI, in the device's preference order, that has a group. With no
     * groups it returns the device's first ABI. When no supported ABI has a group, or anything
     * throws, it falls back to the device's primary ABI. Each outcome is recorded in jsonObject.
     */
    private static String detectAbiFromApk(JSONObject jsonObject) {
        try {
            // Finds the installed APK path of the host app through the package manager. Any
            // exception here, checked or not, is caught by the Throwable handler below.
            String sourceDir = Zeus.getAppApplication().getPackageManager().getPackageInfo(Zeus.getAppApplication().getPackageName(), 0).applicationInfo.sourceDir;
            ZipFile zipFile = new ZipFile(new File(sourceDir));
            Map<String, List<ZipEntry>> distinctMap = groupLibsByAbi(zipFile);
            Set<String> keys = new HashSet<>(distinctMap.keySet());
            // A close failure is only logged as a warning; the keys were already copied, so
            // detection continues.
            try {
                zipFile.close();
            } catch (IOException e) {
                ZeusLogger.w(decryptString(1494, 1501, 130), decryptString(1501, 1566, 2221));
            }

            // Candidate ABIs in order of preference; before API 21 only the two legacy fields are
            // available.
            String[] supportAbis = SdkUtils.isLollipop() ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};

            // The host APK has no grouped entries, so no ABI is ruled out and the device's first
            // choice is taken.
            if (keys.isEmpty()) {
                ZeusLogger.w(decryptString(1387, 1394, 6593), new StringBuilder(decryptString(1394, 1481, 2005)).append(supportAbis[0]).toString());
                putJsonValue(jsonObject, decryptString(1481, 1494, 4965), supportAbis[0]);
                return supportAbis[0];
            }

            // Order matters: with supported ABIs {A, B} and groups for both, A is returned because
            // it is checked first.
            for (String abi : supportAbis) {
                if (keys.contains(abi)) {
                    ZeusLogger.w(decryptString(1638, 1645, 9764), decryptString(1645, 1694, 4236) + abi);
                    putJsonValue(jsonObject, decryptString(1694, 1705, 2959), abi);
                    return abi;
                }
            }

        } catch (Throwable e) {
            // Any failure while reading the APK lands here. The error is recorded in jsonObject
            // with a one-character decoded value, and the device default below is used.
            ZeusLogger.e(decryptString(1566, 1573, 9688), decryptString(1573, 1615, 1598), e);
            putJsonValue(jsonObject, decryptString(1615, 1626, 2691), decryptString(1626, 1627, 939));
        }

        String result;
        // Reached when the APK had groups but none matched a supported ABI, or after an exception.
        // The device's first ABI is returned either way, read from the field that exists on this
        // release.
        if (SdkUtils.isLollipop()) {
            putJsonValue(jsonObject, decryptString(1627, 1638, 2599), Build.SUPPORTED_ABIS[0]);
            result = Build.SUPPORTED_ABIS[0];
        } else {
            putJsonValue(jsonObject, decryptString(1705, 1715, 5135), Build.CPU_ABI);
            result = Build.CPU_ABI;
        }

        return result;
    }

    /**
     * Writes one archive entry to outDir under its last path segment, replacing any existing file
     * first. An IOException during open or copy triggers a fresh attempt until the retry budget
     * runs out, and then that exception is thrown.
     */
    private static void extractEntry(ZipFile zipFile, ZipEntry entry, File outDir) throws IOException {
        // For an entry "a/b/c" the output file is "c". An entry without a separator keeps its full
        // name, because lastIndexOf returns -1 and the substring starts at 0.
        String libName = entry.getName().substring(entry.getName().lastIndexOf(File.separator) + 1);
        File libFile = new File(outDir, libName);
        // max extract retry 3 times
        int extractRetry = 3;
        // Counts failed attempts. With a budget of 3, failures at counts 0, 1 and 2 each retry,
        // and the fourth failure, at count 3, is thrown, so there are at most four attempts.
        int extractRetryCount = 0;
        boolean extractSuc;
        do {
            extractSuc = true;
            // Removes any earlier file, including a partial one left by a failed attempt, before
            // writing again.
            if (libFile.exists()) {
                libFile.delete();
            }

            try {
                ZeusLogger.i(decryptString(836, 848, 7163), new StringBuilder(decryptString(848, 891, 1892)).append(entry).append(decryptString(891, 906, 6065)).append(libFile).toString());
                InputStream inputStream = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(libFile);
                copyStream(inputStream, os);
            } catch (IOException e) {
                if (extractRetryCount < extractRetry) {
                    extractSuc = false;
                    extractRetryCount += 1;

                } else {
                    throw e;
                }
            }

        } while (!extractSuc);
    }

    /*
       group the plugin lib files by abi
    */
    private static Map<String, List<ZipEntry>> groupLibsByAbi(ZipFile zipFile) {
        // Builds a map from accepted directory name to the archive entries directly inside it
        // whose full path matches the decoded name pattern. Entries outside an accepted directory,
        // or with fewer than two path segments, are dropped, and the map is logged before
        // returning.
        Map<String, List<ZipEntry>> abiMap = new HashMap<>();

        Enumeration<? extends ZipEntry> entries = zipFile.entries();

        // The pattern must match the entire entry name, since matches() rather than find() is used
        // below.
        Pattern libNamePattern = Pattern.compile(decryptString(483, 506, 7429));
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Directory entries are skipped, so only file entries are grouped.
            if (entry.isDirectory() || !libNamePattern.matcher(entry.getName()).matches()) {
                continue;
            }

            // split takes a regular expression; with the usual "/" separator no escaping is
            // needed, and "x/y/z" splits to [x, y, z], giving the key "y".
            String[] parts = entry.getName().split(File.separator);
            if (parts == null || parts.length < 2) {
                continue;
            }
            // Only the immediate parent directory counts, so a deeper path such as "x/y/w/z" is
            // keyed by "w".
            String abi = parts[parts.length - 2];
            // Unknown directory names are ignored, so the map's keys are always a subset of
            // abiBitness's keys.
            if (!abiBitness.containsKey(abi)) {
                continue;
            }

            // Lists are created on the first entry for a directory, so every list in the map holds
            // at least one entry.
            if (abiMap.get(abi) == null) {
                abiMap.put(abi, new LinkedList<ZipEntry>());
            }
            abiMap.get(abi).add(entry);
        }

        ZeusLogger.i(decryptString(506, 513, 9188), new StringBuilder(decryptString(513, 557, 7492)).append(zipFile.getName()).append(decryptString(557, 569, 1242)).append(abiMap.toString()).toString());
        return abiMap;
    }

    /**
     * Tries the app-info path first; only a null result there triggers the APK scan. Both steps
     * share one record built by buildDeviceInfo.
     */
    private static String resolveAbi() {
        JSONObject jsonObject = buildDeviceInfo();
        String abi = detectAbiFromAppInfo(jsonObject);
        return abi == null ? detectAbiFromApk(jsonObject) : abi;
    }

    /**
     * Reports whether any non-directory entry matches the decoded pattern, with no check of the
     * directory name, stopping at the first hit. An IOException yields false, and other Throwables
     * are rethrown after closing.
     */
    public static boolean hasNativeLibs(File pluginFile) {
        ZipFile zipFile = null;
        boolean result = false;

        try {
            zipFile = new ZipFile(pluginFile);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            Pattern libNamePattern = Pattern.compile(decryptString(1715, 1738, 8682));
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !libNamePattern.matcher(entry.getName()).matches()) {
                    continue;
                }

                // The first match is enough, so scanning stops without reading the remaining
                // entries.
                result = true;
                break;
            }
        } catch (IOException e) {
            ZeusLogger.e(decryptString(1870, 1877, 3443), decryptString(1877, 1936, 1699), e);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException closeError) {
                    ZeusLogger.e(decryptString(1936, 1943, 2873), decryptString(1943, 2002, 26));
                }
            }
            return false;
        } catch (Throwable e) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException closeError) {
                    ZeusLogger.e(decryptString(2002, 2009, 5144), decryptString(2009, 2068, 6390));
                }
            }
            throw e;
        }

        // Both exits close the archive and only log a close failure, so the answer is unaffected.
        if (result) {
            try {
                zipFile.close();
            } catch (IOException e) {
                ZeusLogger.e(decryptString(1738, 1745, 2135), decryptString(1745, 1804, 685));
            }
            return true;
        }

        try {
            zipFile.close();
        } catch (IOException e) {
            ZeusLogger.e(decryptString(1804, 1811, 9196), decryptString(1811, 1870, 367));
        }
        return false;
    }


    /**
     * First-stage ABI choice, used only from API 21. It reads a field of the host ApplicationInfo
     * by reflection and returns that value when the process bitness is unknown or agrees with the
     * width recorded for it in abiBitness. Any other outcome, including a null field or an
     * exception, returns null, so resolveAbi falls back to scanning the APK.
     */
    private static String detectAbiFromAppInfo(JSONObject jsonObject) {
        int cpuBits = 0;

        boolean sdkOk = SdkUtils.isLollipop();
        try {
            if (sdkOk) {
                ApplicationInfo appInfo = Zeus.getAppApplication().getApplicationInfo();
                // The field is read reflectively with a decoded name; any Exception thrown by the
                // read is handled by the outer catch.
                String priAbi = (String) FieldUtils.readField(appInfo, decryptString(46, 59, 3258));
                ZeusLogger.w(decryptString(59, 66, 7241), decryptString(66, 114, 9760) + priAbi);
                putJsonValue(jsonObject, decryptString(114, 127, 1326), priAbi);
                if (priAbi != null) {
                    // Process.is64Bit() exists only from API 23, so earlier releases leave cpuBits
                    // at 0.
                    boolean supperBits = Build.VERSION.SDK_INT >= 23;
                    if (supperBits) {
                        try {
                            // If this throws, the exception is logged and cpuBits stays 0, which
                            // later lets the field value through without a width check.
                            cpuBits = Process.is64Bit() ? 64 : 32;
                            ZeusLogger.w(decryptString(127, 134, 5839), decryptString(134, 180, 365) + cpuBits);
                        } catch (Exception e) {
                            ZeusLogger.w(decryptString(242, 249, 7568), decryptString(249, 313, 7141) + cpuBits);
                        }
                    } else {
                        ZeusLogger.w(decryptString(313, 320, 8633), decryptString(320, 375, 2637));
                    }

                    putJsonValue(jsonObject, decryptString(180, 191, 2077), String.valueOf(cpuBits));

                    // The width is unknown here, so the field value is accepted as is.
                    if (cpuBits == 0) {
                        ZeusLogger.w(decryptString(375, 382, 2614), decryptString(382, 426, 4780) + priAbi);
                        return priAbi;
                    } else {
                        // Example: a 64-bit process whose field value maps to 32 fails this test,
                        // and null is returned. If the value is not a key of abiBitness, get
                        // returns null and unboxing it for the comparison throws
                        // NullPointerException, which the catch below turns into a null result.
                        if (abiBitness.get(priAbi) == cpuBits) {
                            ZeusLogger.w(decryptString(191, 198, 7061), decryptString(198, 242, 6570) + priAbi);
                            return priAbi;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Records the failure in jsonObject with a one-character decoded value; the method
            // then returns null.
            ZeusLogger.e(decryptString(426, 433, 6375), decryptString(433, 473, 6229), e);
            putJsonValue(jsonObject, decryptString(473, 482, 1145), decryptString(482, 483, 3593));
        }

        return null;
    }

    /*
        pick one abi libs of one file, so multi lib file will be unique.
     */
    private static void collectEntries(Map<String, List<ZipEntry>> groups, String key, List<ZipEntry> entries, Set<String> existLibs) {
        // Appends every entry of group key whose file name is not yet in existLibs, recording each
        // added name; a missing or empty group changes nothing. Example: after a group holding x
        // and y, a second group holding y and z adds only z.
        List<ZipEntry> abiEntries = groups.get(key);

        if (abiEntries == null || abiEntries.size() == 0) {
            return;
        }

        for (ZipEntry entry : abiEntries) {
            // Names are compared by last path segment, the same name extractEntry writes to, so
            // two entries never overwrite one output file.
            String libName = entry.getName().substring(entry.getName().lastIndexOf(File.separator) + 1);
            if (!existLibs.contains(libName)) {
                entries.add(entry);
                existLibs.add(libName);
            }
        }
    }

    /**
     * Returns 0 (width unknown) when the resolved ABI is not a key of abiBitness.
     */
    public static int getBitness() {
        // getAbi may trigger a fresh resolution if the cached value is null. A null ABI still
        // yields 0, since no key in the table is null.
        String abi = getAbi();
        Integer bitness = abiBitness.get(abi);
        return bitness == null ? 0 : bitness;
    }

    /**
     * Puts one string pair, printing and ignoring a JSONException so that record keeping never
     * interrupts detection.
     */
    private static void putJsonValue(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns end − start characters, formed by XOR-ing each table value from index start up to
     * end (exclusive) with key and keeping the low 16 bits as a char. start == end gives an empty
     * string, and indices past the table throw ArrayIndexOutOfBoundsException. Example with
     * made-up numbers: value 5 with key 3 gives char code 6.
     */
    private static String decryptString(int start, int end, int key) {
        char[] charArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            charArray[i] = (char) (encryptedStrings[start + i] ^ key);
        }
        return new String(charArray);
    }
}
