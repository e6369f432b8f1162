/*
 * Keeps one process-wide registry of ad platform entries, built from encoded payloads, and
 * forwards Android application and activity lifecycle events to them. initEntries creates each
 * entry through AdFactory, parses its JSON extras and calls attachBaseContext with a listener for
 * that entry. It then records the entry in attachedEntries and adds the entry's permissions to one
 * shared set. The listener later files the entry into successEntries or failedEntries by SDK name.
 * Application and activity creation go to every attached entry, while all later callbacks and game
 * info go only to entries that reported success, so nothing is delivered until initEntries has run
 * and an init has succeeded.
 */
package com.ec.union.ad.sdk.pri.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ec.ke.shen.AdFactory;
import com.ec.ke.shen.ConfigPair;
import com.ec.ke.shen.EncodedPayload;
import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.platform.ECAdError;
import com.ec.union.ad.sdk.platform.IECEntry;
import com.ec.union.ad.sdk.platform.InitListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * All members are static and the collections are plain HashMap and HashSet instances with no
 * synchronization, so one shared registry serves the whole process.
 */
public class ECAdEntryMgr {

    /**
     * Keyed by the payload's getPart1() value, which is also the key passed to AdFactory, not by
     * SDK name; only the first entry stored for a key is kept.
     */
    private static Map<String, IECEntry> attachedEntries = new HashMap<>();
    /**
     * Filled only by ECAdInitListener.onSuccess and keyed by getSdkNm(); if two entries report the
     * same name, the first one stays.
     */
    private static Map<String, IECEntry> successEntries = new HashMap<>();
    /**
     * Filled only by ECAdInitListener.onFail. An entry can sit here and in successEntries at once,
     * because the listener tracks success and failure with separate flags.
     */
    private static Map<String, IECEntry> failedEntries = new HashMap<>();
    /**
     * Union of the permissions of all attached entries; the set drops duplicates across entries.
     */
    private static Set<String> permissions = new HashSet<>();
    /**
     * Table of character codes holding every log text this class uses. Each text is a [start, end)
     * slice XORed with a single key in decodeString, so the slice bounds and keys at the call
     * sites must match this table exactly.
     */
    private static short[] encodedChars = {9405, 9366, 9356, 9373, 9354, 9432, 9367, 9366, 9401, 9371, 9356, 9361, 9358, 9361, 9356, 9345, 9403, 9354, 9373, 9369, 9356, 9373, 9430, 9430, 9430, 4356, 4399, 4405, 4388, 4403, 4449, 4398, 4399, 4352, 4386, 4405, 4392, 4407, 4392, 4405, 4408, 4371, 4388, 4402, 4404, 4397, 4405, 4463, 4463, 4463, 2015, 2014, 2033, 2003, 1988, 2009, 1990, 2009, 1988, 1993, 2018, 2005, 1987, 1989, 2012, 1988, 7048, 7075, 7097, 7080, 7103, 7149, 7074, 7075, 7071, 7080, 7100, 7096, 7080, 7102, 7097, 7069, 7080, 7103, 7072, 7076, 7102, 7102, 7076, 7074, 7075, 7102, 7071, 7080, 7102, 7096, 7073, 7097, 7139, 7139, 7139, 9051, 9050, 9062, 9041, 9029, 9025, 9041, 9031, 9024, 9060, 9041, 9030, 9049, 9053, 9031, 9031, 9053, 9051, 9050, 9031, 9062, 9041, 9031, 9025, 9048, 9024, 9333, 9310, 9284, 9301, 9282, 9232, 9311, 9310, 9342, 9301, 9287, 9337, 9310, 9284, 9301, 9310, 9284, 9246, 9246, 9246, 528, 529, 561, 538, 520, 566, 529, 523, 538, 529, 523, 5545, 5506, 5528, 5513, 5534, 5580, 5507, 5506, 5551, 5507, 5506, 5514, 5509, 5515, 5529, 5534, 5517, 5528, 5509, 5507, 5506, 5551, 5508, 5517, 5506, 5515, 5513, 5512, 5570, 5570, 5570, 3485, 3484, 3505, 3485, 3484, 3476, 3483, 3477, 3463, 3456, 3475, 3462, 3483, 3485, 3484, 3505, 3482, 3475, 3484, 3477, 3479, 3478, 8256, 8299, 8305, 8288, 8311, 8229, 8298, 8299, 8260, 8309, 8309, 8297, 8300, 8294, 8292, 8305, 8300, 8298, 8299, 8265, 8298, 8306, 8264, 8288, 8296, 8298, 8311, 8316, 8235, 8235, 8235, 2984, 2985, 2950, 2999, 2999, 2987, 2990, 2980, 2982, 2995, 2990, 2984, 2985, 2955, 2984, 2992, 2954, 2978, 2986, 2984, 2997, 3006, 5152, 5131, 5137, 5120, 5143, 5189, 5130, 5131, 5156, 5141, 5141, 5129, 5132, 5126, 5124, 5137, 5132, 5130, 5131, 5158, 5130, 5131, 5123, 5132, 5122, 5136, 5143, 5124, 5137, 5132, 5130, 5131, 5158, 5133, 5124, 5131, 5122, 5120, 5121, 5195, 5195, 5195, 7011, 7010, 6989, 7036, 7036, 7008, 7013, 7023, 7021, 7032, 7013, 7011, 7010, 6991, 7011, 7010, 7018, 7013, 7019, 7033, 7038, 7021, 7032, 7013, 7011, 7010, 6991, 7012, 7021, 7010, 7019, 7017, 7016, 4796, 4759, 4749, 4764, 4747, 4825, 4760, 4749, 4749, 4760, 4762, 4753, 4795, 4760, 4746, 4764, 4794, 4758, 4759, 4749, 4764, 4737, 4749, 4823, 4823, 4823, 4928, 4955, 4964, 4914, 6094, 6089, 6098, 6044, 6109, 6088, 6088, 6109, 6111, 6100, 6142, 6109, 6095, 6105, 6143, 6099, 6098, 6088, 6105, 6084, 6088, 6044, 6106, 6109, 6101, 6096, 6022, 9093, 9134, 9140, 9125, 9138, 9184, 9139, 9125, 9140, 9095, 9121, 9133, 9125, 9097, 9134, 9126, 9135, 9198, 9198, 9198, 9130, 9139, 9135, 9134, 9213, 6340, 6354, 6339, 6384, 6358, 6362, 6354, 6398, 6361, 6353, 6360, 7220, 7199, 7173, 7188, 7171, 7249, 7170, 7188, 7173, 7222, 7184, 7196, 7188, 7224, 7199, 7191, 7198, 7263, 7263, 7263, 7195, 7170, 7198, 7199, 7249, 7192, 7170, 7249, 7199, 7172, 7197, 7197, 1316, 1295, 1301, 1284, 1299, 1345, 1294, 1295, 1317, 1284, 1298, 1301, 1299, 1294, 1304, 1359, 1359, 1359, 2410, 2369, 2395, 2378, 2397, 2319, 2368, 2369, 2414, 2399, 2399, 2371, 2374, 2380, 2382, 2395, 2374, 2368, 2369, 2427, 2378, 2397, 2370, 2374, 2369, 2382, 2395, 2378, 2305, 2305, 2305, 1264, 1265, 1246, 1263, 1263, 1267, 1270, 1276, 1278, 1259, 1270, 1264, 1265, 1227, 1274, 1261, 1266, 1270, 1265, 1278, 1259, 1274, 7508, 7551, 7525, 7540, 7523, 7473, 7550, 7551, 7489, 7536, 7524, 7522, 7540, 7487, 7487, 7487, 2712, 2739, 2729, 2744, 2735, 2813, 2738, 2739, 2703, 2744, 2734, 2729, 2748, 2735, 2729, 2803, 2803, 2803, 7352, 7315, 7305, 7320, 7311, 7389, 7314, 7315, 7343, 7320, 7310, 7304, 7312, 7320, 7379, 7379, 7379, 1429, 1470, 1444, 1461, 1442, 1520, 1471, 1470, 1411, 1444, 1457, 1442, 1444, 1534, 1534, 1534, 6265, 6226, 6216, 6233, 6222, 6172, 6227, 6226, 6269, 6220, 6220, 6224, 6229, 6239, 6237, 6216, 6229, 6227, 6226, 6271, 6222, 6233, 6237, 6216, 6233, 6162, 6162, 6162, 5218, 5193, 5203, 5186, 5205, 5127, 5192, 5193, 5236, 5203, 5192, 5207, 5129, 5129, 5129};

