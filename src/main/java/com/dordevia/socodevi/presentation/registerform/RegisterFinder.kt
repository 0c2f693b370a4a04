package com.dordevia.socodevi.presentation.registerform

import com.dordevia.socodevi.data.api.model.RegisterModel
import io.reactivex.functions.Function

/**
 * Used as a map step, so a null result ends the stream with an error in RxJava 2.
 */
class RegisterFinder(private val registerId: Long) : Function<List<RegisterModel>, RegisterModel> {
    // Picks the register with the wanted id, or null when none matches
    override fun apply(registers: List<RegisterModel>): RegisterModel? {
        return registers.find { it.id == this.registerId }
    }

}
