/*
 * Supplies integer resource ids through static getters, one id per getter. Each getter decodes one
 * or two strings from the shared table and passes them to one of the ResourceUtils lookups,
 * returning whatever that call gives. Nothing is cached, so every call decodes again and repeats
 * the lookup.
 */
package com.ss.android.socialbase.appdownloader;

public class DeviceProps {
    /**
     * The getters read this table in consecutive slices, 0–36, 36–77 and so on up to 664–671, with
     * no gaps or overlaps and a separate key for each, so changing one run's length means moving
     * the start and end of every later call.
     */
    private static short[] encoded = {5901, 5901, 5926, 5912, 5897, 5897, 5917, 5910, 5902, 5911, 5909, 5910, 5912, 5917,
            5916, 5899, 5926, 5911, 5910, 5901, 5904, 5919, 5904, 5914, 5912, 5901, 5904, 5910, 5911, 5926, 5909, 5912,
            5888, 5910, 5900, 5901, 8351, 8351, 8372, 8330, 8347, 8347, 8335, 8324, 8348, 8325, 8327, 8324, 8330, 8335,
            8334, 8345, 8372, 8325, 8324, 8351, 8322, 8333, 8322, 8328, 8330, 8351, 8322, 8324, 8325, 8372, 8351, 8322,
            8351, 8327, 8334, 8372, 8328, 8324, 8327, 8324, 8345, 5418, 5435, 5414, 5418, 5405, 5425, 5426, 5425, 5420,
            8077, 8066, 8072, 8094, 8067, 8069, 8072, 4725, 4708, 4729, 4725, 4690, 4712, 4731, 4708, 308, 315, 305,
            295, 314, 316, 305, 1862, 1862, 1901, 1875, 1858, 1858, 1878, 1885, 1861, 1884, 1886, 1885, 1875, 1878,
            1879, 1856, 1901, 1857, 1862, 1867, 1886, 1879, 1901, 1884, 1885, 1862, 1883, 1876, 1883, 1873, 1875, 1862,
            1883, 1885, 1884, 1901, 1862, 1883, 1862, 1886, 1879, 5622, 5622, 5597, 5603, 5618, 5618, 5606, 5613, 5621,
            5612, 5614, 5613, 5603, 5606, 5607, 5616, 5597, 5616, 5613, 5613, 5622, 553, 553, 514, 572, 557, 557, 569,
            562, 554, 563, 561, 562, 572, 569, 568, 559, 514, 569, 562, 554, 563, 561, 562, 572, 569, 514, 557, 559,
            562, 570, 559, 568, 558, 558, 9323, 9323, 9280, 9342, 9327, 9327, 9339, 9328, 9320, 9329, 9331, 9328, 9342,
            9339, 9338, 9325, 9280, 9339, 9328, 9320, 9329, 9331, 9328, 9342, 9339, 9280, 9327, 9325, 9328, 9336, 9325,
            9338, 9324, 9324, 9280, 9329, 9338, 9320, 6343, 6343, 6380, 6354, 6339, 6339, 6359, 6364, 6340, 6365, 6367,
            6364, 6354, 6359, 6358, 6337, 6380, 6359, 6364, 6340, 6365, 6367, 6364, 6354, 6359, 6380, 6336, 6342, 6352,
            6352, 6358, 6336, 6336, 1733, 1733, 1774, 1744, 1729, 1729, 1749, 1758, 1734, 1759, 1757, 1758, 1744, 1749,
            1748, 1731, 1774, 1749, 1758, 1734, 1759, 1757, 1758, 1744, 1749, 1774, 1733, 1748, 1737, 1733, 5177, 5177,
            5138, 5164, 5181, 5181, 5161, 5154, 5178, 5155, 5153, 5154, 5164, 5161, 5160, 5183, 5138, 5164, 5166, 5177,
            5156, 5154, 5155, 5449, 5449, 5474, 5468, 5453, 5453, 5465, 5458, 5450, 5459, 5457, 5458, 5468, 5465, 5464,
            5455, 5474, 5460, 5470, 5458, 5459, 3585, 3585, 3626, 3604, 3589, 3589, 3601, 3610, 3586, 3611, 3609, 3610,
            3604, 3601, 3600, 3591, 3626, 3601, 3600, 3590, 3606, 1369, 1369, 1394, 1356, 1373, 1373, 1353, 1346, 1370,
            1347, 1345, 1346, 1356, 1353, 1352, 1375, 1394, 1353, 1346, 1370, 1347, 1345, 1346, 1356, 1353, 1394, 1374,
            1348, 1367, 1352, 2730, 2730, 2689, 2751, 2734, 2734, 2746, 2737, 2729, 2736, 2738, 2737, 2751, 2746, 2747,
            2732, 2689, 2746, 2737, 2729, 2736, 2738, 2737, 2751, 2746, 2689, 2733, 2731, 2749, 2749, 2747, 2733, 2733,
            2689, 2733, 2743, 2724, 2747, 8093, 8093, 8118, 8072, 8089, 8089, 8077, 8070, 8094, 8071, 8069, 8070, 8072,
            8077, 8076, 8091, 8118, 8077, 8070, 8094, 8071, 8069, 8070, 8072, 8077, 8118, 8090, 8093, 8072, 8093, 8092,
            8090, 9566, 9566, 9589, 9547, 9562, 9562, 9550, 9541, 9565, 9540, 9542, 9541, 9547, 9550, 9551, 9560, 9589,
            9550, 9541, 9565, 9540, 9542, 9541, 9547, 9550, 9589, 9561, 9567, 9545, 9545, 9551, 9561, 9561, 9589, 9561,
            9566, 9547, 9566, 9567, 9561, 7502, 7502, 7525, 7515, 7498, 7498, 7518, 7509, 7501, 7508, 7510, 7509, 7515,
            7518, 7519, 7496, 7525, 7508, 7509, 7502, 7507, 7516, 7507, 7513, 7515, 7502, 7507, 7509, 7508, 7525, 7511,
            7515, 7502, 7519, 7496, 7507, 7515, 7510, 7525, 7512, 7515, 7513, 7505, 7517, 7496, 7509, 7503, 7508, 7518,
            7525, 7513, 7509, 7510, 7509, 7496, 2630, 2630, 2669, 2643, 2626, 2626, 2646, 2653, 2629, 2652, 2654, 2653,
            2643, 2646, 2647, 2624, 2669, 2643, 2641, 2630, 2651, 2653, 2652, 2669, 2652, 2647, 2629, 2669, 2640, 2645,
            3753, 3758, 3771, 3758, 3717, 3753, 3747, 3753, 3717, 3774, 3765, 3757, 3764, 3766, 3765, 3771, 3774, 9174,
            9177, 9171, 9157, 9176, 9182, 9171, 1986, 1989, 2000, 1989, 2030, 1986, 1992, 1986, 2030, 1990, 2000, 1987,
            2015, 2008, 2015, 2006, 1240, 1239, 1245, 1227, 1238, 1232, 1245, 1096, 1103, 1114, 1103, 1124, 1096, 1090,
            1096, 1124, 1119, 1108, 1100, 1109, 1111, 1108, 1114, 1119, 1124, 1119, 1108, 1109, 1118, 6995, 7004, 6998,
            6976, 7005, 7003, 6998};

