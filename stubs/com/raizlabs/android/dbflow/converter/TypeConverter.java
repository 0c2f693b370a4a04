// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the base of the
// column converters. In Java so that Kotlin subclasses may take nullable or non-null parameters.
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {
    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
