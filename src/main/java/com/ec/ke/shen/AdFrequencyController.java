/*
 * Gatekeeps an ad request for one slot and records each successful show. start first clears the
 * daily counters when the stored day mark is not today. passesChecks then applies four tests in a
 * fixed order, and the first failure puts a code and message into result and hands it to the
 * listener instead of loading. When every test passes, a SplashAdLoader is started, and its
 * callback records the show time and bumps the per-slot and daily counts on a matching code before
 * forwarding the response. stop cancels that loader if one exists.
 */
package com.ec.ke.shen;

import android.content.Context;
import android.text.TextUtils;

import com.ec.union.ad.sdk.Ut;

import org.json.JSONObject;

public class AdFrequencyController {

    /**
     * The methods read this array in back-to-back slices from index 0 to 541, each with its own
     * key, so any insertion or removal shifts every later slice.
     */
    private static short[] encodedChars = {11058, 11043, 11060, 11062, 11061, 11033, 11060, 11064, 2365, 2348, 2363, 2348, 2360, 2313, 2313, 2361, 2362, 2326, 2363, 2359, 4357, 4388, 4471, 4356, 4359, 4388,
            4378, 4369, 2617, 2617, 2606, 2620, 2623, 2588, 2594, 2601, 5096, 5076, 5068, 5105, 5105, 5106, 5076, 5103, 5105, 5105, 5114, 5094, 5088, 5090, 5089, 5093, 5090, 5106, 5106, 5056, 5104,
            5106, 5114, 5097, 5090, 5090, 5106, 5103, 5105, 5106, 5114, 5094, 5089, 5060, 5011, 5090, 5104, 5011, 5079, 5103, 9147, 9150, 9113, 9147, 9145, 9138, 9151, 4974, 4971, 4940, 4974, 4972,
            4967, 4970, 8950, 8947, 8916, 8950, 8948, 8959, 8946, 7780, 7777, 7750, 7780, 7782, 7789, 7776, 5919, 5911, 5888, 5891, 5895, 5892, 5904, 5904, 5917, 5904, 5888, 5906, 5905, 5950, 5888,
            5906, 5910, 5949, 5908, 5913, 5904, 5891, 5997, 5992, 6010, 6015, 5976, 6010, 6008, 6003, 6014, 2088, 2088, 2111, 2108, 2083, 2107, 2107, 2057, 2081, 2107, 2077, 2083, 2094, 2088, 2092,
            2060, 1928, 1933, 1962, 1928, 1930, 1921, 1932, 1042, 1055, 1069, 1036, 1055, 1052, 1085, 1034, 1052, 1055, 1077, 1062, 1050, 1055, 1081, 1055, 1030, 1065, 1123, 1123, 2389, 2388, 2405,
            2391, 2373, 2431, 2417, 2378, 2371, 2391, 2375, 2398, 2371, 2417, 2391, 2380, 2379, 2391, 2414, 2400, 9356, 9389, 9359, 9349, 9347, 9371, 9371, 9385, 9345, 9371, 9405, 9347, 9358, 9352,
            9356, 9388, 4191, 4190, 4188, 3470, 3499, 3577, 3466, 3464, 3470, 3478, 3466, 3471, 3515, 3491, 3486, 3486, 3486, 3503, 3485, 3471, 3580, 3512, 3456, 3487, 3515, 3569, 3569, 4238, 4267,
            4345, 4234, 4232, 4238, 4246, 4234, 4239, 4283, 4259, 4254, 4254, 4254, 4271, 4253, 4239, 4348, 4280, 4224, 4255, 4283, 4337, 4337, 5985, 5984, 5987, 375, 378, 328, 361, 378, 377, 344,
            367, 377, 378, 343, 381, 382, 362, 332, 370, 378, 382, 366, 374, 381, 336, 366, 375, 376, 339, 381, 381, 377, 378, 354, 373, 383, 378, 378, 367, 378, 382, 335, 375, 360, 332, 262, 262,
            9764, 9769, 9755, 9786, 9769, 9770, 9739, 9788, 9770, 9769, 9732, 9774, 9773, 9785, 9759, 9761, 9769, 9773, 9789, 9765, 9774, 9731, 9789, 9764, 9771, 9728, 9774, 9774, 9770, 9769, 9777,
            9766, 9772, 9769, 9769, 9788, 9769, 9773, 9756, 9764, 9787, 9759, 9813, 9813, 6066, 6067, 6070, 6591, 6583, 6560, 6563, 6588, 6564, 6564, 6550, 6590, 6564, 6530, 6588, 6577, 6583, 6579,
            6579, 6577, 6583, 6575, 6579, 6583, 6580, 6572, 6587, 6577, 6580, 6580, 6561, 6580, 6576, 6529, 6585, 6566, 6530, 6600, 6600, 9041, 9049, 9038, 9037, 9042, 9034, 9034, 9080, 9040, 9034,
            9068, 9042, 9055, 9049, 9053, 9053, 9055, 9049, 9025, 9053, 9049, 9050, 9026, 9045, 9055, 9050, 9050, 9039, 9050, 9054, 9071, 9047, 9032, 9068, 8998, 8998, 4163, 4162, 4166, 3354, 3379,
            3345, 3355, 3357, 3333, 3333, 3383, 3359, 3333, 3363, 3357, 3344, 3350, 3346, 3346, 3344, 3350, 3342, 3346, 3350, 3349, 3341, 3354, 3344, 3349, 3349, 3328, 3349, 3345, 3360, 3352, 3335,
            3363, 3433, 3433, 1939, 1978, 1944, 1938, 1940, 1932, 1932, 1982, 1942, 1932, 1962, 1940, 1945, 1951, 1947, 1947, 1945, 1951, 1927, 1947, 1951, 1948, 1924, 1939, 1945, 1948, 1948, 1929,
            1948, 1944, 1961, 1937, 1934, 1962, 2016, 2016, 3561, 3564, 3531, 3561, 3563, 3552, 3565, 1949, 1950, 1942, 1920, 1949, 1950, 1942, 1924, 1930, 1934, 1980, 1949, 1943, 1976, 2034, 2034,
            8321, 8320, 8322, 2900, 2901, 2902, 4413, 4412, 4408, 761, 760, 765};

