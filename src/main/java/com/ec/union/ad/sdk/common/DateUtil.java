/*
 * Static helpers that produce, parse and compare timestamps around one shared SimpleDateFormat.
 * Its pattern, like the other pattern and zone strings here, is rebuilt at class load or on demand
 * from the encryptedChars table by decrypt. SimpleDateFormat is not thread-safe, so every use of
 * defaultFormat sits inside synchronized(defaultFormat). currentDateString shifts the local clock
 * by the zone and DST offsets before formatting, and getAdjustedMillis feeds that string back
 * through parseToMillis, so both depend on defaultFormat being able to parse what it formats.
 */
package com.ec.union.ad.sdk.common;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Lint's SimpleDateFormat check is silenced because every formatter here is built without an
 * explicit Locale, so they all follow the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * Character data for the strings in this class: decrypt reads a [begin, end) slice and XORs
     * each entry with a per-slice key, so every offset and key passed to decrypt below must stay
     * matched to this exact layout.
     */
    private static short[] encryptedChars = new short[]{(short) 6760, (short) 6760, (short) 6760, (short) 6760, (short) 6716, (short) 6748,
            (short) 6748, (short) 6716, (short) 6773, (short) 6773, (short) 6705, (short) 6745, (short) 6745, (short) 6699, (short) 6780,
            (short) 6780, (short) 6699, (short) 6754, (short) 6754, (short) 9547, (short) 9547, (short) 9547, (short) 9547, (short) 9503,
            (short) 9599, (short) 9599, (short) 9503, (short) 9558, (short) 9558, (short) 9490, (short) 9594, (short) 9594, (short) 9480,
            (short) 9567, (short) 9567, (short) 9480, (short) 9537, (short) 9537, (short) 9192, (short) 8705, (short) 8704, (short) 8727,
            (short) 7159, (short) 7159, (short) 7159, (short) 7159, (short) 7075, (short) 7107, (short) 7107, (short) 7075, (short) 7146,
            (short) 7146, (short) 7086, (short) 7110, (short) 7110, (short) 7092, (short) 7139, (short) 7139, (short) 7092, (short) 7165,
            (short) 7165, (short) 5445, (short) 5445, (short) 5445, (short) 5445, (short) 5489, (short) 5489, (short) 5464, (short) 5464,
            (short) 5492, (short) 5492, (short) 5457, (short) 5457, (short) 5455, (short) 5455, (short) 1488, (short) 1488, (short) 1488,
            (short) 1488, (short) 1412, (short) 1508, (short) 1508, (short) 1412, (short) 1485, (short) 1485, (short) 1417, (short) 1505,
            (short) 1505, (short) 1427, (short) 1476, (short) 1476, (short) 1427, (short) 1498, (short) 1498, (short) 9704, (short) 9704,
            (short) 9704, (short) 9704, (short) 9692, (short) 9692, (short) 9717, (short) 9717, (short) 9689, (short) 9689, (short) 9724,
            (short) 9724, (short) 9698, (short) 9698, (short) 7923, (short) 7922, (short) 7909};
    /**
     * Static initialisers run in textual order, so this works only because encryptedChars is
     * declared above it; moving it higher would make decrypt read a null array.
     */
    public static final SimpleDateFormat defaultFormat = new SimpleDateFormat(decrypt(0, 19, 6673));
    private static String DATE_TIME_PATTERN = decrypt(75, 94, 1449);
    private static String DATE_PATTERN = decrypt(94, 108, 9617);
    private static String TIME_ZONE_ID = decrypt(108, 111, 7846);

    private DateUtil() {
        throw new AssertionError();
    }

    /**
     * Subtracts the zone offset plus the DST offset from now (for a zone at UTC+8 with no DST that
     * is -28,800,000 ms) and then formats in the default zone, so the string shows the UTC
     * wall-clock reading rather than local time.
     */
    public static String currentDateString() {
        Calendar localCalendar = Calendar.getInstance();
        int i = localCalendar.get(Calendar.ZONE_OFFSET);
        int j = localCalendar.get(Calendar.DST_OFFSET);
        localCalendar.add(Calendar.MILLISECOND, -(i + j));
        synchronized (defaultFormat) {
            return defaultFormat.format(new Date(localCalendar.getTimeInMillis()));
        }
    }

    /**
     * Parses paramString1 with pattern paramString2 in a fixed decoded zone, then reformats it
     * with pattern paramString3 in the default zone. A null input or output pattern, or a
     * ParseException (printed, not thrown), returns the one-character decoded fallback. Only
     * paramString1 and paramString3 are null-checked.
     */
    private static String convertDate(String paramString1, String paramString2, String paramString3) {
        String str = decrypt(38, 39, 9176);
        if ((paramString1 != null) && (paramString3 != null)) {
            SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(paramString2);
            localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(decrypt(39, 42, 8788)));
            try {
                Date localDate = localSimpleDateFormat.parse(paramString1);
                if (localDate != null) {
                    SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat(paramString3);
                    // DateFormat.format(Object) accepts the boxed millisecond value as a Number,
                    // so this formats the same instant as localDate.
                    str = localSimpleDateFormat2.format(localDate.getTime());
                }
            } catch (ParseException localParseException) {
                localParseException.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Both patterns are fixed, with the same null and failure fallback as the private convertDate.
     */
    public static String reformatToDefault(String paramString) {
        return convertDate(paramString, decrypt(42, 61, 7054), decrypt(61, 75, 5436));
    }

    /**
     * The input is always parsed with a fixed decoded pattern; only the output pattern comes from
     * the caller.
     */
    public static String convertDate(String paramString1, String paramString2) {
        return convertDate(paramString1, decrypt(19, 38, 9522), paramString2);
    }

    /**
     * Milliseconds since boot, including deep sleep, as a decimal string; unlike the wall-clock
     * methods it does not move when the user changes the clock.
     */
    public static String elapsedRealtimeString() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    public static String currentTimeString() {
        return formatMillis(currentMillis());
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Parses the UTC-shifted string in the default zone, so the result is about the current epoch
     * millis minus the local zone and DST offset, cut to the fields defaultFormat's pattern keeps,
     * or 0 if parsing fails.
     */
    public static long getAdjustedMillis() {
        String str = currentDateString();
        return parseToMillis(str);
    }

    /**
     * Returns 0 for null, empty or whitespace-only text and also for unparseable text, so 0 is
     * both the empty and the failure result; the Calendar step returns the parsed Date's own epoch
     * millis.
     */
    public static long parseToMillis(String paramString) {
        if ((paramString == null) || ("".equals(paramString.trim()))) {
            return 0L;
        }
        try {
            Date localDate;
            synchronized (defaultFormat) {
                localDate = defaultFormat.parse(paramString);
            }
            if (localDate != null) {
                Calendar localCalendar = Calendar.getInstance();
                localCalendar.setTime(localDate);
                return localCalendar.getTimeInMillis();
            }
        } catch (ParseException localParseException) {
            localParseException.printStackTrace();
        }
        return 0L;
    }

    public static String formatMillis(long paramLong) {
        synchronized (defaultFormat) {
            return formatMillis(paramLong, defaultFormat);
        }
    }

    /**
     * A null format falls back to defaultFormat under its lock; a caller-supplied format is used
     * unsynchronised, so the caller must keep it confined to one thread.
     */
    public static String formatMillis(long paramLong, SimpleDateFormat paramSimpleDateFormat) {
        if (paramSimpleDateFormat == null) {
            synchronized (defaultFormat) {
                return defaultFormat.format(new Date(paramLong));
            }
        }
        return paramSimpleDateFormat.format(new Date(paramLong));
    }

    public static String formatCurrent(SimpleDateFormat paramSimpleDateFormat) {
        return formatMillis(currentMillis(), paramSimpleDateFormat);
    }

    /**
     * Compares year and day-of-year in the default zone with one reused Calendar; 23:30 and 00:10
     * on the next day are not the same day even though they are 40 minutes apart.
     */
    public static boolean isSameDay(Date paramDate1, Date paramDate2) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(paramDate1);
        int i = localCalendar.get(Calendar.YEAR);
        int j = localCalendar.get(Calendar.DAY_OF_YEAR);
        localCalendar.setTime(paramDate2);
        int k = localCalendar.get(Calendar.YEAR);
        int m = localCalendar.get(Calendar.DAY_OF_YEAR);
        return (i == k) && (j == m);
    }

    public static boolean isSameDay(long paramLong1, long paramLong2) {
        return isSameDay(new Date(paramLong1), new Date(paramLong2));
    }

    /**
     * Builds end - begin chars, each encryptedChars[begin + i] XOR key cut to 16 bits; for
     * example, begin 38 and end 39 yield a one-char string. It needs 0 <= begin <= end <=
     * encryptedChars.length or an array exception is thrown.
     */
    private static String decrypt(int begin, int end, int key) {
        char[] decryptedChars = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            decryptedChars[i] = (char) (encryptedChars[begin + i] ^ key);
        }
        return new String(decryptedChars);
    }
}
