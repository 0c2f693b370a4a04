/*
 * Text indicator row holding the last and current values, both empty by default, and sharing view
 * type 3 with ManagementToolsViewModel.
 */
package com.dordevia.socodevi.presentation.forms.viewmodel

data class RawDataViewModel(
   var code: String,
   var lastValue: String = "",
   var currentValue: String = "",
   val title: String,
   var date: String,
   val lastValueDate: String
) : IndicatorViewModel() {
   override val viewType: Int
      get() = 3
}