    /**
     * Receives either the locally filled result from a failed check or the loader's response,
     * which may be null.
     */
    public interface ResultListener {
        void onResult(ApiResponse response);
    }

    private Context context;
    private AdSource slot;
    private AdConfig config;
    private ResultListener listener;
    private SplashAdLoader thread;
    /**
     * One object is reused across start calls; each failed check overwrites its code and message.
     */
    private ApiResponse result = new ApiResponse();

    /**
     * All four storage keys are computed once at class load, first through decodeString and then
     * through Ut.deCode.
     */
    private static final String lastShowTimeKey = Ut.deCode(decodeString(0, 8, 11121));
    private static final String lastDayKey = Ut.deCode(decodeString(8, 20, 2430));
    private static final String showCountsKey = Ut.deCode(decodeString(20, 28, 4419));
    private static final String dailyCountKey = Ut.deCode(decodeString(28, 36, 2683));

    private static String configKeyOne = decodeString(529, 532, 8368);
    private static String configKeyTwo = decodeString(532, 535, 2917);
    private static String configKeyThree = decodeString(535, 538, 4364);
    private static String configKeyFour = decodeString(538, 541, 712);

    /**
     * Despite the name, this returns true when enough time has passed, which is what lets
     * passesChecks continue. With the last show at 10,000 ms, now at 15,000 ms and an interval of
     * 3,000, elapsed is 5,000 > 3,000, so it returns true. The comparison is strict, so an elapsed
     * time exactly equal to the interval fails. A missing or unparsable stored time leaves
     * lastShowTime at 0.
     */
    private boolean isTooSoon() {
        long lastShowTime = 0;
        String lastShowStr = Ut.getStringParam(context, decodeString(151, 158, 2025), lastShowTimeKey, Ut.deCode(""), 1);
        try {
            if (!TextUtils.isEmpty(lastShowStr)) {
                lastShowTime = Long.parseLong(lastShowStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int intervalBetweenShowAd = 0;
        if (config != null) {
            intervalBetweenShowAd = config.getCrtSettings().getInterval();
        }

        Ut.logD(Ut.deCode(decodeString(158, 178, 1118)) + (System.currentTimeMillis() - lastShowTime) + Ut.deCode(decodeString(178, 198, 2310)) + intervalBetweenShowAd);
        return System.currentTimeMillis() - lastShowTime > intervalBetweenShowAd;
    }

    /**
     * When the day mark differs from today, this stores now as the new mark and removes both the
     * per-slot JSON and the daily total, so both limits start again from 0.
     */
    private void resetDailyCounts() {
        if (!isSameDay()) {
            Ut.logD(Ut.deCode(decodeString(36, 76, 5027)));
            Ut.setStringParam(context, decodeString(76, 83, 9178), lastDayKey, String.valueOf(System.currentTimeMillis()), 1);
            Ut.remove(context, decodeString(83, 90, 4879), showCountsKey);
            Ut.remove(context, decodeString(90, 97, 8855), dailyCountKey);
        }
    }

    /**
     * The tests stop at the first failure, so later tests and their logging do not run. With a
     * null config the enabled test is skipped and the interval and both limits fall to 0, so the
     * daily test fails for any count of 0 or more.
     */
    private boolean passesChecks() {
        if (config != null && !config.isEnabled()) {
            result.setCode(decodeString(214, 217, 4206));
            result.setMessage(Ut.deCode(decodeString(217, 241, 3532)));
            Ut.logD(Ut.deCode(decodeString(241, 265, 4300)));
            return false;
        }

        if (!isTooSoon()) {
            result.setCode(decodeString(265, 268, 5968));
            result.setMessage(Ut.deCode(decodeString(268, 312, 315)));
            Ut.logD(Ut.deCode(decodeString(312, 356, 9832)));
            return false;
        }

        if (exceedsDailyLimit()) {
            result.setCode(decodeString(356, 359, 6019));
            result.setMessage(Ut.deCode(decodeString(359, 395, 6645)));
            Ut.logD(Ut.deCode(decodeString(395, 431, 8987)));
            return false;
        }

        if (exceedsSlotLimit()) {
            result.setCode(decodeString(431, 434, 4210));
            result.setMessage(Ut.deCode(decodeString(434, 470, 3412)));
            Ut.logD(Ut.deCode(decodeString(470, 506, 2013)));
            return false;
        }

        return true;
    }

    /**
     * The callback matches the response code against a value rebuilt from the listener's own
     * array. The inner decodeString shadows the static one, so slice bounds inside the anonymous
     * class refer to that local array.
     */
    private void startRequest() {
        thread = new SplashAdLoader(slot, config, new ResultListener() {
            private final short[] encodedChars = {592, 593, 593, 2149, 2144, 2119, 2149, 2151, 2156, 2145, 3057, 3060, 3027, 3057,
                    3059, 3064, 3061, 6935, 6930, 6965, 6935, 6933, 6942, 6931};

            @Override
            public void onResult(ApiResponse res) {
                if (res != null) {
                    String code = res.getCode();
                    if (decodeString(0, 3, 609).equals(code)) {
                        Ut.setStringParam(context, decodeString(3, 10, 2052), lastShowTimeKey, String.valueOf(System.currentTimeMillis()), 1);
                        // The count is read and the JSON is loaded again separately: a stored "2"
                        // for this slot becomes "3", written back as a string inside the JSON
                        // object under the slot id.
                        int shownCount = getShownCount(slot.getSlotId()) + 1;
                        // If the stored JSON is corrupt, this returns an empty object, so the
                        // write below keeps only this slot's count and drops the others.
                        JSONObject shownCounts = loadCountsJson();
                        try {
                            shownCounts.put(AdFrequencyController.this.slot.getSlotId(), String.valueOf(shownCount));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Ut.setStringParam(context, decodeString(10, 17, 2960), showCountsKey, shownCounts.toString(), 1);
                        // The daily total is incremented separately, so one success raises both
                        // this slot's count and the day's total by 1.
                        int dailyCount = getDailyCount() + 1;
                        Ut.setStringParam(context, decodeString(17, 24, 7030), dailyCountKey, String.valueOf(dailyCount), 1);
                    }
                }
                // Forwarding happens for every response, including null and non-matching codes,
                // and only after the counters are written.
                if (listener != null) {
                    listener.onResult(res);
                }
            }

            // XOR-decodes the slice [i, i1) of this listener's own encodedChars
            private String decodeString(int i, int i1, int key) {
                char[] ret = new char[i1 - i];
                for (int j = 0; j < i1 - i; j++) {
                    ret[j] = (char) (encodedChars[i + j] ^ key);
                }
                return new String(ret);
            }
        });
        thread.start();
    }

    /**
     * A slot absent from the JSON yields an empty string from optString and therefore 0. A
     * non-numeric value throws inside the try and also leaves 0. For stored {"a":"4"},
     * getShownCount("a") returns 4.
     */
    public int getShownCount(String slotId) {
        int count = 0;
        try {
            JSONObject shownCounts = loadCountsJson();
            String cnt = shownCounts.optString(slotId);
            if (!TextUtils.isEmpty(cnt)) {
                count = Integer.parseInt(cnt);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Ut.logD(slotId + Ut.deCode(decodeString(513, 529, 1999)) + count);
        return count;
    }

    /**
     * The comparison uses >=, so with a limit of 5 a count of 5 blocks and a count of 4 passes; a
     * null config gives a limit of 0.
     */
    private boolean exceedsDailyLimit() {
        int dailyLimit = 0;
        if (config != null) {
            dailyLimit = config.getLimit();
        }
        Ut.logD(Ut.deCode(decodeString(135, 151, 2154)) + dailyLimit);
        return getDailyCount() >= dailyLimit;
    }

    /**
     * The per-slot cap comes from config.getRetries() and is compared the same way: a cap of 2
     * blocks once this slot's stored count reaches 2.
     */
    private boolean exceedsSlotLimit() {
        int slotLimit = 0;
        if (config != null) {
            slotLimit = config.getRetries();
        }
        Ut.logD(Ut.deCode(decodeString(198, 214, 9418)) + slotLimit);
        return getShownCount(slot.getSlotId()) >= slotLimit;
    }

    /**
     * An empty or non-numeric stored value leaves the count at 0.
     */
    private int getDailyCount() {
        int count = 0;
        String cntStr = Ut.getStringParam(context, decodeString(97, 104, 7685), dailyCountKey, Ut.deCode(""), 1);
        if (!Ut.isStringEmpty(cntStr)) {
            try {
                if (!TextUtils.isEmpty(cntStr)) {
                    count = Integer.parseInt(cntStr);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Ut.logD(Ut.deCode(decodeString(104, 128, 5973)) + count);
        return count;
    }

    /**
     * Only stores references; no checks or requests run until start.
     */
    public AdFrequencyController(Context context, AdSource ad, AdConfig cfg, ResultListener l) {
        this.context = context;
        this.slot = ad;
        this.config = cfg;
        this.listener = l;
    }

    /**
     * The day reset must run before passesChecks, so the limits are tested against counts that
     * belong to today.
     */
    public void start() {
        resetDailyCounts();
        if (passesChecks()) {
            startRequest();
        } else if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * A missing or unparsable day mark passes 0 to Ut.inSameDay as the earlier time.
     */
    private boolean isSameDay() {
        long lastDay = 0;
        String lastDayStr = Ut.getStringParam(context, decodeString(506, 513, 3464), lastDayKey, Ut.deCode(""), 1);
        try {
            if (!TextUtils.isEmpty(lastDayStr)) {
                lastDay = Long.parseLong(lastDayStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Ut.inSameDay(lastDay, System.currentTimeMillis());
    }

    // XOR-decodes the slice [i, i1) of encodedChars with the given key
    private static String decodeString(int i, int i1, int key) {
        char[] ret = new char[i1 - i];
        for (int j = 0; j < i1 - i; j++) {
            ret[j] = (char) (AdFrequencyController.encodedChars[i + j] ^ key);
        }
        return new String(ret);
    }

    /**
     * Each call builds a fresh object. Empty or invalid stored text yields an empty JSONObject
     * rather than an error.
     */
    private JSONObject loadCountsJson() {
        JSONObject obj = new JSONObject();
        String jsonCounts = Ut.getStringParam(this.context, decodeString(128, 135, 5915), showCountsKey, Ut.deCode(""), 1);
        try {
            if (!Ut.isStringEmpty(jsonCounts)) {
                obj = new JSONObject(jsonCounts);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    /**
     * Has no effect before start, or when a check failed, because thread is then null. After
     * repeated starts only the most recent loader is cancelled.
     */
    public void stop() {
        if (thread != null) {
            thread.cancel();
        }
    }
}
