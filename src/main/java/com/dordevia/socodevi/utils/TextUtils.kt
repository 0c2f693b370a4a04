package com.dordevia.socodevi.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.text.Normalizer

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}


/**
 * Key for accent- and case-insensitive matching, so "Café" and "cafe" compare equal.
 */
fun String.searchable(): String {
    return this.stripAccents().lowercase()
}

/**
 * Remove combining diacritical marks from a string.
 * @receiver The string value to process
 * @return The same string without combining diacritical marks.
 */
fun String.stripAccents(): String {
    val normalized = Normalizer.normalize(this, Normalizer.Form.NFD)
    // NFD first splits a letter like "é" into "e" plus a combining accent, which this regex then
    // removes.
    return Regex("[\\p{InCombiningDiacriticalMarks}]").replace(normalized, "")
}

/**
 * Parses a delimited, comma-separated list of numbers,
 * returning null if any part cannot be parsed.
 */
fun String.toDoubleArray(): DoubleArray? {
    return try {
        substring(1, length - 1)
            .split(",")
            .map { it.toDouble() }
            .toDoubleArray()
    } catch (e: Exception) {
        // A string that is too short, or a piece that is empty or not numeric, yields null instead
        // of throwing.
        null
    }
}
