/*
 * Yes/no indicator row holding the last and current values with their dates, sharing view type 3
 * with RawDataViewModel.
 */
package com.dordevia.socodevi.presentation.forms.viewmodel

data class ManagementToolsViewModel(
   var code: String,
   var lastValue: Boolean,
   var currentValue: Boolean,
   val title: String,
   var date: String,
   val lastValueDate: String
) : IndicatorViewModel() {
   override val viewType: Int
      get() = 3
}
