// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the annotation the models carry (compile-only).
package com.raizlabs.android.dbflow.annotation;

public @interface ForeignKeyReference {
    String columnName();

    Class<?> columnType();

    String foreignKeyColumnName();
}
