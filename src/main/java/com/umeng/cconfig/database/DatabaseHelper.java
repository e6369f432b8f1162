/*
 * Keeps one SQLiteOpenHelper for the process, at schema version 1, and builds its database name
 * and table-creation statement from decodeString over a short table. getInstance records the
 * application context on its first call. It then reads InstanceHolder.instance, and that read
 * makes the JVM load the holder and run the private constructor with the stored context. onCreate
 * runs the creation statement once for a new database file, and onUpgrade does nothing.
 */
package com.umeng.cconfig.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public final class DatabaseHelper extends SQLiteOpenHelper{
    /** 数据库版本 */
    private static final int DATABASE_VERSION = 1;

    /** 上下文信息 */
    private static Context appContext = null;

    /** onCreate 时执行的 SQL 语句 */
    private String createSql = null;

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {}

    /**
     * The first caller's context is kept and later ones are ignored. A null context on that first
     * call throws from getApplicationContext before the holder is touched.
     */
    public static DatabaseHelper getInstance(Context context){
        if(appContext == null){
            appContext = context.getApplicationContext();
        }
        return InstanceHolder.instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        try{
            // Because the SQLException below is caught, SQLiteOpenHelper still records version 1
            // when this statement fails, so onCreate is not called again for the same file.
            createSql  =  decodeString(5, 105, 32243);
            sqLiteDatabase.execSQL(createSql);
        }catch(SQLException e){}
    }

    static final class InstanceHolder {
        /**
         * Runs only when InstanceHolder is first loaded, which happens inside getInstance after
         * appContext is set.
         */
        private static final DatabaseHelper instance = new DatabaseHelper(appContext);
    }

    private DatabaseHelper(Context context){
        // A null cursor factory selects SQLite's default cursors.
        super(context,decodeString(0, 5, 2653),null,DATABASE_VERSION);
    }

    private static short[] encodedStrings = {2622, 2622, 2675, 2617, 2623, 32144, 32129, 32150, 32146, 32135, 32150, 32211, 32135, 32146, 32145, 32159, 32150, 32211, 32154,
            32149, 32211, 32157, 32156, 32135, 32211, 32150, 32139, 32154, 32128, 32135, 32128, 32211, 32172, 32172, 32144, 32144, 32219, 32154, 32151, 32211, 32186, 32189,
            32167, 32182, 32180, 32182, 32161, 32211, 32131, 32129, 32154, 32158, 32146, 32129, 32138, 32211, 32152, 32150, 32138, 32211, 32146, 32134, 32135, 32156, 32154,
            32157, 32144, 32129, 32150, 32158, 32150, 32157, 32135, 32223, 32211, 32172, 32172, 32135, 32128, 32211, 32167, 32182, 32171, 32167, 32223, 32211, 32172, 32172,
            32144, 32211, 32167, 32182, 32171, 32167, 32223, 32211, 32172, 32172, 32146, 32211, 32167, 32182, 32171, 32167, 32218};

    /**
     * Builds a string of j - i chars, where char n is entry i + n XORed with keyInt and cut to 16
     * bits. For example, (0, 5, k) reads entries 0 to 4 into five chars. It needs 0 <= i <= j <=
     * encodedStrings.length, or the array access throws.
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
