package com.ec.ke.shen;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;

import java.util.Arrays;

/**
 * Ut's database calls, over the one database that DbManager holds open.
 */
public class DbUtil {
    /**
     * Opens (creating or upgrading through the callback) the database of that name and version.
     */
    public static void queryWithCallback(Context context, String dbName, int dbVersion, DbCallback callback) {
        // Must run before the other calls, which all work on the database DbManager holds open.
        DbManager.getInstance(context).open(dbName, dbVersion, callback);
    }

    /**
     * condition is the where clause followed by its arguments: the matching row is updated and the
     * count of updated rows returned; with no match the values are inserted and the new row id
     * returned.
     */
    public static <T extends BaseModel> long insertOrUpdate(Context context, String table, String nullColumnHack,
                                                            String[] condition, QueryOptions options,
                                                            ContentValues values, CursorMapper<T> mapper) {
        DbManager db = DbManager.getInstance(context);
        // A null or empty condition skips the lookup, so the values are always inserted.
        if (condition != null && condition.length > 0) {
            // {"id=?", "7"} gives the where clause "id=?" with the arguments {"7"}.
            String[] args = Arrays.copyOfRange(condition, 1, condition.length);
            // A row counts as found only when the mapper returns non-null for it; null leads to an
            // insert.
            if (db.queryOne(table, condition[0], args, mapper) != null) {
                // This branch returns a row count, the insert a row id, so the result's meaning
                // depends on which ran.
                return db.update(table, values, condition[0], args);
            }
        }
        return db.insert(table, values);
    }

    public static boolean clearTable(Context context, String table) {
        return DbManager.getInstance(context).deleteAll(table);
    }

    public static boolean delete(Context context, String table, String whereClause, String[] whereArgs) {
        return DbManager.getInstance(context).delete(table, whereClause, whereArgs);
    }

    public static <T extends BaseModel> SparseArray<T> queryList(Context context, String table, String[] columns,
                                                                 String selection, String[] selectionArgs,
                                                                 QueryOptions options, CursorMapper<T> mapper) {
        return DbManager.getInstance(context).queryList(table, columns, selection, selectionArgs, options, mapper);
    }

    public static <T extends BaseModel> T queryOne(Context context, String table, String selection,
                                                   String[] selectionArgs, CursorMapper<T> mapper) {
        return DbManager.getInstance(context).queryOne(table, selection, selectionArgs, mapper);
    }

    public static int update(Context context, String table, String whereClause, String[] whereArgs,
                             ContentValues values) {
        return DbManager.getInstance(context).update(table, values, whereClause, whereArgs);
    }
}
