// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: conditions joined by AND, in parentheses.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> conditions = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public String toSql(List<Object> args) {
        return "(" + BaseModelQueriable.join(conditions, " AND ", args) + ")";
    }
}
