/*
 * Wraps Android SQLite access behind a process-wide singleton: callers get DbManager.getInstance,
 * call open with a name, a version and a DbCallback, then use insert, query, update and delete,
 * each forwarded to an inner SqlExecutor. The executor runs every operation under one shared lock:
 * it opens the database through a SQLiteOpenHelper subclass that passes creation and upgrade to
 * the callback, runs the statement, and closes the database again before releasing the lock.
 * Exceptions are caught and printed, so callers see -1, false or null instead. The data methods
 * need the executor that an accepted open call creates.
 */
package com.ec.ke.shen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.common.StringUtil;

/**
 * <p>数据库执行管理器类</p>
 */
public class DbManager {

    /**
     * Stays null until open receives a non-null listener, a non-empty name and a positive version.
     */
    private SqlExecutor executor = null;
    private static DbManager instance = null;
    private Context context = null;
    private String dbName;
    private int dbVersion;

    /**
     * Synchronized so concurrent first calls create only one instance; later calls return that
     * instance and ignore their context argument.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    private DbManager(Context context) {
        this.context = context;
    }

    /**
     * The name and version are recorded even when the arguments are rejected, and a rejected call
     * leaves any earlier executor in place. Each accepted call builds a new executor and helper,
     * replacing the previous one.
     */
    public void open(String dbName, int dbVersion, DbCallback listener) {
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        if (listener != null && !Ut.isStringEmpty(dbName) && dbVersion > 0) {
            executor = new SqlExecutor(context, dbName, dbVersion, listener);
        }
    }

    public long insert(String tableName, ContentValues values) {
        return executor.insert(tableName, values);
    }

    public <T> SparseArray<T> queryList(String table, String[] columns, String selection, String[] selArgs, QueryOptions options, CursorMapper<T> mapper) {
        return executor.queryList(table, columns, selection, selArgs, options, mapper);
    }

    public boolean delete(String tableName, String whereClause, String[] whereArgs) {
        return executor.delete(tableName, whereClause, whereArgs);
    }

    /**
     * A null where clause deletes every row; the result is true only if at least one row was
     * removed.
     */
    public boolean deleteAll(String tableName) {
        return delete(tableName, null, null);
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return executor.update(tableName, values, whereClause, whereArgs);
    }

    public <T> T queryOne(String table, String selection, String[] params, CursorMapper<T> mapper) {
        return executor.queryOne(table, selection, params, mapper);
    }

    /**
     * <p>Android系统数据库常用操作类</p>
     */
    private static class SqlExecutor {
        private DbOpenHelper helper = null;
        private SQLiteDatabase database = null;
        /**
         * Static, so every SqlExecutor instance, including one replaced by a later open call,
         * serializes on the same lock.
         */
        private static byte[] lock = new byte[0];

        /**
         * <p>构造方法</p>
         *
         * @param context   上下文句柄
         * @param dbName    数据库名称
         * @param dbVersion 数据库版本号
         * @param listener  数据库创建与升级回调接口
         */
        SqlExecutor(Context context, String dbName, int dbVersion, DbCallback listener) {
            // This class-level lock guards only the creation of the helper, not later database
            // use.
            synchronized (SqlExecutor.class) {
                helper = new DbOpenHelper(context, dbName, dbVersion, listener);
            }
        }

