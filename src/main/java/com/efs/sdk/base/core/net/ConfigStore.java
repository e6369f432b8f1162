/*
 * Builds and signs the query string for requests sent through DebugConfig.request. create fills
 * the identity fields from the global environment and the refresh manager's config data. The
 * caller then sets kind, typeName, typeCode, requestId, extraInfo and fileSize. buildQuery puts
 * every parameter into a key-sorted map and joins the pairs. It appends an MD5-style hex digest of
 * the pairs plus the secret, then URL-encodes the result.
 */
package com.efs.sdk.base.core.net;

import android.text.TextUtils;

import com.efs.sdk.base.core.config.refresh.ConfigRefreshManager;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.PackageUtil;
import com.efs.sdk.base.core.util.crypto.CipherUtil;
import com.efs.sdk.base.core.util.crypto.HashEncoder;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public final class ConfigStore {
    private static short[] encodedStrings = new short[] {5277,5250,5279,5250,5269,5250,5337,5313,5321,5314,5323,4997,5018,4993,5018,4998,6645,6628,6628,3361,3382,7090,7073,6293,6292,8621,8608,8617,8636,11,74,11,30,26,74,2677,2659,2679,9200,9189,9206,9185,7804,7776,2641,2654,2644,2626,2655,2649,2644,1839,1834,1849,1838,4799,4774,1253,1270,1249,4609,4633,4651,4615,4624,4639,4651,4610,4625,4614,6518,3002,1982,1956,1962,1955,2032,9821,9822,9803,9750,9819,9815,9814,9822,9809,9823};
    String appId;
    String appVersion;
    String channel;
    public String extraInfo;
    public byte kind;
    String platform;
    String secret;
    public String requestId;
    public String typeName;
    public int typeCode;
    /**
     * Not part of the query; DebugConfig.request sends it as a header.
     */
    public long fileSize = 0;
    String sdkId;
    String userId;

    // Builds the signed, sorted query string for a request.
    public final String buildQuery() {
        String str;
        // Time in seconds from the server-corrected clock. It is used both as a parameter and
        // inside the encrypted user token.
        String valueOf = String.valueOf(DebugConfig.getInstance().getCorrectedTime() / 1000);
        StringBuilder sb = new StringBuilder();
        // A TreeMap keeps the keys in String order, so the signature does not depend on insertion
        // order. A null value is appended as the text "null".
        Map treeMap = new TreeMap();
        treeMap.put(decodeString(16, 19, 6548), this.appId);
        // userId and the timestamp are concatenated, encrypted with the secret and hex-digested,
        // so the token changes every second.
        treeMap.put(decodeString(19, 21, 3410), HashEncoder.digestHex(CipherUtil.encryptString(this.userId + valueOf, this.secret)));
        if (!TextUtils.isEmpty(this.extraInfo)) {
            treeMap.put(decodeString(21, 23, 7121), this.extraInfo);
        }
        // kind 0, the default left by create, leaves out the type and request-id parameters.
        if (this.kind != (byte) 0) {
            treeMap.put(decodeString(23, 25, 6385), String.valueOf(this.typeCode));
            treeMap.put(decodeString(25, 29, 8665), this.typeName);
            str = this.requestId;
            if (TextUtils.isEmpty(str)) {
                DebugConfig.getInstance();
                long correctedTime = DebugConfig.getCorrectedTime();
                // Fallback id built from the corrected time and a Random seeded with that same
                // time. nextInt(10000) gives 0-9999, so two calls in the same millisecond produce
                // the same id.
                str = String.format(Locale.SIMPLIFIED_CHINESE, decodeString(29, 35, 46), new Object[]{Long.valueOf(correctedTime), Integer.valueOf(new Random(correctedTime).nextInt(10000))});
            }
            treeMap.put(decodeString(35, 38, 2566), str);
        }
        treeMap.put(decodeString(38, 42, 9107), this.sdkId);
        treeMap.put(decodeString(42, 44, 7699), decodeString(44, 51, 2608));
        treeMap.put(decodeString(51, 55, 1884), this.sdkId);
        treeMap.put(decodeString(55, 57, 4811), valueOf);
        treeMap.put(decodeString(57, 60, 1171), appVersion);
        treeMap.put(decodeString(60, 70, 4724), this.channel);
        StringBuilder sb2 = new StringBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
            // sb collects the pairs with nothing between them for signing, while sb2 adds a
            // separator after each pair for the visible query.
            str = ((String) entry.getKey()) + decodeString(70, 71, 6475) + ((String) entry.getValue());
            sb.append(str);
            sb2.append(str).append(decodeString(71, 72, 2972));
        }
        // The signature covers the unseparated pairs followed by the secret. It is appended after
        // sb2's trailing separator under its own key.
        String md5 = HashEncoder.digestHex(sb.append(this.secret).toString());
        str = sb2.append(decodeString(72, 77, 1997)).append(md5).toString();
        Log.d(decodeString(77, 87, 9784), str);
        return HashEncoder.urlEncode(str);
    }

    /**
     * kind remains 0 and fileSize 0 until the caller changes them.
     */
    public static ConfigStore create() {
        ConfigStore configStore = new ConfigStore();
        configStore.appId = ControllerCenter.getGlobalEnvStruct().getAppid();
        configStore.secret = ControllerCenter.getGlobalEnvStruct().getSecret();
        configStore.userId = ControllerCenter.getGlobalEnvStruct().getUid();
        configStore.platform = decodeString(0, 11, 5292);
        configStore.appVersion = PackageUtil.getAppVersionName(ControllerCenter.getGlobalEnvStruct().mAppContext);
        // sdkId is the config data's priority turned into text. buildQuery sends it under two
        // different keys.
        configStore.sdkId = String.valueOf(ConfigRefreshManager.getInstance().configData.priority);
        configStore.channel = decodeString(11, 16, 5044);
        return configStore;
    }

    // Decodes an XOR-obfuscated slice of encodedStrings.
    private static String decodeString(final int start, final int end, final int key) {
        final char[] retValue = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            retValue[i] = (char) (ConfigStore.encodedStrings[start + i] ^ key);
        }
        return new String(retValue);
    }
}
