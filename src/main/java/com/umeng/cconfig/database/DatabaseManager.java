/*
 * Wraps the shared helper in one process-wide object that counts opens of a single SQLiteDatabase.
 * Each public operation calls openDatabase, does its work (most of them inside a transaction) and
 * calls closeDatabase in finally, so every open is matched by a close and the connection really
 * closes only when the count returns to zero. The operations read the first row or the first row
 * with a non-null first column, delete rows by name or down to the last five ids, insert a row,
 * and run a statement built from a caller's name. SQL text, column names and log text are all
 * produced by decodeString from this class's own table. Most errors are swallowed, and only
 * SQLiteDatabaseCorruptException changes some return values.
 */
package com.umeng.cconfig.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.umeng.cconfig.model.CacheRecord;
import com.umeng.commonsdk.statistics.common.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库操作类
 *
 */
public final class DatabaseManager {

    /** 数据库帮助类 */
    private static SQLiteOpenHelper helper;

    /** 上下文信息 */
    private static Context appContext;

    /** 数据库对象 */
    public SQLiteDatabase database;

    /** 数据库打开计数 */
    private AtomicInteger openCount = new AtomicInteger();

    // 静态内部类
    static final class InstanceHolder {
        /**
         * Created on the first getInstance call, whatever context was passed; it holds no context
         * itself.
         */
        private static final DatabaseManager instance = new DatabaseManager();
    }

    /**
     * 私有化构造方法
     */
    private DatabaseManager() {}


    /**
     * 获取DatabaseManager对象
     *
     * @param ctx 上下文
     * @return DatabaseManager对象
     */
    public static DatabaseManager getInstance(Context ctx) {
        // Only the first non-null context sets appContext and helper. If every call so far has
        // passed null, helper is still null and openDatabase will throw.
        if (appContext == null && ctx != null) {
            appContext = ctx.getApplicationContext();
            helper = DatabaseHelper.getInstance(appContext);
        }
        return InstanceHolder.instance;
    }

    /**
     * 打开数据库
     *
     * @return 数据库
     */
    public final SQLiteDatabase openDatabase() {
        // Locking on the instance makes the count change and the open happen together, so two
        // threads cannot both see a count of 1.
        synchronized (this) {
            // Only the 0-to-1 step opens the database, and nested users share it. Two nested opens
            // give counts 1 and 2, and their closes give 1 and then 0, which closes the
            // connection.
            if (openCount.incrementAndGet() == 1) {
                this.database = helper.getWritableDatabase();
            }
            return this.database;
        }
    }

