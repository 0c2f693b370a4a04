// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: a query that loads rows into models of one table.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface ModelQueriable<T> {
    List<T> queryList();

    T querySingle();
}
