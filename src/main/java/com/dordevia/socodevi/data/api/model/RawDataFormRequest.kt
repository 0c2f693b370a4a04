/*
 * Request body carrying raw data indicators for an organization, month and year, filled from
 * stored values keyed by code.
 */
package com.dordevia.socodevi.data.api.model

import com.dordevia.socodevi.data.database.model.RawDataValueModel

/**
 * Submit value that both form requests set when built from stored values.
 */
const val STATE_SEND = 3

class RawDataFormRequest() {
	var organization: String = ""
	var month: String = ""
	var year: String = ""
	var indicators: Map<String, String> = mutableMapOf()
	var submit: Int = 0

	constructor(organizationId: String,
	            rawDataValueModels: List<RawDataValueModel>,
	            month: String,
	            year: String): this() {
		val indicators = mutableMapOf<String, String>()
		// A repeated code overwrites the earlier entry, so the last value wins.
		rawDataValueModels.forEach { answer ->
			indicators[answer.code] = answer.value
		}
		this.indicators = indicators
		this.organization = organizationId
		this.month = month
		this.year = year
		submit = STATE_SEND
	}
}
