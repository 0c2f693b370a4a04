// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: a condition or assignment of a query. Its values are appended to args and stand as ? in the SQL.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    String toSql(List<Object> args);
}
