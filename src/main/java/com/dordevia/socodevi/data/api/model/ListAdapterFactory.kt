package com.dordevia.socodevi.data.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Serves a ListAdapter for List<E> (or Collection<E>) of the given element class, so such a list
 * may arrive as a bare array or wrapped in a one-field object. Other types are left to the next
 * factory.
 */
class ListAdapterFactory<E>(private val ofClass: Class<E>) : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val rawType = Types.getRawType(type)
        if (annotations.isNotEmpty() || (rawType != List::class.java && rawType != Collection::class.java)) return null
        if (Types.getRawType(Types.collectionElementType(type, Collection::class.java)) != ofClass) return null
        return ListAdapter(moshi, ofClass)
    }
}
