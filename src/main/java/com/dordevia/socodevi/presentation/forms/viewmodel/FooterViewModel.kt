/*
 * Footer list item whose view type is the type it was built with, and it is enabled by default.
 */
package com.dordevia.socodevi.presentation.forms.viewmodel

data class FooterViewModel(
      val type: Int,
      var isEnabled: Boolean = true
) : IndicatorViewModel() {
   override val viewType: Int
      get() = type
}
