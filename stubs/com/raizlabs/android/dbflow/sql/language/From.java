// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the FROM part of a select or delete: the table, its alias and its inner joins.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports only inner joins, where DBFlow's From also builds left outer and cross joins and takes
 * orderBy, groupBy and limit.
 */
public class From<T> extends BaseModelQueriable<T> {
    private final String head;
    private final List<Join<?, T>> joins = new ArrayList<>();
    private String alias;

    From(String head, Class<T> table) {
        super(table);
        this.head = head;
    }

    public From<T> as(String alias) {
        this.alias = alias;
        return this;
    }

    public <J> Join<J, T> innerJoin(Class<J> table) {
        Join<J, T> join = new Join<>(this, table);
        joins.add(join);
        return join;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    static String table(Class<?> table, String alias) {
        return FlowManager.getTableName(table) + (alias == null ? "" : " AS " + QueryBuilder.quote(alias));
    }

    @Override
    public String toSql(List<Object> args) {
        StringBuilder sql = new StringBuilder(head).append(" FROM ").append(table(getTable(), alias));
        for (Join<?, T> join : joins) {
            sql.append(join.toSql(args));
        }
        return sql.toString();
    }
}
