// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: a table alias, as given to Property.withTable.
package com.raizlabs.android.dbflow.sql.language;

public class NameAlias {
    private final String name;

    private NameAlias(String name) {
        this.name = name;
    }

    public static NameAlias of(String name) {
        return new NameAlias(name);
    }

    public String getName() {
        return name;
    }
}
