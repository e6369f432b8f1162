/*
 * Opens the SQLite database that backs the event records. Its file name, version-1 schema and
 * column list all come from decoded strings. onCreate runs a single statement, while onUpgrade
 * runs a different statement and then calls onCreate, so any version change ends with the create
 * statement being run again.
 */
package com.ss.android.downloadlib.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static short[] ENCODED = {3768, 3726, 3715, 2662, 2659, 2648, 2670, 2659, 1903, 1912, 1900, 1858, 1908, 1913, 3649, 3676, 3672, 3664, 3653, 3658, 3663, 3653, 3661, 3705, 3651, 3664, 3651, 3656, 3666, 24726, 24711, 24720, 24724, 24705, 24720, 24821, 24705, 24724, 24727, 24729, 24720, 24821, 24732, 24723, 24821, 24731, 24730, 24705, 24821, 24720, 24717, 24732, 24710, 24705, 24710, 24821, 24758, 24761, 24764, 24758, 24766, 24714, 24752, 24739, 24752, 24763, 24737, 24829, 24714, 24764, 24753, 24821, 24732, 24731, 24705, 24720, 24722, 24720, 24711, 24821, 24709, 24711, 24732, 24728, 24724, 24711, 24716, 24821, 24734, 24720, 24716, 24821, 24724, 24704, 24705, 24730, 24732, 24731, 24726, 24711, 24720, 24728, 24720, 24731, 24705, 24825, 24756, 24753, 24714, 24764, 24753, 24821, 24732, 24731, 24705, 24720, 24722, 24720, 24711, 24825, 24743, 24752, 24740, 24714, 24764, 24753, 24821, 24705, 24720, 24717, 24705, 24825, 24737, 24764, 24760, 24752, 24821, 24732, 24731, 24705, 24720, 24722, 24720, 24711, 24828, -26811, -26797, -26802, -26799, -26847, -26795, -26816, -26813, -26803, -26812, -26847, -26808, -26809, -26847, -26812, -26791, -26808, -26798, -26795, -26798, -26847, -26782, -26771, -26776, -26782, -26774, -26786, -26780, -26761, -26780, -26769, -26763};

    /**
     * These four decoded names are the projection that DownloadSettings.hasRecord passes to query.
     */
    static final String columns[] = new String[]{decode(0, 3, 3815),
            decode(3, 8, 2567), decode(8, 14, 1821), decode(14, 18, 3637)};

    public DatabaseHelper(@Nullable Context context) {
        // Passing a null cursor factory gives the default cursors, and version 1 is compared
        // against the stored version to decide whether onUpgrade runs.
        super(context, decode(18, 29, 3622), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(decode(29, 145, 24789));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL(decode(145, 177, -26879));
        // The create statement must come after the first statement, because it runs against the
        // state that statement leaves behind.
        onCreate(sqLiteDatabase);
    }

    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            // Same XOR scheme as elsewhere: element i+n of ENCODED XOR i3 becomes char n of the
            // result.
            cArr[i4] = (char) (ENCODED[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
