package com.ec.union.ecu.spg.tool.preference;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataGetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesReadBackUnderTheModeTheyWereWrittenWithUntilCleared() {
        // The last argument is the mode that both writes and reads must agree on.
        DataSet.setIntParam(context, "counters", "shows", 3, 1);
        DataSet.setLongParam(context, "counters", "last", 1234L, 1);
        DataSet.setBoolParam(context, "counters", "on", true, 1);
        assertEquals(3, DataGet.getIntParam(context, "counters", "shows", -1, 1));
        assertEquals(1234L, DataGet.getLongParam(context, "counters", "last", -1L, 1));
        assertTrue(DataGet.getBoolParam(context, "counters", "on", false, 1));
        assertEquals(-1, DataGet.getIntParam(context, "counters", "absent", -1, 1));
        // the file carries the mode of its last write: a reader of another mode sees nothing
        assertEquals(-1, DataGet.getIntParam(context, "counters", "shows", -1, 0));

        DataSet.clearNode(context, "counters", "shows", 1);
        // After clearNode the key reads as absent: int and string reads both return their
        // defaults.
        assertEquals(-1, DataGet.getIntParam(context, "counters", "shows", -1, 1));
        assertEquals("d", DataGet.getStringParam(context, "counters", "shows", "d", 1));
    }
}