    /**
     * One listener is created per attached entry, and each of its callbacks takes effect only on
     * its first call.
     */
    private static class ECAdInitListener implements InitListener {
        /**
         * Separate table used only by the listener's own decodeString, with its own slice bounds
         * and keys.
         */
        private static short[] encodedChars = {17473, 17484, 17534, 17472, 17480, 17496, 17496, 17456, 29642, 28751, 28748, 28748, 28767, 28763, 28794, 28760, 28754, 28751, 28748, 28752, 28760, 28761, 28764, 28785, 28795, 17266, 17279, 17229, 17267, 17275, 17259, 17259, 17155, 24213, 20885, 20886, 20886, 20869, 20865, 20896, 20866, 20872, 20885, 20885, 20894, 20886, 20869, 20896, 20894, 20870, 20865, 20911, 20893, 20866, 20885, 20866, 20886, 20986};
        private boolean succeeded;
        private boolean failed;
        private IECEntry entry;

        @Override
        public void onSuccess() {
            // Repeated onSuccess calls after the first neither log nor touch the map.
            if (!this.succeeded) {
                this.succeeded = true;
                // The message joins decoded fragments with the entry's name and version; two of
                // the three fragments are also passed through Ut.deCode, and the one-character
                // middle slice is not.
                Ut.logI(Ut.deCode(decodeString(25, 33, 17214)) + this.entry.getSdkNm() + decodeString(33, 34, 24245) + this.entry.getSdkVer() + Ut.deCode(decodeString(34, 58, 20935)));
                // A second entry with the same SDK name does not replace the first one that
                // succeeded.
                if (!ECAdEntryMgr.successEntries.containsKey(this.entry.getSdkNm())) {
                    ECAdEntryMgr.successEntries.put(this.entry.getSdkNm(), this.entry);
                }
            }
        }

