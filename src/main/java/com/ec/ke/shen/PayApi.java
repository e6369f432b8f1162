/*
 * Builds JSON request bodies for a pay backend, sends them by POST and turns the JSON replies into
 * callbacks. Each of the five request methods starts from buildBaseParams, adds its own fields and
 * hands the text to postRequest. postRequest rewrites the host through serverAddress, may encode
 * the body with Rc4Codec depending on envValue, attaches buildHeaders and passes the reply text
 * on. Each reply handler reads an object holding a code and a message, treats one fixed code as
 * success and reports every other outcome through onFailure. Field names, URL parts and header
 * values are produced by decrypt from short tables.
 */
package com.ec.ke.shen;

import android.content.Context;
import android.text.TextUtils;

import com.ec.union.ecu.spg.model.DetailedPayInfo;
import com.ec.union.ecu.spg.model.EPProductInfo;
import com.ec.union.ecu.spg.tool.EPTool;
import com.ec.union.ecu.spg.tool.LogTool;
import com.ec.union.ecu.spg.tool.NetTool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All methods are static and no mutable state is kept; callers supply the Context and a callback
 * for each request.
 */
public class PayApi {

    /**
     * Shared table read by the outer decrypt; each string is a contiguous slice XORed with one
     * key. It must stay declared above the static fields that call decrypt, because static
     * initializers run in source order and a table not yet assigned would throw a
     * NullPointerException while the class loads.
     */
    private static short[] encodedChars = {3233, 3261, 3261, 3257, 3258, 3315, 3302, 3302, 3240, 3245, 3257, 3240, 3248, 3236,
            3246, 3244, 3303, 3236, 3261, 3248, 3300, 3246, 3240, 3236, 3244, 3303, 3242, 3238, 3236, 745, 679, 694,
            687, 745, 694, 679, 703, 649, 692, 674, 675, 692, 2264, 2198, 2183, 2206, 2264, 2181, 2194, 2195, 2194,
            2194, 2202, 2224, 2206, 2193, 2179, 2180, 11708, 11762, 11747, 11770, 11708, 11747, 11745, 11772, 11767,
            11750, 11760, 11751, 11743, 11770, 11744, 11751, 1276, 1202, 1187, 1210, 1276, 1208, 1206, 1194, 1168, 1191,
            1215, 5561, 5623, 5606, 5631, 5561, 5603, 5605, 5619, 5604, 5619, 5600, 5619, 5624, 5602, 1338, 1323, 1323,
            1335, 1330, 1336, 1338, 1327, 1330, 1332, 1333, 1396, 1329, 1320, 1332, 1333, 1376, 1336, 1331, 1338, 1321,
            1320, 1342, 1327, 1382, 1326, 1327, 1341, 1398, 1379, 2539, 2551, 2542, 2543, 2476, 2551, 2534, 2555, 2551,
            3272, 3271, 3277, 3291, 3270, 3264, 3277, 6209, 2379, 2381, 2378, 2394, 4169, 4184, 4184, 4164, 4161, 4171,
            4169, 4188, 4161, 4167, 4166, 4103, 4162, 4187, 4167, 4166, 294, 311, 311, 270, 291, 6315, 6332, 6323, 6289,
            6332, 3723, 3738, 3736, 3728, 3738, 3740, 3742, 3765, 3738, 3734, 3742, 4472, 4467, 4474, 4469, 4469, 4478,
            4471, 4434, 4479, 1669, 1674, 1664, 1686, 1675, 1677, 1664, 1709, 1664, 9042, 9025, 9046, 9047, 9037, 9035,
            9034, 9066, 9029, 9033, 9025, 9046, 9029, 9042, 9043, 9033, 9039, 9038, 9059, 9039, 9028, 9029, 3460, 3477,
            3468, 3475, 3456, 3479, 3544, -30675, 28568, 22172, 22299, 19515, 25525, 20941, -29774, 21024, -26941,
            13272, 1413, 1432, 1411, 1416, 1409, 1422, 1415, 1413, 1443, 1423, 1412, 1413, 30529, 17778, 24364, 21625,
            30698, -19703, 5650, 7269, 7284, 7277, 7282, 7265, 7286, 7225, 9498, 9483, 9491, 9513, 9477, 9486, 9487,
            695, 676, 667, 678, 688, 689, 678, 669, 688, -32752, 26533, 24225, 24358, 17414, 27528, 23069, -24834,
            15333, 5487, 5473, 5501, -31036, 22181, 25022, 18991, 22193, 24579, 21641, -28566, 13681, 5723, 5725, 5707,
            5724, 5738, 5711, 5722, 5711, 22548, 27732, 6095, 6091, 6083, 6095, 1867, 1861, 1869, 1856, 9981, 9979,
            9965, 9978, 9921, 9964, 7980, 7976, 7968, 7980, 907, 922, 922, 931, 900, 908, 901, 9756, 9754, 9740, 9755,
            9760, 9741, 9789, 9744, 9753, 9740, 461, 451, 459, 454, 8370, 8372, 8354, 8373, 8334, 8355, 6508, 6521,
            6491, 6518, 6527, 6506, 9493, 9472, 9506, 9487, 9478, 9491, 7586, 7594, 7604, 7573, 7604, 7589, 4773, 4781,
            4787, 4754, 4787, 4770, 8261, 8259, 8293, 8280, 8276, 8274, 8257, 8304, 8257, 8274, 8257, 8269, 8275, 2563,
            2565, 2579, 2564, 2623, 2578, 2594, 2575, 2566, 2579, 8812, 8808, 8800, 8812, 562, 564, 546, 565, 526, 547,
            -27287, 17672, 29203, 22914, 17692, 29614, 18212, -31801, 9948, 582, 576, 598, 577, 634, 599, 615, 586, 579,
            598, 1249, 1274, 1254, 1259, 1276, 5248, 5254, 5264, 5255, 5308, 5265, 4675, 4676, 4698, 4619, 3835, 3820,
            3832, 3836, 3820, 3834, 3837, 3789, 3816, 3837, 3816, 3764, 8548, 8546, 8549, 8565, 7370, 7398, 7399, 7421,
            7404, 7399, 7421, 7332, 7389, 7408, 7417, 7404, 9121, 9127, 9120, 9136, 2257, 2253, 2240, 2261, 2247, 2254,
            2259, 2252, 4476, 4461, 4468, 4459, 4472, 4463, 2601, 2607, 5470, 5500, 5500, 5498, 5487, 5483};

