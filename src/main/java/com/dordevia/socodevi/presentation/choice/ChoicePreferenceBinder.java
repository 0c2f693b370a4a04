/*
 * Injects a SharedPreferences instance into a ChoiceActivity by assigning its field directly.
 */
package com.dordevia.socodevi.presentation.choice;

import android.content.SharedPreferences;

public final class ChoicePreferenceBinder {
  public static void bindPreferences(ChoiceActivity target, SharedPreferences preferences) {
    target.sharedPreferences = preferences;
  }
}
