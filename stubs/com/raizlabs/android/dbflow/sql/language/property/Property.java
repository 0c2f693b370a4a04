// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: a column of a table, optionally qualified by a table alias, and the conditions built on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.sql.language.IConditional;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * Offers only eq, notEq, like and notIn as conditions, where DBFlow's Property also has
 * greaterThan, lessThan, in, isNull, between and arithmetic; its values are bound as parameters
 * rather than written into the SQL.
 */
public class Property<T> implements IProperty, IConditional {
    private final Class<?> table;
    private final String name;
    private final String tableAlias;
    private final boolean distinct;

    public Property(Class<?> table, String name) {
        this(table, name, null, false);
    }

    private Property(Class<?> table, String name, String tableAlias, boolean distinct) {
        this.table = table;
        this.name = name;
        this.tableAlias = tableAlias;
        this.distinct = distinct;
    }

    public Class<?> getTable() {
        return table;
    }

    private String column() {
        String column = QueryBuilder.quoteIfNeeded(name);
        return tableAlias == null ? column : QueryBuilder.quote(tableAlias) + "." + column;
    }

    @Override
    public String getQuery() {
        return distinct ? "DISTINCT " + column() : column();
    }

    public Property<T> withTable(NameAlias alias) {
        return new Property<>(table, name, alias.getName(), distinct);
    }

    public Property<T> distinct() {
        return new Property<>(table, name, tableAlias, true);
    }

    public Operator<T> eq(T value) {
        return Operator.value(column(), "=", value);
    }

    /** Column equals column; a null conditional compares with NULL. */
    public Operator<T> eq(IConditional conditional) {
        return conditional == null ? Operator.value(column(), "=", null) : Operator.column(column(), "=", conditional);
    }

    public Operator<T> notEq(T value) {
        return Operator.value(column(), "!=", value);
    }

    public Operator<T> like(String pattern) {
        return Operator.value(column(), " LIKE ", pattern);
    }

    public Operator<T> notIn(BaseModelQueriable<?> query) {
        return Operator.subQuery(column(), " NOT IN ", query);
    }
}