    /**
     * 删除第一列不为空且不等于给定值的记录
     *
     * @return  删除成功/失败标志
     */
    public final boolean deleteExcept(String tableName) {
        // Holds the rows to delete: those whose first column is non-empty and differs from
        // tableName.
        List<CacheRecord> caches = new ArrayList<CacheRecord>();
        try {
            // Paired with closeDatabase in finally; the transaction begun next is ended there as
            // well.
            openDatabase();
            database.beginTransaction();
            String querySql = decodeString(85, 132, 3693);
            Cursor cursor = database.rawQuery(querySql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String  address = cursor.getString(cursor.getColumnIndex(decodeString(132, 136, 1756)));
                    String timestamp = cursor.getString(cursor.getColumnIndex(decodeString(136, 139, 3222)));
                    String bitmap = cursor.getString(cursor.getColumnIndex(decodeString(139, 142, 99)));
                    String strategy = cursor.getString(cursor.getColumnIndex(decodeString(142, 144, 991)));
                    // Formatted from the four columns of each row, with nothing read from it
                    // afterwards.
                    String log =
                            String.format(decodeString(144, 194, 1645),address,timestamp,bitmap,strategy)
                                    + decodeString(194, 195, 5366);
                    CacheRecord record = new CacheRecord();
                    record.address = address;
                    record.timestamp = timestamp;
                    record.bitmap = bitmap;
                    // TextUtils.isEmpty treats null and "" alike. A null tableName throws here
                    // once any address is non-empty, and that Throwable catch makes the method
                    // return true.
                    if (!TextUtils.isEmpty(address)&&!tableName.equals(address)) {
                        caches.add(record);
                    }
                }
            }
            String deleteSql = decodeString(195, 226, 4712);
            int size = caches.size();
            String whereSql = "";
            // Every entry but the last is wrapped in one pair of fragments, and the last in
            // another pair. With addresses a, b and c, a and b use the first pair and c the
            // second.
            for (int i = 0; i < size; i++) {
                CacheRecord m = caches.get(i);
                if (i != size - 1) {
                    whereSql += decodeString(226, 232, 1914) + m.address + decodeString(232, 237, 7951);
                } else {
                    whereSql += decodeString(284, 290, 6452) + m.address + decodeString(290, 291, 9550);
                }
            }
            // The statement runs once, after the loop, with the clause complete. When nothing
            // matches, nothing runs, and endTransaction in the finally block rolls back an empty
            // transaction.
            if (size > 0) {
                String execSql = deleteSql + whereSql;
                ULog.i(decodeString(237, 243, 575),
                        decodeString(243, 284, 7933) + execSql);
                database.execSQL(execSql);
                database.setTransactionSuccessful();
            }
            // The finally block still runs after this return, ending the transaction and closing
            // the database.
            return true;
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            // Corruption is the only case that returns false; the finally block still ends the
            // transaction and closes.
            return false;
        } catch (Throwable e) {
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Throwable e) {
            }
            closeDatabase();

        }
        // Reached after any other Throwable, which the caller also sees as success.
        return true;
    }

    /**
     *  删除多余记录，只保留最后5条
     *
     * @return 删除结果
     */
    public final boolean trimRecords() {
        // Ids are kept in the order the query returns them.
        List<String> caches = new ArrayList<String>();
        try {
            openDatabase();
            database.beginTransaction();
            String querySql = decodeString(440, 491, 7572);
            Cursor cursor = database.rawQuery(querySql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(decodeString(491, 495, 7169)));
                    caches.add(id);
                }
            }
            String deleteSql = decodeString(495, 518, 7153);
            // Number of ids beyond five; for example, 8 ids give 3 deletions, of the first 3 ids
            // in cursor order, leaving the last five. With five ids or fewer it is zero or
            // negative, nothing runs, and endTransaction ends the unmarked transaction.
            int size = caches.size() - 5;
            String whereSql = "";
            if (size > 0) {
                for (int j = 0; j < size; j++) {
                    if (j != size - 1) {
                        // As in deleteExcept, the last id takes a different pair of fragments from
                        // those before it.
                        whereSql += decodeString(518, 524, 2416) + caches.get(j) + decodeString(524, 529, 4843);
                    } else {
                        whereSql += decodeString(529, 535, 8105) + caches.get(j) + decodeString(535, 536, 6990);
                    }
                }
                deleteSql += whereSql;
                ULog.i(decodeString(536, 542, 2648),
                        decodeString(542, 582, 6109) + deleteSql);
                database.execSQL(deleteSql);
                database.setTransactionSuccessful();
            }
            // The method returns false whether or not rows were deleted.
            return false;
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Throwable e) {
            }
            closeDatabase();
        }
        return false;
    }

    /**
     * Adds a record with its name and time to the table that DatabaseHelper creates (the one table
     * of the database besides SQLite's and Android's own). It is in force once dropTable names it.
     *
     * @return true when the row was added
     */
    public final boolean insertRecord(CacheRecord record) {
        try {
            openDatabase();
            // Looks up the first table in sqlite_master that is not Android's metadata table or
            // SQLite's sequence table; the row is added to that table.
            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
            // Only the first row is read, so with several such tables the one listed first in
            // sqlite_master is used, and with none table is null.
            String table = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            ContentValues values = new ContentValues();
            // These are the same two column names that getLatestRecord reads; bitmap and strategy
            // are not stored.
            values.put(decodeString(620, 624, 6827), record.address);
            values.put(decodeString(624, 627, 902), record.timestamp);
            // SQLiteDatabase.insert returns -1 on failure, which becomes false. This method does
            // not begin a transaction.
            return database.insert(table, null, values) != -1;
        } catch (Throwable e) {
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * 关闭数据库
     */
    public final void closeDatabase() {
        synchronized (this) {
            try {
                // Only the step to zero closes the shared connection. Any Throwable, such as
                // database still being null, is swallowed.
                if (openCount.decrementAndGet() == 0) {
                    database.close();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 返回第一列不为空的首条记录
     *
     * @return 查询到的记录
     */
    public final CacheRecord getLatestRecord() {
        // Returned with all fields null when the table is empty or the query fails.
        CacheRecord record = new CacheRecord();
        try {
            openDatabase();
            database.beginTransaction();
            String sql = decodeString(582, 620, 4866);
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                // Copies every row into the same record until a row has a non-null address.
                while (cursor.moveToNext()) {
                    String  address = cursor.getString(cursor.getColumnIndex(decodeString(620, 624, 6827)));
                    String timestamp = cursor.getString(cursor.getColumnIndex(decodeString(624, 627, 902)));
                    String bitmap = cursor.getString(cursor.getColumnIndex(decodeString(627, 630, 1446)));
                    String strategy = cursor.getString(cursor.getColumnIndex(decodeString(630, 632, 4074)));
                    String log =
                            String.format(decodeString(632, 682, 3896),address,timestamp,bitmap,strategy)
                                    + decodeString(682, 683, 3346);
                    ULog.i(decodeString(683, 689, 5691),
                            decodeString(689, 721, 2016) + log);
                    record.address = address;
                    record.timestamp = timestamp;
                    record.bitmap = bitmap;
                    // Returning here skips setTransactionSuccessful, so the finally block ends a
                    // read-only transaction without marking it.
                    if (address != null) {
                        return record;
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Throwable e) {
            }
            closeDatabase();
        }
        // With no non-null address found, the record holds the last row read, so its address is
        // null.
        return record;
    }

    /**
     * 获取第一条记录并返回
     *
     * @return 第一条记录
     */
    public final CacheRecord getFirstRecord() {
        CacheRecord record = new CacheRecord();
        try {
            openDatabase();
            database.beginTransaction();
            // Only the first row of this query is read.
            String sql = decodeString(291, 338, 1908);
            Cursor cursor = database.rawQuery(sql, null);
            // moveToNext on a fresh cursor moves to the first row, so this branch means at least
            // one row exists.
            if (cursor != null && cursor.moveToNext()) {
                String  address = cursor.getString(cursor.getColumnIndex(decodeString(338, 342, 9456)));
                String timestamp = cursor.getString(cursor.getColumnIndex(decodeString(342, 345, 8231)));
                String bitmap = cursor.getString(cursor.getColumnIndex(decodeString(345, 348, 862)));
                String strategy = cursor.getString(cursor.getColumnIndex(decodeString(348, 350, 5740)));
                String log =
                        String.format(
                                decodeString(350, 400, 4178),
                                address,
                                timestamp,bitmap,strategy)
                                + decodeString(400, 401, 4886);
                ULog.i(decodeString(401, 407, 9379),
                        decodeString(407, 440, 8048) + log);
                record.address = address;
                record.timestamp = timestamp;
                record.bitmap = bitmap;
            } else {
                // Only the empty-result path marks the transaction successful before returning the
                // blank record; a read row falls through to the finally block.
                database.setTransactionSuccessful();
                return record;
            }
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Throwable e) {
            }
            closeDatabase();
        }
        return record;
    }

    /**
     * 以给定名称拼接并执行 SQL 语句
     *
     * @param cachename 拼接到语句中的名称
     * @return 执行结果，数据库损坏时为 false
     */
    public final boolean dropTable(String cachename) {
        // Stays true on success and on any Throwable other than corruption.
        boolean flag = true;
        try {
            openDatabase();
            database.beginTransaction();
            // The statement is the fragment prefix, then cachename as given, then a one-character
            // fragment.
            String dropSql = new StringBuilder(decodeString(0, 37, 3714)).append(cachename).append(decodeString(37, 38, 8645)).toString();
            ULog.i(decodeString(38, 44, 5565),
                    decodeString(44, 85, 1972) + dropSql);
            database.execSQL(dropSql);
            database.setTransactionSuccessful();
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            flag = false;
        } catch (Throwable e) {
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Throwable e) {
            }
            closeDatabase();
        }
        return flag;
    }

    /**
     * Each decodeString call reads one contiguous slice with its own key. The slice 620 to 627 is
     * shared by insertRecord and getLatestRecord, so both use the same column names.
     */
    private static short[] encodedStrings = {3831, 3826, 3814, 3811, 3830, 3815, 3746, 3746, 3805, 3805, 3809, 3809, 3746, 3825, 3815, 3830, 3746, 3805, 3805, 3811, 3775, 3744,
            3763, 3744, 3746, 3829, 3818, 3815, 3824, 3815, 3746, 3805, 3805, 3830, 3825, 3775, 3744, 8679, 5591, 5592, 5582, 5582, 5588, 5592, 2031, 2032, 2006, 2041,
            2005, 2010, 2005, 2003, 2001, 1990, 2025, 1940, 1985, 1988, 2000, 2005, 1984, 2001, 2039, 2008, 2011, 1985, 2000, 2039, 2011, 2010, 2002, 2013, 2003,
            2038, 1997, 2016, 2013, 2009, 2001, 1991, 1984, 2005, 2009, 1988, -1874, 3614, 3592, 3585, 3592, 3598, 3609, 3661, 3655, 3661, 3661, 3595, 3615,
            3586, 3584, 3661, 3634, 3634, 3598, 3598, 3661, 3610, 3589, 3592, 3615, 3592, 3661, 3634, 3634, 3596, 3664, 3663, 3676, 3663, 3661, 3594, 3615,
            3586, 3608, 3613, 3661, 3599, 3604, 3661, 3634, 3634, 3609, 3614, 1667, 1667, 1704, 1711, 3273, 3273, 3317, 60, 60, 2, 950,
            955, 1561, 1540, 1536, 1544, 1598, 1561, 1548, 1536, 1565, 1613, 1616, 1613, 1608, 1566, 1601, 1613, 1550, 1538, 1539, 1561, 1544, 1539, 1561,
            1613, 1616, 1613, 1608, 1566, 1601, 1613, 1548, 1550, 1561, 1540, 1563, 1544, 1613, 1616, 1613, 1608, 1566, 1601, 1613, 1540, 1545, 1613, 1616,
            1613, 1608, 1566, 5372, 4637, 4632, 4620, 4617, 4636, 4621, 4680, 4680, 4663, 4663, 4619, 4619, 4680, 4635, 4621, 4636, 4680, 4663,
            4663, 4617, 4693, 4682, 4696, 4682, 4680, 4639, 4608, 4621, 4634, 4621, 4680, 1829, 1829, 1806, 1801, 1863, 1880, 7981, 7983, 8032,
            8061, 7983, 597, 602, 588, 588, 598, 602, 7846, 7865, 7839, 7856, 7836, 7827, 7836, 7834, 7832, 7823, 7840, 7901, 7816, 7821, 7833, 7836,
            7817, 7832, 7858, 7817, 7829, 7832, 7823, 7870, 7825, 7826, 7816, 7833, 7870, 7826, 7827, 7835, 7828, 7834, 7860, 7827, 7835, 7826, 7901,
            7879, 7901, 6507, 6507, 6464, 6471, 6409, 6422, 9580, 1799, 1809, 1816, 1809, 1815, 1792, 1876, 1886, 1876, 1876, 1810, 1798, 1819, 1817, 1876,
            1835, 1835, 1815, 1815, 1876, 1795, 1820, 1809, 1798, 1809, 1876, 1835, 1835, 1813, 1865, 1878, 1861, 1878, 1876, 1811, 1798, 1819, 1793, 1796, 1876, 1814,
            1805, 1876, 1835, 1835, 1792, 1799, 9391, 9391, 9348, 9347, 8312, 8312, 8260, 769, 769, 831, 5637, 5640, 4134, 4155,
            4159, 4151, 4097, 4134, 4147, 4159, 4130, 4210, 4207, 4210, 4215, 4129, 4222, 4210, 4145, 4157, 4156, 4134, 4151, 4156, 4134,
            4210, 4207, 4210, 4215, 4129, 4222, 4210, 4147, 4145, 4134, 4155, 4132, 4151, 4210, 4207, 4210, 4215, 4129, 4222, 4210, 4155,
            4150, 4210, 4207, 4210, 4215, 4129, 4892, 9417, 9414, 9424, 9424, 9418, 9414, 7979, 7988, 7954, 7997, 7953, 7966, 7953, 7959,
            7957, 7938, 7981, 8016, 7939, 7957, 7964, 7957, 7955, 7940, 7970, 7957, 7955, 7957, 7966, 7940, 7985, 7955, 7940, 7961, 7942,
            7957, 7999, 7966, 7957, 7655, 7665, 7672, 7665, 7671, 7648, 7604, 7614, 7604, 7604, 7666, 7654, 7675, 7673, 7604, 7627, 7627,
            7671, 7671, 7604, 7651, 7676, 7665, 7654, 7665, 7604, 7627, 7627, 7669, 7593, 7606, 7588, 7606, 7604, 7675, 7654, 7664, 7665,
            7654, 7604, 7670, 7661, 7604, 7627, 7627, 7648, 7655, 7604, 7669, 7655, 7671, 7262, 7262, 7285, 7282, 7061, 7060, 7069, 7060,
            7045, 7060, 7121, 7063, 7043, 7070, 7068, 7121, 7086, 7086, 7058, 7058, 7121, 7046, 7065, 7060, 7043, 7060, 7121, 2351, 2351,
            2308, 2307, 2381, 2386, 4809, 4811, 4740, 4761, 4811, 8182, 8182, 8157, 8154, 8084, 8075, 7020, 2610, 2621, 2603, 2603, 2609,
            2621, 6022, 6041, 6079, 6032, 6076, 6067, 6076, 6074, 6072, 6063, 6016, 6141, 6073, 6072, 6065, 6072, 6057, 6072, 6040, 6053,
            6057, 6063, 6076, 6046, 6065, 6066, 6056, 6073, 6046, 6066, 6067, 6075, 6068, 6074, 6036, 6067, 6075, 6066, 6119, 6141, 4977,
            4967, 4974, 4967, 4961, 4982, 4898, 4904, 4898, 4898, 4964, 4976, 4973, 4975, 4898, 4957, 4957, 4961, 4961, 4898, 4973, 4976,
            4966, 4967, 4976, 4898, 4960, 4987, 4898, 4957, 4957, 4982, 4977, 4898, 4966, 4967, 4977, 4961, 6900, 6900, 6879, 6872, 985,
            985, 997, 1529, 1529, 1479, 3971, 3982, 3916, 3921, 3925, 3933, 3947, 3916, 3929, 3925, 3912, 3864, 3845, 3864, 3869, 3915,
            3860, 3864, 3931, 3927, 3926, 3916, 3933, 3926, 3916, 3864, 3845, 3864, 3869, 3915, 3860, 3864, 3929, 3931, 3916, 3921, 3918,
            3933, 3864, 3845, 3864, 3869, 3915, 3860, 3864, 3921, 3932, 3864, 3845, 3864, 3869, 3915, 3352, 5713, 5726, 5704, 5704, 5714,
            5726, 1979, 1956, 1922, 1965, 1921, 1934, 1921, 1927, 1925, 1938, 1981, 1984, 1927, 1925, 1940, 1964, 1921, 1939, 1940, 1925,
            1939, 1940, 1955, 1935, 1934, 1926, 1929, 1927, 1961, 1934, 1926, 1935};

    /**
     * Works like DatabaseHelper's method, but indices refer only to this class's table.
     */
    private static String decodeString(int i, int j, int keyInt) {
        char[] tempChars = new char[j - i];
        for (int index = 0; index < j - i; index++) {
            tempChars[index] = (char) (encodedStrings[i + index] ^ keyInt);
        }
        String tempStr = new String(tempChars);
        return tempStr;
    }

}
