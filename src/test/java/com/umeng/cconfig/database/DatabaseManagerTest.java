package com.umeng.cconfig.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.cconfig.model.CacheRecord;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A record is added with insertRecord, put in force with dropTable and taken out of force by
 * deleteExcept, as UMRemoteConfig keeps each config answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private DatabaseManager database;

    @Before
    public void setUp() throws Exception {
        database = useFreshDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * DatabaseManager stays bound to the database of the first test that used it; this binds it
     * to the given test's own.
     */
    public static DatabaseManager useFreshDatabase(Context context) throws Exception {
        // The helper's constructor is not public, so it is reached through reflection.
        Constructor<DatabaseHelper> helper = DatabaseHelper.class.getDeclaredConstructor(Context.class);
        helper.setAccessible(true);
        // Only the static fields appContext and helper are replaced; every other field keeps its
        // value.
        for (Field field : DatabaseManager.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getName().equals("appContext")) {
                field.set(null, context);
            } else if (field.getName().equals("helper")) {
                field.set(null, helper.newInstance(context));
            }
        }
        return DatabaseManager.getInstance(context);
    }

    /**
     * Three records in force besides the one kept: the given statement runs once, naming all
     * three, and takes them out of force (the rows stay; the first in force was rec-a).
     */
    @Test
    public void deleteExceptRunsItsStatementOnceAndKeepsOnlyTheNamedRecordInForce() {
        for (String name : new String[] {"rec-a", "rec-b", "rec-c", "rec-d"}) {
            add(name);
            // Each record is put in force as it is added, so all four are in force before
            // deleteExcept.
            database.dropTable(name);
        }
        // The statement is only seen through the log, so logging is on for this one call and
        // switched off again even if it throws.
        UMConfigure.setLogEnabled(true);
        // Cleared so only what deleteExcept logs is counted.
        ShadowLog.clear();
        try {
            database.deleteExcept("rec-b");
        } finally {
            UMConfigure.setLogEnabled(false);
        }

        List<String> statements = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("rec-")) {
                statements.add(item.msg);
            }
        }
        assertEquals(statements.toString(), 1, statements.size());
        assertTrue(statements.get(0), statements.get(0).contains("rec-a") && statements.get(0).contains("rec-c")
                && statements.get(0).contains("rec-d"));
        // The kept record is now the first one in force.
        assertEquals("rec-b", database.getFirstRecord().address);
    }

    @Test
    public void trimRecordsKeepsTheLastFiveOutOfForce() {
        // Each round puts the new record in force and takes all others out, so after eight rounds
        // r8 alone is in force and r1 to r7 are out.
        for (int i = 1; i <= 8; i++) {
            add("r" + i);
            database.dropTable("r" + i);
            database.deleteExcept("r" + i);
        }

        // Keeps the last five out of force, r3 to r7, and removes r1 and r2.
        database.trimRecords();

        for (int i = 1; i <= 3; i++) {
            database.dropTable("r" + i);
        }
        // r1 and r2 no longer exist, so of the three only r3 comes back into force, ahead of r8.
        assertEquals("r3", database.getFirstRecord().address);
    }

    private void add(String name) {
        CacheRecord record = new CacheRecord();
        record.address = name;
        record.timestamp = String.valueOf(System.currentTimeMillis());
        database.insertRecord(record);
    }
}