    /**
     * Decodes entries 0 to 35, 36 characters, and looks the name up with findResourceIdInApp.
     */
    public static int getNotificationLayoutId() {
        return ResourceUtils.findResourceIdInApp(decode(0, 36, 6009));
    }

    /**
     * Uses findResourceIdByAlias, the same lookup getBackgroundColorResId uses.
     */
    public static int getDefaultColorResId() {
        return ResourceUtils.findResourceIdByAlias(decode(36, 77, 8427));
    }

    /**
     * Passes two separately decoded strings, entries 77–85 and 86–92, each with its own key, to
     * findResourceIdInPackage.
     */
    public static int getColorAttrId() {
        return ResourceUtils.findResourceIdInPackage(decode(77, 86, 5470), decode(86, 93, 8172));
    }

    /**
     * The same two-string lookup as getColorAttrId, over entries 93–100 and 101–107.
     */
    public static int getSecondaryAttrId() {
        return ResourceUtils.findResourceIdInPackage(decode(93, 101, 4609), decode(101, 108, 341));
    }

    /**
     * The only getter that uses findResourceByName; its name spans 41 entries.
     */
    public static int getThemeStyleId() {
        return ResourceUtils.findResourceByName(decode(108, 149, 1842));
    }

    /**
     * From here through getStatusTextAltId, every getter calls findResourceIdByKey with a single
     * decoded string, differing only in its slice and key.
     */
    public static int getRootViewId() {
        return ResourceUtils.findResourceIdByKey(decode(149, 170, 5506));
    }

