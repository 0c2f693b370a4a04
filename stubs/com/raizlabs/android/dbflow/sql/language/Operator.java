// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: one comparison of a column with a value (bound as a parameter), with another column, or with
// the rows of a sub-query.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Binds a plain value as a ? parameter appended to args, where DBFlow's Operator escapes the value
 * and writes it into the SQL text itself.
 */
public class Operator<T> implements SQLOperator {
    private final String column;
    private final String operation;
    private final Object value;
    private final IConditional otherColumn;
    private final BaseModelQueriable<?> subQuery;

    private Operator(String column, String operation, Object value, IConditional otherColumn,
                     BaseModelQueriable<?> subQuery) {
        this.column = column;
        this.operation = operation;
        this.value = value;
        this.otherColumn = otherColumn;
        this.subQuery = subQuery;
    }

    public static <T> Operator<T> value(String column, String operation, Object value) {
        return new Operator<>(column, operation, value, null, null);
    }

    public static <T> Operator<T> column(String column, String operation, IConditional other) {
        return new Operator<>(column, operation, null, other, null);
    }

    public static <T> Operator<T> subQuery(String column, String operation, BaseModelQueriable<?> query) {
        return new Operator<>(column, operation, null, null, query);
    }

    @Override
    public String toSql(List<Object> args) {
        if (otherColumn != null) {
            return column + operation + otherColumn.getQuery();
        }
        if (subQuery != null) {
            return column + operation + "(" + subQuery.toSql(args) + ")";
        }
        args.add(value);
        return column + operation + "?";
    }
}
