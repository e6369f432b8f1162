package com.ec.ke.shen;

import android.database.Cursor;

/**
 * Turns the cursor's current row into an object; null skips the row.
 */
public interface CursorMapper<T> {
    T map(Cursor cursor);
}
