package com.ec.ke.shen;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 保存应用的一些临时变量，当应用关闭后会自动被清除。
 */
public class PayStateStore {
    private static Map<String, Object> store = new HashMap<>();

    public static void register(String uniqueId, AdConfigResponse productsWrapper) {
        if (!TextUtils.isEmpty(uniqueId) && productsWrapper != null) {
            store.put(uniqueId, productsWrapper);
            store.put(uniqueId + decodeString(12, 17, 1411), productsWrapper.getSlots().size());
            store.put(uniqueId + decodeString(17, 23, 274), DEFAULT_TOTAL);
            store.put(uniqueId + decodeString(23, 29, 8572), DEFAULT_TOTAL);
        }
    }

    public static AdConfigResponse getProductList(String uniqueId) {
        if (store == null) {
            return null;
        } else {
            Object object = store.get(uniqueId);
            return object instanceof AdConfigResponse ? (AdConfigResponse) object : null;
        }
    }

    private static List<AdSource> productsOf(String key) {
        Object obj = store.get(key);
        return
                obj == null ? null :
                        (obj instanceof AdConfigResponse ?
                                ((AdConfigResponse) obj).getSlots() :
                                null);
    }

    private static List<AdConfig> channelsOf(String key) {
        Object obj = store.get(key);
        return obj == null ? null :
                (obj instanceof AdConfigResponse ?
                        ((AdConfigResponse) obj).getAdList() :
                        null);
    }

    // 获取store里尝试次数对应的值，当不存在时或不为Integer时，值为3
    private static int getAttempts(String uniqueId) {
        if (store == null) {
            return MAX_ATTEMPTS;
        } else {
            // 生成搜索的key
            String searchKey = uniqueId + decodeString(0, 6, 9734);
            Object o = store.get(searchKey);
            return o instanceof Integer ? (Integer) o : MAX_ATTEMPTS;
        }
    }

    private static int getIndex(String uniqueId) {
        if (store == null) {
            return DEFAULT_TOTAL + 100;
        } else {
            String key = uniqueId + decodeString(35, 41, 565);
            Object o = store.get(key);
            return o instanceof Integer ? (Integer) o : (DEFAULT_TOTAL + 100);
        }
    }

    private static int getTotal(String uniqueId) {
        if (store == null) {
            return DEFAULT_TOTAL;
        } else {
            String key = uniqueId + decodeString(41, 46, 6928);
            Object o = store.get(key);
            return o instanceof Integer ? (Integer) o : DEFAULT_TOTAL;
        }
    }

    private static void storeAttempts(String uniqueId, int i) {
        if (store != null) {
            store.put(uniqueId + decodeString(6, 12, 1573), i);
        }
    }

    private static void storeIndex(String uniqueId, int i) {
        if (store != null) {
            store.put(uniqueId + decodeString(29, 35, 4825), i);
        }
    }

    // 字符串被存储在加密数组中，字符的ASCII码等于对应位置的字符异或某个设定值
    private static short[] encodedTable = new short[]{
            (short) 9817, (short) 9829, (short) 9833, (short) 9843, (short) 9832, (short) 9842, (short) 1658, (short) 1606, (short) 1610, (short) 1616, (short) 1611, (short) 1617, (short) 1500, (short) 1520, (short) 1514, (short) 1529, (short) 1510, (short) 333, (short) 369, (short) 381, (short) 359, (short) 380, (short) 358, (short) 8483, (short) 8469, (short) 8466, (short) 8472, (short) 8473, (short) 8452, (short) 4742, (short) 4784, (short) 4791, (short) 4797, (short) 4796, (short) 4769, (short) 618, (short) 604, (short) 603, (short) 593, (short) 592, (short) 589, (short) 6991, (short) 7011, (short) 7033, (short) 7018, (short) 7029, (short) 3322, (short) 3270, (short) 3274, (short) 3280, (short) 3275, (short) 3281, (short) 1870, (short) 1890, (short) 1912, (short) 1899, (short) 1908, (short) 4700, (short) 4714, (short) 4717, (short) 4711, (short) 4710, (short) 4731
    };
    private static final int DEFAULT_TOTAL = 0;
    private static String reserveKeySuffix = decodeString(57, 63, 4611);
    private static String extraKeySuffix = decodeString(52, 57, 1809);
    private static String spareKeySuffix = decodeString(46, 52, 3237);
    private static final int MAX_ATTEMPTS = 3;


    public static boolean isExhausted(String uniqueId) {
        int total = getTotal(uniqueId);
        int index = getIndex(uniqueId);
        int attempts = getAttempts(uniqueId);
        return index >= total - 1 && attempts >= MAX_ATTEMPTS - 1;
    }

    public static void advance(String uniqueId) {
        int total = getTotal(uniqueId);
        int index = getIndex(uniqueId);

        if (index + 1 >= total) {
            storeIndex(uniqueId, 0);
            int attempts = getAttempts(uniqueId);
            storeAttempts(uniqueId, attempts + 1);
        } else {
            storeIndex(uniqueId, index + 1);
        }
    }


    public static AdSource currentProduct(String uniqueId) {
        if (canAttempt(uniqueId)) {
            List<AdSource> ps = productsOf(uniqueId);
            return ps == null || ps.size() <= 0 ? null : ps.get(getIndex(uniqueId));
        }
        return null;
    }

    private static boolean canAttempt(String uniqueId) {
        if (store == null) {
            return false;
        } else {
            return getAttempts(uniqueId) < MAX_ATTEMPTS && getIndex(uniqueId) < getTotal(uniqueId);
        }
    }

    public static AdConfig currentChannel(String uniqueId) {
        if (canAttempt(uniqueId)) {
            List<AdConfig> ps = channelsOf(uniqueId);
            return ps == null || ps.size() <= 0 ? null : ps.get(getIndex(uniqueId));
        }
        return null;
    }

    private static String decodeString(int i, int j, int mask) {
        char[] chars = new char[j - i];
        for (int x = 0; x < j - i; x++) {
            chars[x] = (char) (encodedTable[i + x] ^ mask);
        }
        return new String(chars);
    }

}
