// Stands in for DBFlow 4's RxJava 2 extensions (com.raizlabs.android.dbflow.rx2), which no registry
// serves: a query that runs when subscribed, as a Single of its rows or a Maybe of its first row.
package com.raizlabs.android.dbflow.rx2.kotlinextensions

import com.raizlabs.android.dbflow.sql.language.ModelQueriable
import io.reactivex.Maybe
import io.reactivex.Single

fun <T : Any> ModelQueriable<T>.rx(): RXModelQueriable<T> = RXModelQueriable(this)

class RXModelQueriable<T : Any>(private val queriable: ModelQueriable<T>) {
    fun queryList(): Single<List<T>> = Single.fromCallable { queriable.queryList() }

    fun querySingle(): Maybe<T> = Maybe.fromCallable<T> { queriable.querySingle() }
}
