// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: a column as it appears in a select list.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    String getQuery();
}
