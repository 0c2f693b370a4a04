package com.dordevia.socodevi.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.LocalDate
import java.util.Locale

class DateFormatsTest {
    @Test
    fun dbMonthAndDisplayedMonthConvertBothWays() {
        assertEquals(LocalDate.of(2024, 3, 1), parseDbMonth("032024", Locale.FRENCH))
        assertEquals("Mars 2024", formatCapitalizedMonth("032024", Locale.FRENCH))
        // what the user sees, capitalised, parses back to the stored form
        assertEquals("032024", formatLocaleToDb("Mars 2024", Locale.FRENCH))
    }
}
