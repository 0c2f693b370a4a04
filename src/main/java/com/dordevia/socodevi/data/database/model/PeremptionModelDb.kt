/*
 * Pairs a string id with a Long time value that defaults to zero.
 */
package com.dordevia.socodevi.data.database.model

data class PeremptionModelDb(
        var id: String ="",
        var time: Long =0

)