        @Override
        public void onFail(ECAdError error) {
            // Only the first onFail call logs and records; later calls return at once.
            if (!this.failed) {
                this.failed = true;
                // error.getErrorMsg() is called without a null check, so a null error throws here
                // after the failed flag has already been set.
                Ut.logI(Ut.deCode(decodeString(0, 8, 17421)) + this.entry.getSdkNm() + decodeString(8, 9, 29674) + this.entry.getSdkVer() + Ut.deCode(decodeString(9, 25, 28701)) + error.getErrorMsg());
                // As on success, the first failing entry stored under a given SDK name is kept.
                if (!ECAdEntryMgr.failedEntries.containsKey(this.entry.getSdkNm())) {
                    ECAdEntryMgr.failedEntries.put(this.entry.getSdkNm(), this.entry);
                }
            }
        }

        /**
         * The entry is bound once and used by both callbacks to log and to pick its map key.
         */
        public ECAdInitListener(IECEntry entry) {
            this.entry = entry;
        }

        // XOR-decodes a slice of this listener's own table
        private static String decodeString(int start, int end, int xor) {
            // The result has end - start characters, so start must not exceed end, and end must
            // not exceed this table's length, or an exception is thrown. For example,
            // decodeString(33, 34, key) yields a single character.
            char[] array = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                // Each short is XORed with the key and cast to char, which keeps the low 16 bits
                // of the result.
                array[i] = (char) (encodedChars[start + i] ^ xor);
            }
            return new String(array);
        }
    }

    /**
     * Returns the live static map, not a copy, so callers that change it change the registry.
     */
    public static Map<String, IECEntry> getSuccessEntries() {
        return successEntries;
    }

    /**
     * Also returns the live map itself.
     */
    public static Map<String, IECEntry> getFailedEntries() {
        return failedEntries;
    }

    /**
     * Returns a fresh array on each call; its order follows HashSet iteration, which is not
     * defined.
     */
    public static String[] getPermissions() {
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Produces one ConfigPair per successful entry, with the SDK name as primary and the version
     * as secondary. It returns an empty list when no entry has succeeded.
     */
    public static List<ConfigPair> getSdkInfos() {
        List<ConfigPair> configPairs = new ArrayList<>();
        Map<String, IECEntry> successEntries = getSuccessEntries();
        if (successEntries != null) {
            Collection<IECEntry> entrys = successEntries.values();
            if (entrys != null) {
                for (IECEntry entry : entrys) {
                    if (entry != null) {
                        ConfigPair configPair = new ConfigPair();
                        configPair.setPrimary(entry.getSdkNm());
                        configPair.setSecondary(entry.getSdkVer());
                        configPairs.add(configPair);
                    }
                }
            }
        }
        return configPairs;
    }

    /**
     * A name that Ut.isStringEmpty rejects gives false without a map lookup; otherwise the result
     * is a plain key check on successEntries.
     */
    public static boolean hasSuccessEntry(String sdkNm) {
        if (!Ut.isStringEmpty(sdkNm)) {
            return successEntries.containsKey(sdkNm);
        }
        return false;
    }

    /**
     * Iterates attachedEntries rather than successEntries, so entries whose init has not reported
     * yet, or has failed, still get this event.
     */
    public static void dispatchApplicationCreate() {
        Ut.logI(decodeString(602, 630, 6204));
        Collection<IECEntry> entries = attachedEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        entry.onApplicationCreate();
                    }
                }
            }
        }
    }

    /**
     * Also goes to every attached entry, whatever the outcome of its init.
     */
    public static void dispatchActivityCreate(Activity activity) {
        Ut.logI(decodeString(0, 25, 9464));
        Collection<IECEntry> entries = attachedEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        entry.onActivityCreate(activity);
                    }
                }
            }
        }
    }

    /**
     * From here on, the dispatchers iterate successEntries only, so an entry that failed or has
     * not yet reported success misses these events.
     */
    public static void dispatchStart(Activity activity) {
        Ut.logI(decodeString(586, 602, 1488));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        entry.onStart(activity);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as dispatchStart: only successful entries receive onRestart.
     */
    public static void dispatchRestart(Activity activity) {
        Ut.logI(decodeString(551, 569, 2781));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        entry.onRestart(activity);
                    }
                }
            }
        }
    }

    /**
     * Same pattern: only successful entries receive onStop.
     */
    public static void dispatchStop(Activity activity) {
        Ut.logI(decodeString(630, 645, 5159));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        entry.onStop(activity);
                    }
                }
            }
        }
    }

    /**
     * Same pattern: only successful entries receive onResume.
     */
    public static void dispatchResume(Activity activity) {
        Ut.logI(decodeString(569, 586, 7421));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        entry.onResume(activity);
                    }
                }
            }
        }
    }

    /**
     * Same pattern: only successful entries receive onPause.
     */
    public static void dispatchPause(Activity activity) {
        Ut.logI(decodeString(535, 551, 7441));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        entry.onPause(activity);
                    }
                }
            }
        }
    }

    /**
     * Unlike the plain lifecycle dispatchers, this one first checks by reflection whether the
     * entry's class declares the callback.
     */
    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Ut.logI(decodeString(25, 50, 4417));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        // forwarded only when the entry's class declares the callback itself
                        try {
                            Class cls = entry.getClass();
                            // getDeclaredMethod looks only at the entry's own class, so a callback
                            // it inherits throws NoSuchMethodException and the call is skipped.
                            // The method never returns null, so the call proceeds whenever the
                            // lookup succeeds. The parameter types must match exactly, with
                            // Integer.TYPE standing for primitive int.
                            if (cls.getDeclaredMethod(decodeString(50, 66, 1968), new Class[]{Activity.class, Integer.TYPE, Integer.TYPE, Intent.class}) != null) {
                                entry.onActivityResult(activity, requestCode, resultCode, intent);
                            }
                        } catch (Exception e) {
                            // The catch also covers exceptions thrown by the entry's callback
                            // itself; each one is printed and the loop moves on to the next entry.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same declared-method check as dispatchActivityResult.
     */
    public static void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Ut.logI(decodeString(66, 101, 7117));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        try {
                            Class cls = entry.getClass();
                            // The signature checked is (Activity, int, String[], int[]); a class
                            // that declares the method with other parameter types is skipped.
                            if (cls.getDeclaredMethod(decodeString(101, 127, 9012), new Class[]{Activity.class, Integer.TYPE, String[].class, int[].class}) != null) {
                                entry.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same declared-method check, with the signature (Activity, Intent).
     */
    public static void dispatchNewIntent(Activity activity, Intent intent) {
        Ut.logI(decodeString(127, 147, 9264));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        try {
                            Class cls = entry.getClass();
                            if (cls.getDeclaredMethod(decodeString(147, 158, 639), new Class[]{Activity.class, Intent.class}) != null) {
                                entry.onNewIntent(activity, intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same declared-method check, with the signature (Activity, Configuration).
     */
    public static void dispatchConfigurationChanged(Activity activity, Configuration newConfig) {
        Ut.logI(decodeString(158, 189, 5612));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        try {
                            Class cls = entry.getClass();
                            if (cls.getDeclaredMethod(decodeString(189, 211, 3570), new Class[]{Activity.class, Configuration.class}) != null) {
                                entry.onConfigurationChanged(activity, newConfig);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same declared-method check, with the signature (Context); only successful entries
     * are considered.
     */
    public static void dispatchApplicationLowMemory(Context context) {
        Ut.logI(decodeString(211, 242, 8197));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        try {
                            Class cls = entry.getClass();
                            if (cls.getDeclaredMethod(decodeString(242, 264, 3015), new Class[]{Context.class}) != null) {
                                entry.onApplicationLowMemory(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same declared-method check, with the signature (Context, Configuration).
     */
    public static void dispatchApplicationConfigurationChanged(Context context, Configuration newConfig) {
        Ut.logI(decodeString(264, 306, 5221));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        try {
                            Class cls = entry.getClass();
                            if (cls.getDeclaredMethod(decodeString(306, 339, 6924), new Class[]{Context.class, Configuration.class}) != null) {
                                entry.onApplicationConfigurationChanged(context, newConfig);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls onDestroy directly, with no reflection check, like start, stop, pause and resume.
     */
    public static void dispatchDestroy(Activity activity) {
        Ut.logI(decodeString(464, 482, 1377));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        entry.onDestroy(activity);
                    }
                }
            }
        }
    }

    /**
     * Uses the same declared-method check, with the signature (Context).
     */
    public static void dispatchApplicationTerminate(Context context) {
        Ut.logI(decodeString(482, 513, 2351));
        Collection<IECEntry> entries = successEntries.values();
        if (entries != null) {
            Iterator<IECEntry> iterator = entries.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    IECEntry entry = iterator.next();
                    if (entry != null) {
                        try {
                            Class cls = entry.getClass();
                            if (cls.getDeclaredMethod(decodeString(513, 535, 1183), new Class[]{Context.class}) != null) {
                                entry.onApplicationTerminate(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * A null gameInfo only logs a decoded message and reaches no entry.
     */
    public static void dispatchGameInfo(JSONObject gameInfo) {
        if (gameInfo != null) {
            // The whole JSON text is written to the log before dispatch.
            Ut.logI(new StringBuilder().append(decodeString(396, 421, 9152)).append(gameInfo.toString()).toString());
            Collection<IECEntry> entries = successEntries.values();
            if (entries != null) {
                Iterator<IECEntry> iterator = entries.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        IECEntry entry = iterator.next();
                        if (entry != null) {
                            try {
                                Class cls = entry.getClass();
                                // setGameInfo is called only on entries whose own class declares
                                // it with a single JSONObject parameter.
                                if (cls.getDeclaredMethod(decodeString(421, 432, 6327), new Class[]{JSONObject.class}) != null) {
                                    entry.setGameInfo(gameInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            Ut.logI(decodeString(432, 464, 7281));
        }
    }

    /**
     * The list may be null or hold null payloads; both are skipped. The same Context goes to the
     * factory and to each entry's attachBaseContext.
     */
    public static void initEntries(Context context, List<EncodedPayload> array) {
        String decData;
        Ut.logI(decodeString(339, 365, 4857));
        IECEntry entry;
        if (array != null) {
            for (EncodedPayload elem : array) {
                if (elem != null) {
                    // The factory is keyed by getPart1(); a null result skips the payload with no
                    // log.
                    entry = AdFactory.createEntry(context, elem.getPart1());
                    if (entry != null) {
                        try {
                            // Failures in decodeData, in JSON parsing or in attachBaseContext are
                            // all caught below, so one bad payload does not stop the others.
                            decData = elem.decodeData();
                            // Each occurrence of a decoded marker is replaced before parsing; text
                            // that still is not a JSON object throws a JSONException, which is
                            // logged below.
                            JSONObject extrasObj = new JSONObject(decData.replace(Ut.deCode(decodeString(365, 369, 4879)), Ut.deCode("")));
                            if (entry != null) {
                                // attachBaseContext runs before the duplicate check. An entry
                                // whose key is already attached is still initialized, and its
                                // listener can still add it to successEntries by SDK name, even
                                // though it never enters attachedEntries.
                                entry.attachBaseContext(context, extrasObj, new ECAdInitListener(entry));
                                // Only the first entry for a key is stored, and only that entry
                                // contributes permissions.
                                if (!attachedEntries.containsKey(elem.getPart1())) {
                                    attachedEntries.put(elem.getPart1(), entry);
                                    // getSdkPermission() is called twice, once for the null check
                                    // and once for the copy; a null array adds nothing.
                                    if (entry.getSdkPermission() != null) {
                                        permissions.addAll(Arrays.asList(entry.getSdkPermission()));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Logs at debug level with the exception message appended, then moves
                            // on to the next payload.
                            Ut.logD(decodeString(369, 396, 6076) + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    // XOR-decodes a slice of the class table
    private static String decodeString(int start, int end, int xor) {
        // Same scheme as the listener's decoder but over the class table; the start and end bounds
        // must lie within this table.
        char[] array = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each table value XORed with the key gives one character of the decoded text.
            array[i] = (char) (encodedChars[start + i] ^ xor);
        }
        return new String(array);
    }
}
