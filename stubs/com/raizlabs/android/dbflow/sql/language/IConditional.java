// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: an operand compared by name (a column), e.g. the other side of a join condition.
package com.raizlabs.android.dbflow.sql.language;

public interface IConditional {
    String getQuery();
}
