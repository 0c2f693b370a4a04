/*
 * Wraps form content as an untyped Jackson JsonNode tree.
 */
package com.dordevia.socodevi.data.api.model

import com.fasterxml.jackson.databind.JsonNode

class FormData(var formData: JsonNode)
