/*
 * Request body carrying management tool indicators for an organization, month and year; the
 * secondary constructor fills it from stored value models, the no-arg one leaves empty defaults.
 */
package com.dordevia.socodevi.data.api.model

import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel

class ManagementToolFormRequest() {
	var organization: String = ""
	var month: String = ""
	var year: String = ""
	var indicators: Map<String, String> = mutableMapOf()
	var submit: Int = 0

	constructor(organizationId: String,
	            managementToolValueModels: List<ManagementToolsValueModel>,
	            month: String,
	            year: String): this() {
		val indicators = mutableMapOf<String, String>()
		// Keyed by code, so a repeated code keeps only the last value.
		managementToolValueModels.forEach { answer ->
			indicators[answer.code] = answer.value.toString()
		}
		this.indicators = indicators
		this.organization = organizationId
		this.month = month
		this.year = year
		// STATE_SEND (3) is declared in RawDataFormRequest.kt in this package.
		submit = STATE_SEND
	}
}
