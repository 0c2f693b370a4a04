/*
 * Header list item with the last and current entry dates, reported as view type 1.
 */
package com.dordevia.socodevi.presentation.forms.viewmodel

data class HeaderViewModel(
      val lastEntryDate: String,
      var currentEntryDate: String
) : IndicatorViewModel() {
   /**
    * These counters are declared in the body, so equals, hashCode and copy ignore them, and each
    * starts at 0.
    */
   var totalEntryNb: Int = 0
   var lastEntryNb: Int = 0
   var currentEntryNb: Int = 0
   override val viewType: Int
      get() = 1
}
