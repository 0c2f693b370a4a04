// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the cursor the
// _Table adapters load rows from, with defaults for absent or NULL columns.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {
    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private boolean absent(int index) {
        return index == -1 || isNull(index);
    }

    /**
     * Any nonzero integer reads as true here, while DBFlow's FlowCursor tests for exactly 1, so a
     * stored 2 differs.
     */
    public boolean getBoolean(int index) {
        return getInt(index) != 0;
    }

    public long getLongOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getLong(index);
    }

    public int getIntOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getInt(index);
    }

    public Integer getIntOrDefault(String column, Integer defValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defValue : Integer.valueOf(getInt(index));
    }

    public String getStringOrDefault(String column) {
        return getStringOrDefault(column, null);
    }

    public String getStringOrDefault(String column, String defValue) {
        int index = getColumnIndex(column);
        return absent(index) ? defValue : getString(index);
    }
}
