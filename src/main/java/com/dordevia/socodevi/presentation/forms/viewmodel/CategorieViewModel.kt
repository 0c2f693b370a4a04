/*
 * List item holding a category title, reported with view type 2.
 */
package com.dordevia.socodevi.presentation.forms.viewmodel

data class CategorieViewModel(
      val title: String
) : IndicatorViewModel() {
   override val viewType: Int
      get() = 2
}