    /**
     * Reads the 34 entries that follow getRootViewId's slice.
     */
    public static int getProgressBarId() {
        return ResourceUtils.findResourceIdByKey(decode(170, 204, 605));
    }

    /**
     * Reads 38 entries, 204 to 241.
     */
    public static int getProgressBarStyledId() {
        return ResourceUtils.findResourceIdByKey(decode(204, 242, 9247));
    }

    public static int getInfoContainerId() {
        return ResourceUtils.findResourceIdByKey(decode(242, 275, 6323));
    }

    public static int getProgressContainerId() {
        return ResourceUtils.findResourceIdByKey(decode(275, 305, 1713));
    }

    public static int getActionButtonId() {
        return ResourceUtils.findResourceIdByKey(decode(305, 328, 5197));
    }

    public static int getIconViewId() {
        return ResourceUtils.findResourceIdByKey(decode(328, 349, 5437));
    }

    public static int getTitleViewId() {
        return ResourceUtils.findResourceIdByKey(decode(349, 370, 3701));
    }

    public static int getSizeTextId() {
        return ResourceUtils.findResourceIdByKey(decode(370, 400, 1325));
    }

    /**
     * Reads the 38 entries right after getSizeTextId's slice.
     */
    public static int getSizeTextAltId() {
        return ResourceUtils.findResourceIdByKey(decode(400, 438, 2782));
    }

    public static int getStatusTextId() {
        return ResourceUtils.findResourceIdByKey(decode(438, 470, 8169));
    }

    public static int getStatusTextAltId() {
        return ResourceUtils.findResourceIdByKey(decode(470, 510, 9514));
    }

    public static int getBackgroundColorResId() {
        // An alias lookup, like getDefaultColorResId, over a longer table range.
        return ResourceUtils.findResourceIdByAlias(decode(510, 565, 7482));
    }

    /**
     * The only call to findResourceIdWithOwnPackage, which takes just one decoded string.
     */
    public static int getBackgroundDrawableId() {
        return ResourceUtils.findResourceIdWithOwnPackage(decode(565, 595, 2610));
    }

    /**
     * From here on each getter passes two decoded strings to findResourceIdWithPackage; the second
     * string is always 7 entries long, for example 612–618 here.
     */
    public static int getDownloadingIconId() {
        return ResourceUtils.findResourceIdWithPackage(decode(595, 612, 3802), decode(612, 619, 9143));
    }

    public static int getPausedIconId() {
        return ResourceUtils.findResourceIdWithPackage(decode(619, 635, 1969), decode(635, 642, 1209));
    }

    public static int getCompletedIconId() {
        return ResourceUtils.findResourceIdWithPackage(decode(642, 664, 1083), decode(664, 671, 6962));
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String decode(int start, int end, int key) {
        // end must not exceed the table length, or the loop below throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // Each entry is XORed with the per-call key and cast to char.
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
