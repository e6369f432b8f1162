/*
 * Compiles and keeps one SQLiteStatement per kind for a single table, built on first use from the
 * table name and the two column arrays through SqlBuilder. Each getter compiles outside the lock,
 * then publishes the result under this object's monitor on a first-wins basis, closing the loser.
 * The object itself never closes or replaces a stored statement, so the database must stay open
 * for as long as the statements are used.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ss.android.socialbase.downloader.utils.SqlBuilder;

public class StatementCache {
    private static short[] encoded = {547, 548, 569, 559, 568, 574, 586, 547, 548, 574, 549, 586};
    /**
     * Each of these starts null and is set at most once, by its getter.
     */
    private SQLiteStatement insertStatement;
    private SQLiteStatement deleteStatement;
    private SQLiteStatement selectStatement;
    private SQLiteStatement updateStatement;
    private final SQLiteDatabase database;
    private final String tableName;
    private final String[] columns;
    private final String[] whereColumns;

    public SQLiteStatement getSelectStatement() {
        // Compiling happens outside the lock, so a slow compile does not block other getters. Two
        // threads may both compile, but only the first result is stored.
        if (this.selectStatement == null) {
            String sql = SqlBuilder.buildCallString(this.tableName, this.whereColumns);
            SQLiteStatement newStatement = this.database.compileStatement(sql);
            synchronized (this) {
                if (this.selectStatement == null) {
                    this.selectStatement = newStatement;
                }
            }
            // The thread whose statement lost the race closes its copy, so every caller receives
            // the single stored statement and no extra one stays open.
            if (this.selectStatement != newStatement) {
                newStatement.close();
            }
        }
        return this.selectStatement;
    }

    public SQLiteStatement getUpdateStatement() {
        if (this.updateStatement == null) {
            String sql = SqlBuilder.buildInsertSql(this.tableName, this.columns, this.whereColumns);
            SQLiteStatement newStatement = this.database.compileStatement(sql);
            synchronized (this) {
                if (this.updateStatement == null) {
                    this.updateStatement = newStatement;
                }
            }
            if (this.updateStatement != newStatement) {
                newStatement.close();
            }
        }
        return this.updateStatement;
    }

    public SQLiteStatement getInsertStatement() {
        if (this.insertStatement == null) {
            // Unlike the other getters, this one passes a decoded prefix together with the table
            // and columns to the clause builder.
            String sql = SqlBuilder.buildPlaceholderClause(decode(0, 12, 618), this.tableName, this.columns);
            SQLiteStatement newStatement = this.database.compileStatement(sql);
            synchronized (this) {
                if (this.insertStatement == null) {
                    this.insertStatement = newStatement;
                }
            }
            if (this.insertStatement != newStatement) {
                newStatement.close();
            }
        }
        return this.insertStatement;
    }

    public SQLiteStatement getDeleteStatement() {
        if (this.deleteStatement == null) {
            String sql = SqlBuilder.buildCallWithArgs(this.tableName, this.columns, this.whereColumns);
            SQLiteStatement newStatement = this.database.compileStatement(sql);
            synchronized (this) {
                if (this.deleteStatement == null) {
                    this.deleteStatement = newStatement;
                }
            }
            if (this.deleteStatement != newStatement) {
                newStatement.close();
            }
        }
        return this.deleteStatement;
    }

    // XOR-decodes the characters [start, end) of the encoded table with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * The arrays are kept by reference. They are read only when a statement is first compiled, so
     * later changes to them affect only statements not yet built.
     */
    public StatementCache(SQLiteDatabase database, String tableName, String[] columns, String[] whrereColumn) {
        this.database = database;
        this.tableName = tableName;
        this.columns = columns;
        this.whereColumns = whrereColumn;
    }
}
