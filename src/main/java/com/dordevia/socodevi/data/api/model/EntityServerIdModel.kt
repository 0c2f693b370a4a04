/*
 * Pairs an id with a form id, both required.
 */
package com.dordevia.socodevi.data.api.model

class EntityServerIdModel(var id: String, var formId: String)
