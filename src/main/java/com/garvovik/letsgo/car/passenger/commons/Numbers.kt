package com.garvovik.letsgo.car.passenger.commons

/** Replaces Arabic-Indic and Persian digits with ASCII ones. */
fun numbersToEnglish(text: String): String = text.map {
    when (it) {
        in '\u0660'..'\u0669' -> '0' + (it - '\u0660')
        in '\u06F0'..'\u06F9' -> '0' + (it - '\u06F0')
        else -> it
    }
}.joinToString("")

@JvmName("toEnglishNumbers")
fun String.numbersToEnglish(): String = numbersToEnglish(this)
