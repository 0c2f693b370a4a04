// Stands in for DBFlow 4 (com.raizlabs.android.dbflow), which no registry serves: the annotation the models carry (compile-only).
package com.raizlabs.android.dbflow.annotation;

public @interface ForeignKey {
    boolean stubbedRelationship() default false;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyReference[] foreignKeyReferences() default {};
}
