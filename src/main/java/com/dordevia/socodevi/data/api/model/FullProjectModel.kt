/*
 * Project record with code, label, optional context and categories; id -1 and empty strings mean
 * unset.
 */
package com.dordevia.socodevi.data.api.model

import com.dordevia.socodevi.data.database.model.ProjectContext

data class FullProjectModel (
  var code: String = "",
  var id: Long = -1,
  var label: String = "",
  var context: ProjectContext? = null,
  var categories: MutableList<FullCategoryModel> = mutableListOf()
)
