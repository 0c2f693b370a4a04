/*
 * List item offering a list of dates and a changeable current date, with view type 0.
 */
package com.dordevia.socodevi.presentation.forms.viewmodel

data class DateSelectorViewModel(
     val dates: List<String>,
     var currentDate: String
) : IndicatorViewModel() {
   override val viewType: Int
      get() = 0
}
