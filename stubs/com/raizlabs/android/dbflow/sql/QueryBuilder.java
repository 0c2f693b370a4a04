// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: backtick quoting of names.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    public static String quote(String name) {
        return "`" + name + "`";
    }

    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.startsWith("`") && name.endsWith("`") && name.length() > 1)) {
            return quote(name);
        }
        return name;
    }
}
