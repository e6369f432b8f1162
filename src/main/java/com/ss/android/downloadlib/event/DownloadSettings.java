/*
 * Keeps a singleton handle on the writable event database and records (id, JSON field) pairs
 * together with the time they were seen. saveRecord inserts a row with the id, a field taken from
 * the JSON string and the current time, then runs a delete built from the same id, field and a
 * cutoff of 14 days ago. hasRecord queries with the same argument order, cutoff then id then
 * field, and reports whether any row matched. When the database failed to open, the id is not
 * positive, or the string is empty or lacks the field, each method returns without touching the
 * database. Two feature flags are also read from the global downloader settings.
 */
package com.ss.android.downloadlib.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.error.AdErrorLogger;

import org.json.JSONObject;

public class DownloadSettings {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DownloadSettings instance = null;
    /**
     * This stays null if the constructor could not open the database, and every method checks for
     * that.
     */
    private SQLiteDatabase database;
    private static short[] ENCODED = {7286, 7257, 7260, 7254, 7262, 7280, 7235, 7248, 7259, 7233, 7293, 7248, 7257, 7237, 7248, 7239, 4483, 4500, 4480, 4526, 4504, 4501, 2312, 2325, 2321, 2329, 2396, 2368, 2396, 2371, 2396, 2365, 2354, 2360, 2396, 2333, 2328, 2339, 2325, 2328, 2396, 2369, 2396, 2371, 2396, 2365, 2354, 2360, 2396, 2318, 2329, 2317, 2339, 2325, 2328, 2396, 2369, 2396, 2371, 4836, 4843, 4846, 4836, 4844, 4824, 4834, 4849, 4834, 4841, 4851, 792, 783, 795, 821, 771, 782, 827, 830, 773, 819, 830, 5315, 5332, 5312, 5358, 5336, 5333, 1356, 1361, 1365, 1373, 9336, 9335, 9330, 9336, 9328, 9284, 9342, 9325, 9342, 9333, 9327, 4947, 4956, 4953, 4947, 4955, 4975, 4949, 4934, 4949, 4958, 4932, 4975, 4931, 4935, 4953, 4932, 4947, 4952, 8745, 8766, 8746, 8708, 8754, 8767, 6261, 6248, 6252, 6244, 6177, 6207, 6177, 6206, 6177, 6208, 6223, 6213, 6177, 6240, 6245, 6238, 6248, 6245, 6177, 6204, 6177, 6206, 6177, 6208, 6223, 6213, 6177, 6259, 6244, 6256, 6238, 6248, 6245, 6177, 6204, 6177, 6206, 4401, 4414, 4411, 4401, 4409, 4365, 4407, 4388, 4407, 4412, 4390, 6081, 6094, 6091, 6081, 6089, 6141, 6087, 6100, 6087, 6092, 6102, 6141, 6097, 6101, 6091, 6102, 6081, 6090};

    public boolean hasRecord(long j, String str) {
        boolean z = false;
        if (database != null && database.isOpen() && j > 0 && !TextUtils.isEmpty(str)) {
            Cursor cursor = null;
            try {
                // Malformed JSON throws here and is caught below, leaving the result false.
                String optString = new JSONObject(str).optString(decode(120, 126, 8795));
                if (TextUtils.isEmpty(optString)) {
                    return false;
                }
                String selection = decode(126, 163, 6145);
                // 1209600000 毫秒 = 14 天
                cursor = database.query(decode(163, 174, 4434), DatabaseHelper.columns, selection, new String[]{String.valueOf(System.currentTimeMillis() - 1209600000), String.valueOf(j), optString}, null, null, null, null);
                z = cursor.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released even when the count or the
                // query fails.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return z;
    }

    public void saveRecord(long j, String str) {
        if (database != null && database.isOpen() && j > 0x0 && !TextUtils.isEmpty(str)) {
            try {
                String optString = new JSONObject(str).optString(decode(70, 76, 874));
                if (TextUtils.isEmpty(optString)) {
                    return;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(decode(76, 81, 858), j);
                contentValues.put(decode(81, 87, 5297), optString);
                // Storing the insertion time is what lets the cutoff arguments in hasRecord and
                // deleteRecord select rows by age.
                contentValues.put(decode(87, 91, 1336), System.currentTimeMillis());
                database.insert(decode(91, 102, 9243), null, contentValues);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // This sits outside the try, so the delete still runs when the insert threw, and it
            // parses str a second time.
            deleteRecord(j, str);
        }
    }

    private void deleteRecord(long j, String str) {
        if (database != null && database.isOpen() && j > 0 && !TextUtils.isEmpty(str)) {
            try {
                // str is reused to hold the extracted field, and the delete takes its arguments in
                // the same order as hasRecord's query.
                str = new JSONObject(str).optString(decode(16, 22, 4593));
                if (!TextUtils.isEmpty(str)) {
                    String decode = decode(22, 59, 2428);
                    // 1209600000 毫秒 = 14 天
                    database.delete(decode(59, 70, 4743), decode, new String[]{String.valueOf(System.currentTimeMillis() - 1209600000), String.valueOf(j), str});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private DownloadSettings() {
        DatabaseHelper helper = new DatabaseHelper(AdDownloadGlobals.getContext());
        try {
            this.database = helper.getWritableDatabase();
        } catch (Throwable e) {
            // reportException may throw ReportedException on a debuggable device, which would then
            // leave getInstance without an instance.
            AdErrorLogger.getInstance().reportException(e, decode(0, 16, 7221));
        }
    }

    public boolean isOptionEnabled() {
        // The default of 0 means an absent key reads as disabled, and only the value 1 counts as
        // enabled.
        return com.ss.android.socialbase.downloader.setting.DownloadSettings.getGlobalSettings().optInt(decode(102, 120, 4912), 0) == 1;
    }

    public static DownloadSettings getInstance() {
        if (instance == null) {
            synchronized (DownloadSettings.class) {
                // The second null check stops a thread that waited on the lock from creating a
                // second instance.
                if (instance == null) {
                    instance = new DownloadSettings();
                }
            }
        }
        return instance;
    }

    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (ENCODED[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    public boolean isAltOptionEnabled() {
        // Unlike isOptionEnabled, this reads a different key and requires the value 2, with an
        // absent key again reading as 0.
        return com.ss.android.socialbase.downloader.setting.DownloadSettings.getGlobalSettings().optInt(decode(174, 192, 6050), 0) == 2;
    }
}
