// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: a column whose values pass through a type converter, looked up on the registered adapter.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class TypeConvertedProperty<DB, Model> extends Property<Model> {
    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }

    private final boolean convertToDB;
    private final TypeConverterGetter getter;

    public TypeConvertedProperty(Class<?> table, String name, boolean convertToDB, TypeConverterGetter getter) {
        super(table, name);
        this.convertToDB = convertToDB;
        this.getter = getter;
    }

    public TypeConverter getTypeConverter() {
        return getter.getTypeConverter(getTable());
    }
}
