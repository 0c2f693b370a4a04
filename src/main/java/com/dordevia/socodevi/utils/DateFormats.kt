/*
 * Converts months between a compact storage string of two-digit month and four-digit year, such as
 * "032021", and a locale-spelled display string, such as "March 2021". It uses ThreeTen formatters
 * built for the given locale. Parsing supplies day 1, so every parsed LocalDate is the first of
 * its month, and the two formats convert into each other through it.
 */
package com.dordevia.socodevi.utils

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField
import java.util.Locale

fun LocalDate.asDbString(locale: Locale): String {
    return this.format(DateTimeFormatter.ofPattern("MMyyyy", locale))
}

fun LocalDate.asLocaleString(locale: Locale): String {
    return this.format(DateTimeFormatter.ofPattern("MMMM yyyy", locale)).capitalize()
}

fun parseDbMonth(dbMonth: String, locale: Locale): LocalDate {
    val builder = DateTimeFormatterBuilder()
    builder.appendPattern("MMyyyy")
    // The pattern has no day field, so LocalDate.parse needs this default; "032021" yields
    // 2021-03-01.
    builder.parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
    val formatter = builder.toFormatter(locale)
    return LocalDate.parse(dbMonth, formatter)
}

fun formatCapitalizedMonth(dbMonth: String, locale: Locale): String {
    val date = parseDbMonth(dbMonth, locale)
    val formattedDate = date.asLocaleString(locale)
    return formattedDate.capitalize()
}

fun parseLocaleMonth(input: String, locale: Locale): LocalDate {
    val builder = DateTimeFormatterBuilder()
    // Lets lowercase input such as "march 2021" match the locale's month name.
    builder.parseCaseInsensitive()
    builder.parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
    builder.appendPattern("MMMM yyyy")
    val formatter = builder.toFormatter(locale)
    return LocalDate.parse(input, formatter)
}

fun formatLocaleToDb(input: String, locale: Locale): String {
    val date = parseLocaleMonth(input, locale)
    return date.asDbString(locale)
}
