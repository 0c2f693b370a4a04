// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: an UPDATE of a table; set() gives its assignments.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Arrays;
import java.util.List;

/**
 * Has no conflict clause (DBFlow's or, orReplace and the like), so the statement is always a plain
 * UPDATE … SET.
 */
public class Update<T> {
    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    public Set<T> set(SQLOperator... assignments) {
        return new Set<>(table, Arrays.asList(assignments));
    }

    public static class Set<T> extends BaseModelQueriable<T> {
        private final List<SQLOperator> assignments;

        Set(Class<T> table, List<SQLOperator> assignments) {
            super(table);
            this.assignments = assignments;
        }

        public Where<T> where(SQLOperator... conditions) {
            return new Where<>(this, conditions);
        }

        @Override
        public String toSql(List<Object> args) {
            return "UPDATE " + FlowManager.getTableName(getTable()) + " SET " + join(assignments, ", ", args);
        }
    }
}
