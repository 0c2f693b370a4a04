package com.dordevia.socodevi.utils

import unnamed.fq
import unnamed.`is`
import unnamed.tr
import unnamed.ur
import java.util.Locale

fun fq.asDbString(locale: Locale): String {
    return this.n(tr.h("MMyyyy", locale))
}

fun fq.asLocaleString(locale: Locale): String {
    return this.n(tr.h("MMMM yyyy", locale)).capitalize()
}

fun parseDbMonth(dbMonth: String, locale: Locale): fq {
    val builder = ur()
    // Same "MMyyyy" pattern as asDbString, so a value written there parses back here.
    builder.j("MMyyyy")
    builder.A(`is`.DAY_OF_MONTH, 1)
    val formatter = builder.F(locale)
    return fq.c0(dbMonth, formatter)
}

fun formatCapitalizedMonth(dbMonth: String, locale: Locale): String {
    val date = parseDbMonth(dbMonth, locale)
    val formattedDate = date.asLocaleString(locale)
    return formattedDate.capitalize()
}

fun parseLocaleMonth(input: String, locale: Locale): fq {
    val builder = ur()
    builder.y()
    builder.A(`is`.DAY_OF_MONTH, 1)
    // Full month name then year, matching asLocaleString, so its output round-trips through this
    // parser.
    builder.j("MMMM yyyy")
    val formatter = builder.F(locale)
    return fq.c0(input, formatter)
}

/**
 * Neither pattern has a day field, so only month and year carry over.
 */
fun formatLocaleToDb(input: String, locale: Locale): String {
    val date = parseLocaleMonth(input, locale)
    return date.asDbString(locale)
}
