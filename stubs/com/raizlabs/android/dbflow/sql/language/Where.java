// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the WHERE part of a select, update or delete: conditions joined by AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Where<T> extends BaseModelQueriable<T> {
    private final BaseModelQueriable<T> base;
    private final List<SQLOperator> conditions;

    Where(BaseModelQueriable<T> base, SQLOperator... conditions) {
        super(base.getTable());
        this.base = base;
        this.conditions = new ArrayList<>(Arrays.asList(conditions));
    }

    public Where<T> and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public String toSql(List<Object> args) {
        String sql = base.toSql(args);
        return conditions.isEmpty() ? sql : sql + " WHERE " + join(conditions, " AND ", args);
    }
}
