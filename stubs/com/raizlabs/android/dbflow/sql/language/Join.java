// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: an INNER JOIN of a From, with its alias and ON conditions.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Arrays;
import java.util.List;

public class Join<J, T> {
    private final From<T> from;
    private final Class<J> table;
    private String alias;
    private List<SQLOperator> conditions;

    Join(From<T> from, Class<J> table) {
        this.from = from;
        this.table = table;
    }

    public Join<J, T> as(String alias) {
        this.alias = alias;
        return this;
    }

    public From<T> on(SQLOperator... conditions) {
        this.conditions = Arrays.asList(conditions);
        return from;
    }

    String toSql(List<Object> args) {
        return " INNER JOIN " + From.table(table, alias) + " ON " + BaseModelQueriable.join(conditions, " AND ", args);
    }
}
