// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the SELECT part of a query: columns (all when none), DISTINCT, or COUNT.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final IProperty[] properties;
    private final boolean count;
    private boolean distinct;

    Select(boolean count, IProperty... properties) {
        this.count = count;
        this.properties = properties;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public <T> From<T> from(Class<T> table) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            if (columns.length() > 0) columns.append(", ");
            columns.append(property.getQuery());
        }
        String list = columns.length() == 0 ? "*" : columns.toString();
        return new From<>("SELECT " + (distinct ? "DISTINCT " : "") + (count ? "COUNT(" + list + ")" : list), table);
    }
}