    //------------------------------- URL变量 start -------------------------------
    private static final String baseUrl = decrypt(0, 29, 3273);

    /**
     * Each endpoint is baseUrl plus a decoded path; postRequest later runs the result through
     * serverAddress, so only the path and query survive when the server property is set.
     */
    private static final String payInfoUrl = baseUrl + decrypt(29, 42, 710);

    private static final String channelUrl = baseUrl + decrypt(42, 58, 2295);

    private static final String productUrl = baseUrl + decrypt(58, 74, 11667);

    private static final String uploadUrl = baseUrl + decrypt(74, 85, 1235);

    /**
     * The URL slices 0–29, 29–42, 42–58, 58–74, 74–85 and 85–99 sit end to end, so inserting
     * entries into the table shifts every later slice and all index pairs after it must move too.
     */
    private static final String orderUrl = baseUrl + decrypt(85, 99, 5526);
    //------------------------------- URL变量 end -------------------------------
    //------------------------------- Header Value变量 start -------------------------------
    private static final String headerValue = decrypt(99, 129, 1371);

    /**
     * buildHeaders sends this instead of headerValue when envValue matches a decoded string.
     */
    private static final String headerValueAlt = decrypt(129, 138, 2435);

    private static final String channelValue = decrypt(138, 145, 3241);

