package com.dordevia.socodevi.data.api.model

/**
 * The value that both form request constructors assign to submit.
 */
const val STATE_SEND = 3