        /**
         * <p>向数据库中插入数据项</p>
         *
         * @param table  表名
         * @param values 数据项列表对象
         * @return 插入结果标识
         */
        long insert(String table, ContentValues values) {
            // Stays -1 for a blank table name, null values or an exception; otherwise it holds the
            // row id from SQLiteDatabase.insert, which itself returns -1 on error.
            long result = -1;
            if (values != null && !StringUtil.isBlank(table)) {
                try {
                    synchronized (lock) {
                        // Opening, the statement and closing all happen inside the lock, so
                        // another thread cannot close the shared handle in the middle of an
                        // operation.
                        ensureDatabase();
                        result = database.insert(table, null, values);
                        closeDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * <p>从数据库中查询数据项列表</p>
         *
         * @param table 表名
         * @return 查询结果列表
         */
        <T> SparseArray<T> queryList(String table, String[] columns, String selection, String[] args,
                                     QueryOptions options, CursorMapper<T> mapper) {
            // Null means a blank table name, a null cursor or an exception; a query that matches
            // no rows gives an empty array instead.
            SparseArray<T> result = null;
            if (!StringUtil.isBlank(table)) {
                try {
                    synchronized (lock) {
                        ensureDatabase();
                        Cursor cursor = database.query(table, columns, selection, args, null, null,
                                options == null ? null : options.getOrderBy());
                        if (cursor != null) {
                            result = new SparseArray<>();
                            // Keys count only the rows the mapper accepted, so they stay
                            // consecutive; for three rows where the second maps to null, the keys
                            // are 0 and 1.
                            int index = 0;
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                // With a null mapper the loop still walks every row, but the
                                // result stays empty.
                                if (mapper != null) {
                                    T t = mapper.map(cursor);
                                    if (t != null) {
                                        result.put(index++, t);
                                    }
                                }
                                cursor.moveToNext();
                            }
                            cursor.close();
                        }
                        closeDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * <p>删除数据库中指定的数据项</p>
         *
         * @param table 表名
         * @return 删除操作结果
         */
        boolean delete(String table, String whereClause, String[] whereArgs) {
            // True only when at least one row was deleted; no matching rows and an exception both
            // give false.
            boolean result = false;
            if (!StringUtil.isBlank(table)) {
                try {
                    synchronized (lock) {
                        ensureDatabase();
                        int nums = database.delete(table, whereClause, whereArgs);
                        if (nums > 0) {
                            result = true;
                        }
                        closeDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * <p>更新数据库中指定的记录</p>
         *
         * @param table 表名
         * @return 更新结果标识
         */
        int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
            // -1 marks a blank table name, null values or an exception; otherwise this is the
            // affected row count, which can be 0.
            int result = -1;
            if (!StringUtil.isBlank(table) && values != null) {
                try {
                    synchronized (lock) {
                        ensureDatabase();
                        result = database.update(table, values, whereClause, whereArgs);
                        closeDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }


        /**
         * <p>从数据库中查询单个数据项</p>
         *
         * @param table 表名
         * @return 查询结果
         */
        <T> T queryOne(String table, String selection, String[] args, CursorMapper<T> mapper) {
            // Only the first row of the cursor is mapped; the query asks for all columns with no
            // ordering, so the row picked is the first one SQLite returns.
            T result = null;
            if (!StringUtil.isBlank(table)) {
                try {
                    synchronized (lock) {
                        ensureDatabase();
                        Cursor cursor = database.query(table, null, selection, args, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                if (mapper != null) {
                                    result = mapper.map(cursor);
                                }
                            }
                            cursor.close();
                        }
                        closeDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * <p>获取SQLiteDatabase操作句柄</p>
         */
        private void ensureDatabase() {
            if (helper != null) {
                try {
                    // If the writable handle cannot be opened, a read-only handle is used instead;
                    // an exception from that fallback reaches the calling method's catch block.
                    database = helper.getWritableDatabase();
                } catch (Exception e) {
                    database = helper.getReadableDatabase();
                    e.printStackTrace();
                }
            }
        }

        /**
         * <p>关闭数据库操作句柄</p>
         */
        private void closeDatabase() {
            try {
                // The handle is closed after every operation, and the next ensureDatabase call
                // opens it again through the helper.
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * <p>数据库创建与更新操作类</p>
         */
        private static class DbOpenHelper extends SQLiteOpenHelper {

            private DbCallback listener = null;

            public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DbCallback listener) {
                super(context, name, factory, version);
                this.listener = listener;
            }

            /**
             * Uses the default cursor factory by passing null.
             */
            public DbOpenHelper(Context context, String name, int version, DbCallback listener) {
                this(context, name, null, version, listener);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Does nothing when listener is null; DbManager.open only builds a helper when a
                // non-null listener is given.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                if (listener != null) {
                    listener.onCreate(db);
                }
            }
        }
    }
}