    /**
     * A one-character value (slice 145–146); it is sent as a header and appended to the query log
     * lines.
     */
    private static final String versionValue = decrypt(145, 146, 6256);

    /**
     * Package-visible, unlike the other values; postRequest and buildHeaders compare it with
     * decoded strings to choose body encoding and the first header value.
     */
    static final String envValue = decrypt(146, 150, 2367);

    private static final String sdkValue = decrypt(150, 166, 4136);
    //------------------------------- Header Value变量 end -------------------------------


    /**
     * 构建基础参数对象
     * 每次调用都会创建新的对象实例
     *
     * @return 基础参数对象
     */
    public static JSONObject buildBaseParams(Context context) {
        // A fresh object on each call, so callers can add their own fields without affecting other
        // requests.
        JSONObject result = new JSONObject();
        try {
            // putOpt skips a null value, so a field whose getter returns null is left out of the
            // body rather than sent as null.
            result.putOpt(decrypt(166, 171, 327), EPTool.getAppId(context));
            result.putOpt(decrypt(171, 176, 6360), EPTool.getSdkId(context));
            result.putOpt(decrypt(176, 187, 3835), context.getPackageName());
            result.putOpt(decrypt(187, 196, 4379), EPTool.getChannelId(context));
            result.putOpt(decrypt(196, 205, 1764), EPTool.getAndroidID(context));
            result.putOpt(decrypt(205, 216, 8996), EPTool.getVersionName(context));
            result.putOpt(decrypt(216, 227, 8992), EPTool.getVersionCode(context));
        } catch (Exception e) {
            // Any exception while filling stops the remaining puts; the partly filled object is
            // still returned and the request goes ahead with it.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传列表
     *
     * @param context  Android Context
     * @param products 字符串列表
     * @param callback 请求回调
     */
    public static void uploadList(Context context, ArrayList<String> products, JsonCallback callback) {
        try {
            JSONObject baseParams = buildBaseParams(context);
            String productListField = decrypt(296, 299, 5380);
            // The string list becomes a JSON array under a decoded key beside the base fields.
            baseParams.putOpt(productListField, new JSONArray(products));
            String params = baseParams.toString();
            // The anonymous callback declares its own encodedChars and decrypt, which shadow the
            // outer ones, so every decrypt call inside it reads the inner table with its own keys.
            postRequest(uploadUrl, params, new NetTool.PostCallback() {
                private final short[] encodedChars = {11426, 11429, 11440, 11429, 11428, 11426, 10746, 10742, 10749,
                        10748, 15242, 15252, 15232, 10878, 13660, 13657, 13644, 13657, 24851, 19074, 22044, 24750,
                        19428, 32676, 13788, 1469, 1457, 1466, 1467, 1507, 16058, 16054, 16123, 16101, 16113, 16043,
                        -22211, 18254, 17427, 28546, 29468, 17838, 31215, -20997, 4316, 9806, 9794, 9801, 9800,
                        9744, 13558, 13562, 13495, 13481, 13501, 13543, -32145, 21006, 25877, 20100, 21018, 25768,
                        22761, -29443};

                @Override
                public void callback(String result) {
                    // A null or empty reply skips parsing and goes straight to the last failure
                    // branch.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject data = null;
                        try {
                            data = new JSONObject(result);
                            // If the reply lacks this object, response is null and the next line
                            // throws; the catch below reports that as an exception failure.
                            JSONObject response = data.optJSONObject(decrypt(0, 6, 11473));
                            String code = response.optString(decrypt(6, 10, 10649), "");
                            String message = response.optString(decrypt(10, 13, 15335), "");
                            // Success needs the code to equal one decoded character exactly; any
                            // other code, including an empty one, falls to the else branch with
                            // the code and message in the failure text.
                            if (!TextUtils.isEmpty(code) && code.equals(decrypt(13, 14, 10830))) {
                                JSONObject list = data.optJSONObject(decrypt(14, 18, 13624));
                                // A missing or empty data object counts as failure even when the
                                // code is the success code.
                                if (list != null && list.length() > 0) {
                                    if (callback != null) {
                                        callback.onSuccess(list);
                                    }
                                } else {
                                    if (callback != null) {
                                        // The text is a decoded prefix, the code, a decoded
                                        // separator and the server message; with code "0" and
                                        // message "ok" it reads prefix + "0" + separator + "ok".
                                        callback.onFailure(decrypt(18, 30, 1502) + code + decrypt(30, 36, 16022) + message);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(decrypt(45, 50, 9773) + code + decrypt(50, 56, 13530) + message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                // getMessage may be null, in which case string concatenation
                                // appends the text "null".
                                callback.onFailure(decrypt(36, 45, 8414) + e.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(decrypt(56, 64, 472));
                        }
                    }
                }

                // Each output char is the table entry XORed with key, with the result cut to 16
                // bits by the cast; this copy reads only this callback's table.
                private String decrypt(int start, int end, int key) {
                    char[] out = new char[end - start];
                    for (int i = 0; i < out.length; i++) out[i] = (char) (encodedChars[start + i] ^ key);
                    return new String(out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // This catch is outside the anonymous class, so decrypt here is the outer method
                // reading the shared table, slice 299–308.
                callback.onFailure(decrypt(299, 308, 1395) + e.getMessage());
            }
        }
    }

    /**
     * 查询支付信息
     *
     * @param context   Android Context
     * @param orderId   第一个查询参数
     * @param channelId 第二个查询参数
     * @param callback  支付信息回调
     */
    public static void queryPayInfo(Context context, String orderId, String channelId, DetailedPayCallback callback) {
        // Logs a decoded label followed by versionValue.
        LogTool.i(decrypt(264, 271, 7172) + versionValue);
        try {
            JSONObject baseParams = buildBaseParams(context);
            // Both arguments go in under decoded keys; a null argument is left out by putOpt.
            baseParams.putOpt(decrypt(271, 278, 9578), orderId);
            baseParams.putOpt(decrypt(278, 287, 724), channelId);
            String params = baseParams.toString();
            // Same reply shape as uploadList, but this callback has its own table and keys, so
            // index pairs cannot be copied between callbacks.
            postRequest(payInfoUrl, params, new NetTool.PostCallback() {
                private final short[] encodedChars = {13958, 13953, 13972, 13953, 13952, 13958, 14243, 14255, 14244,
                        14245, 9694, 9664, 9684, 15268, 11803, 11806, 11787, 11806, 30814, 31193, 25337, 19831, 25378,
                        22370, 7450, 11643, 11639, 11644, 11645, 11557, 16376, 16372, 16313, 16295, 16307, 16361,
                        -24239, 20258, 32244, 31859, 26451, 18653, 29059, -23145, 6320, -21173, 19198, 29690, 29309,
                        26973, 18131, 32653, -21607, 5822, 9951, 9939, 9944, 9945, 9857, 15806, 15794, 15871, 15841,
                        15861, 15791, -17622, 27467, 28123, 27740, 30588, 22770, 25004, -19016, 2207};

                @Override
                public void callback(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject data = null;
                        try {
                            data = new JSONObject(result);
                            JSONObject response = data.optJSONObject(decrypt(0, 6, 14069));
                            String code = response.optString(decrypt(6, 10, 14272), "");
                            String message = response.optString(decrypt(10, 13, 9651), "");
                            if (!TextUtils.isEmpty(code) && code.equals(decrypt(13, 14, 15252))) {
                                JSONObject payInfo = data.optJSONObject(decrypt(14, 18, 11903));
                                // Unlike uploadList, an empty data object is accepted as long as
                                // it is present; it is handed whole to DetailedPayInfo.
                                if (payInfo != null) {
                                    DetailedPayInfo info = new DetailedPayInfo(payInfo);
                                    if (callback != null) {
                                        callback.onSuccess(info);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(decrypt(18, 30, 11544) + code + decrypt(30, 36, 16340) + message);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    // Code mismatch reports the code and message; the prefix slice
                                    // here is 45–59 of this callback's table.
                                    callback.onFailure(decrypt(45, 59, 9916) + code + decrypt(59, 65, 15762) + message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailure(decrypt(36, 45, 10418) + e.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(decrypt(65, 74, 14493));
                        }
                    }
                }

                private String decrypt(int start, int end, int key) {
                    char[] out = new char[end - start];
                    for (int i = 0; i < out.length; i++) out[i] = (char) (encodedChars[start + i] ^ key);
                    return new String(out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(decrypt(287, 296, 3047) + e.getMessage());
            }
        }
    }

    /**
     * 查询商品列表
     *
     * @param context  Android Context
     * @param callback 商品列表查询回调
     */
    public static void queryProducts(Context context, ProductListListener callback) {
        // Logs a decoded label followed by versionValue before the request is built.
        LogTool.i(decrypt(227, 234, 3557) + versionValue);
        try {
            JSONObject baseParams = buildBaseParams(context);
            // Only the base parameters are sent.
            String params = baseParams.toString();
            postRequest(productUrl, params, new NetTool.PostCallback() {
                private final short[] encodedChars = {10801, 10806, 10787, 10806, 10807, 10801, 15708, 15696, 15707,
                        15706, 12219, 12197, 12209, 15954, 11946, 11951, 11962, 11951, 22309, 22178, 19842, 25100,
                        20596, -30197, 19545, 30745, 12897, 512, 524, 519, 518, 606, 14597, 14601, 14660, 14682, 14670,
                        14612, -21792, 17555, 30277, 30658, 27874, 17260, 28948, -21653, 31282, -20954, 4865, -29891,
                        27784, 21900, 21515, 20267, 24741, 21213, -30558, 23035, -29201, 12488, 169, 165, 174, 175,
                        247, 10641, 10653, 10704, 10702, 10714, 10624, -16535, 28424, 27032, 26655, 29503, 23729,
                        28361, -19274, 26095, -19973, 3292};

                @Override
                public void callback(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject data = new JSONObject(result);
                            JSONObject response = data.optJSONObject(decrypt(0, 6, 10818));
                            String code = response.optString(decrypt(6, 10, 15679), "");
                            String message = response.optString(decrypt(10, 13, 12246), "");
                            if (!TextUtils.isEmpty(code) && code.equals(decrypt(13, 14, 15970))) {
                                // Here the data is an array read with optJSONArray; a missing key
                                // or a non-array value yields null and a failure.
                                JSONArray productList = data.optJSONArray(decrypt(14, 18, 11982));
                                if (productList != null && productList.length() > 0) {
                                    List<EPProductInfo> products = new ArrayList<>();
                                    for (int i = 0; i < productList.length(); i++) {
                                        // The cast throws ClassCastException if any element is not
                                        // an object; the catch then reports the whole call as
                                        // failed and no partial list is delivered.
                                        JSONObject productJson = (JSONObject) productList.get(i);
                                        // Products keep the order of the reply array.
                                        products.add(new EPProductInfo(productJson));
                                    }
                                    if (callback != null) {
                                        callback.onSuccess(products);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(decrypt(18, 32, 611) + code + decrypt(32, 38, 14633) + message);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(decrypt(49, 65, 202) + code + decrypt(65, 71, 10685) + message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailure(decrypt(38, 49, 8963) + e.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(decrypt(71, 82, 15582));
                        }
                    }
                }

                private String decrypt(int start, int end, int key) {
                    char[] out = new char[end - start];
                    for (int i = 0; i < out.length; i++) out[i] = (char) (encodedChars[start + i] ^ key);
                    return new String(out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // The outer decrypt again, since this catch is outside the anonymous class.
                callback.onFailure(decrypt(234, 245, 986) + e.getMessage());
            }
        }
    }

    /**
     * 发起POST请求
     *
     * @param params         请求参数
     * @param customCallback 请求回调
     */
    public static void postRequest(String url, String params, NetTool.PostCallback customCallback) {
        // Host rewriting happens before logging, so the logged URL is the one actually requested.
        url = serverAddress(url);
        // URL and body are logged before any encoding, so the log shows the body as built, not as
        // sent.
        LogTool.d(decrypt(450, 454, 4662) + url);
        LogTool.d(decrypt(454, 466, 3721) + params);

        // 按环境值决定是否对请求体编码
        if (envValue.equals(decrypt(466, 470, 8464)) && !TextUtils.isEmpty(params)) {
            // An empty body skips encoding and is sent as is.
            params = Rc4Codec.encryptWithDefaultKey(params);
        }

        // Headers are rebuilt for each request from the static values.
        NetTool.post(url, params, buildHeaders(),
                new NetTool.PostCallback() {
                    private final short[] encodedChars = {16155, 16157, 16154, 16138, 8769, 8790, 8768, 8771, 8796,
                            8797, 8768, 8790, 8718};

                    @Override
                    public void callback(String result) {
                        // The reply is passed to decryptWithDefaultKey whenever envValue matches,
                        // with no empty check, unlike the body encoding above.
                        if (envValue.equals(decrypt(0, 4, 16239))) {
                            result = Rc4Codec.decryptWithDefaultKey(result);
                        }
                        // The logged reply is the same string that is passed to the caller's
                        // callback.
                        LogTool.d(decrypt(4, 13, 8755) + result);
                        if (customCallback != null) {
                            // A null customCallback means the reply is only logged.
                            customCallback.callback(result);
                        }
                    }

                    private String decrypt(int start, int end, int key) {
                        char[] out = new char[end - start];
                        for (int i = 0; i < out.length; i++) out[i] = (char) (encodedChars[start + i] ^ key);
                        return new String(out);
                    }
                });
    }

    /**
     * 查询渠道列表
     *
     * @param context  Android Context
     * @param country  查询参数
     * @param callback 回调
     */
    public static void queryChannels(Context context, String country, LoadCallback callback) {
        try {
            JSONObject baseParams = buildBaseParams(context);
            // The country argument is added under a decoded key; null is left out by putOpt.
            baseParams.putOpt(decrypt(245, 257, 1504), country);
            String params = baseParams.toString();

            postRequest(channelUrl, params, new NetTool.PostCallback() {
                private final short[] encodedChars = {9578, 9581, 9592, 9581, 9580, 9578, 14928, 14940, 14935, 14934,
                        1555, 1549, 1561, 9162, 14792, 14797, 14808, 14797, 24378, 21615, 29713, -20882, 26684, 23676,
                        5636, 9829, 9833, 9826, 9827, 9787, 31, 19, 94, 64, 84, 14, -24443, 20214, 30775, 18948, 20839,
                        26247, 18697, 28759, -23485, 6500, 8798, 8786, 8793, 8792, 8704, 9947, 9943, 9882, 9860, 9872,
                        9930, -24087, 29064, 29455, 16700, 23135, 28095, 16945, 31599, -20613};

                @Override
                public void callback(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject data = null;
                        try {
                            data = new JSONObject(result);
                            JSONObject response = data.optJSONObject(decrypt(0, 6, 9497));
                            String code = response.optString(decrypt(6, 10, 14899), "");
                            String message = response.optString(decrypt(10, 13, 1662), "");
                            if (!TextUtils.isEmpty(code) && code.equals(decrypt(13, 14, 9210))) {
                                // Entries are read with optString; empty entries are dropped, so
                                // an array like ["a", "", "b"] yields [a, b].
                                JSONArray typesArray = data.optJSONArray(decrypt(14, 18, 14764));
                                ArrayList<String> channels = new ArrayList<>();
                                if (typesArray != null) {
                                    for (int i = 0; i < typesArray.length(); i++) {
                                        String channelStr = typesArray.optString(i);
                                        if (!TextUtils.isEmpty(channelStr)) {
                                            channels.add(channelStr);
                                        }
                                    }
                                }
                                // A missing array, or one holding only empty strings, counts as
                                // failure even with the success code.
                                if (channels.size() > 0) {
                                    if (callback != null) {
                                        callback.onSuccess(channels);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(decrypt(18, 30, 9734) + code + decrypt(30, 36, 51) + message);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(decrypt(46, 51, 8765) + code + decrypt(51, 57, 9975) + message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailure(decrypt(36, 46, 10598) + e.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(decrypt(57, 66, 8798));
                        }
                    }
                }

                private String decrypt(int start, int end, int key) {
                    char[] out = new char[end - start];
                    for (int i = 0; i < out.length; i++) out[i] = (char) (encodedChars[start + i] ^ key);
                    return new String(out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Outer decrypt, slice 257–264 of the shared table.
                callback.onFailure(decrypt(257, 264, 9744) + e.getMessage());
            }
        }
    }

    /**
     * 提交订单
     *
     * @param context  Android Context
     * @param params   请求参数
     * @param callback 回调
     */
    public static void submitOrder(Context context, JSONObject params, PayCallback callback) {
        try {
            // A null or empty params object fails at once with a decoded message and no request is
            // made.
            if (params == null || params.length() == 0) {
                if (callback != null) {
                    callback.onFailure(decrypt(308, 318, 5678));
                }
                return;
            }
            // The body is nested: the base parameters sit under one key of rootParams, with
            // sibling keys for the order details.
            JSONObject rootParams = new JSONObject();
            JSONObject baseParams = buildBaseParams(context);
            // optString returns an empty string for a missing key, so the branch tests below treat
            // absent and empty alike.
            String paymentMethod = params.optString(decrypt(318, 322, 6054));
            String orderInfo = params.optString(decrypt(322, 326, 1828));
            String outTradeNo = params.optString(decrypt(326, 332, 9864));
            // paymentMethod goes into the base object even when empty, since putOpt skips only
            // null.
            baseParams.putOpt(decrypt(332, 336, 8005), paymentMethod);
            rootParams.putOpt(decrypt(336, 343, 1002), baseParams);

            // Exactly one branch runs, by priority: a non-empty orderInfo wins, then a non-empty
            // paymentMethod, else outTradeNo is sent even if empty. For example orderInfo "" and
            // paymentMethod "p" take the middle branch and send "p" under its value key, each
            // branch pairing a decoded type key and constant with the value.
            if (!TextUtils.isEmpty(orderInfo)) {
                rootParams.putOpt(decrypt(343, 353, 9833), decrypt(353, 357, 386));
                rootParams.putOpt(decrypt(357, 363, 8391), orderInfo);
            } else if (!TextUtils.isEmpty(paymentMethod)) {
                rootParams.putOpt(decrypt(400, 410, 2678), decrypt(410, 414, 8741));
                rootParams.putOpt(decrypt(414, 420, 583), paymentMethod);
            } else {
                rootParams.putOpt(decrypt(429, 439, 563), decrypt(439, 444, 1198));
                rootParams.putOpt(decrypt(444, 450, 5365), outTradeNo);
            }
            // opt returns null for a missing key and putOpt then skips it, so these two fields are
            // copied only when present in params.
            rootParams.putOpt(decrypt(363, 369, 6415), params.opt(decrypt(369, 375, 9590)));
            rootParams.putOpt(decrypt(375, 381, 7622), params.opt(decrypt(381, 387, 4801)));
            // Extra entries are merged last and putOpt replaces existing keys, so an extra key
            // equal to one set above overrides that value.
            JSONObject extraInfoJson = params.optJSONObject(decrypt(387, 400, 8224));
            if (extraInfoJson != null && extraInfoJson.length() > 0) {
                // 将附加字段逐个合并到请求参数中
                Iterator<String> keys = extraInfoJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    rootParams.putOpt(key, extraInfoJson.opt(key));
                }
            }
            // The whole nested object is serialized once; postRequest may then encode it.
            String postParams = rootParams.toString();
            postRequest(orderUrl, postParams, new NetTool.PostCallback() {
                private final short[] encodedChars = {13870, 13865, 13884, 13865, 13864, 13870, 15525, 15529, 15522,
                        15523, 10776, 10758, 10770, 1069, 816, 828, 823, 822, 878, 9673, 9669, 9608, 9622, 9602, 9688,
                        -19261, 23216, 23021, 29308, 28386, 22608, 25617, -20475, 3362, -21454, 31827, 19272, 24793,
                        31815, 19189, 30388, -23904};

                @Override
                public void callback(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // If this object is missing, head is null and the next line throws
                            // into the catch below.
                            JSONObject head = json.optJSONObject(decrypt(0, 6, 13917));
                            String code = head.optString(decrypt(6, 10, 15558), "");
                            String message = head.optString(decrypt(10, 13, 10869), "");
                            // Only the code is checked here; success needs no data object and
                            // onSuccess carries no arguments.
                            if (!TextUtils.isEmpty(code) && code.equals(decrypt(13, 14, 1053))) {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(decrypt(14, 19, 851) + code + decrypt(19, 25, 9701) + message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailure(decrypt(25, 34, 15648) + e.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(decrypt(34, 42, 12165));
                        }
                    }
                }

                private String decrypt(int start, int end, int key) {
                    char[] out = new char[end - start];
                    for (int i = 0; i < out.length; i++) out[i] = (char) (encodedChars[start + i] ^ key);
                    return new String(out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Outer decrypt, slice 420–429, because this catch lies outside the anonymous
                // callback.
                callback.onFailure(decrypt(420, 429, 5854) + e.getMessage());
            }
        }
    }

    /**
     * Returns five headers in a fixed order; only the first header's value depends on envValue.
     */
    public static ArrayList<NetTool.Header> buildHeaders() {
        ArrayList<NetTool.Header> headers = new ArrayList<>();
        String headerKey = decrypt(470, 482, 7305);
        // The header key is decoded once per call; the value switches to headerValueAlt when
        // envValue matches a decoded string.
        String finalHeaderValue = envValue.equals(decrypt(482, 486, 9173)) ? headerValueAlt : headerValue;
        headers.add(new NetTool.Header(headerKey, finalHeaderValue));
        headers.add(new NetTool.Header(decrypt(486, 494, 2209), channelValue));
        headers.add(new NetTool.Header(decrypt(494, 500, 4381), versionValue));
        headers.add(new NetTool.Header(decrypt(500, 502, 2636), envValue));
        headers.add(new NetTool.Header(decrypt(502, 508, 5407), sdkValue));
        return headers;
    }

    /**
     * The pay server's address is fixed in the code. When the system property SERVER_PROPERTY is
     * set (e.g. http://127.0.0.1:8080), it replaces the scheme, host and port; the path is kept.
     */
    static String serverAddress(String url) {
        // Read on each call, so setting or clearing the property affects later requests without
        // reloading the class.
        String server = System.getProperty(SERVER_PROPERTY);
        try {
            return server == null ? url : new URL(new URL(server), new URL(url).getFile()).toString();
        } catch (MalformedURLException e) {
            // A malformed property value or url leaves the address unchanged.
            return url;
        }
    }

    /**
     * A compile-time constant, so its place after serverAddress does not affect class
     * initialization.
     */
    static final String SERVER_PROPERTY = "com.ec.ke.shen.pay.server";

    /**
     * Builds end - start characters; decrypt(145, 146, k) yields one. Negative table entries
     * sign-extend before the XOR and the char cast keeps the low 16 bits. An end below start
     * throws NegativeArraySizeException, and an end past the table throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decrypt(int start, int end, int key) {
        char[] out = new char[end - start];
        for (int i = 0; i < out.length; i++) out[i] = (char) (encodedChars[start + i] ^ key);
        return new String(out);
    }

}
