/*
 * Sealed base for form list items, where each subclass reports its view type number.
 */
package com.dordevia.socodevi.presentation.forms.viewmodel

sealed class IndicatorViewModel {
   abstract val viewType: Int
}
