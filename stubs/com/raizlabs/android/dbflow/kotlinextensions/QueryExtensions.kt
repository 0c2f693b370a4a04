// Stands in for DBFlow 4's Kotlin extensions (com.raizlabs.android.dbflow.kotlinextensions), which no
// registry serves: the table alias from a string, from() with a Kotlin class, and eq.
package com.raizlabs.android.dbflow.kotlinextensions

import com.raizlabs.android.dbflow.sql.language.From
import com.raizlabs.android.dbflow.sql.language.NameAlias
import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.sql.language.property.Property
import kotlin.reflect.KClass

val String.nameAlias: NameAlias
    get() = NameAlias.of(this)

infix fun <T : Any> Select.from(modelClass: KClass<T>): From<T> = from(modelClass.java)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
infix fun <T> Property<T>.eq(value: T?): Operator<T> = this.eq(value)
