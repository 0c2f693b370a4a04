// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the annotation the models carry (compile-only).
package com.raizlabs.android.dbflow.annotation;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public @interface Column {
    String name() default "";

    Class<? extends TypeConverter> typeConverter() default TypeConverter.class;
}
