/*
 * Splits a plate string made of digits, then letters, then digits, into display parts in Latin and
 * Arabic-Indic form. Each part is computed lazily on first read with the same regex. For example,
 * 123kh4567 gives alphanumericEnglish 123KH, alphanumericArabic ١٢٣خ, numbersEnglish 4567 and
 * numbersArabic ٤٥٦٧.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

class CarPlateGenerator(inputString: String) {
    private val matchingRegex = "(\\d+)(\\D+)(\\d+)"
    /**
     * True when the whole input does not fit the pattern; in that case both alphanumeric parts are
     * empty strings.
     */
    private val isInputDeformed by lazy { !Regex(matchingRegex).matches(inputString) }
    val alphanumericArabic by lazy {
        val numberEnglish = inputString.replace(Regex(matchingRegex), "$1")
        val stringEnglish = inputString.replace(Regex(matchingRegex), "$2")
        val alphanumericArabic = numberEnglish.map(::toArabic)
        val plateArabic = alphanumericArabic.joinToString("") + toArabicLetter(stringEnglish)

        if (isInputDeformed) "" else plateArabic
    }
    val alphanumericEnglish by lazy {
        if(isInputDeformed)""
        else
            inputString.replace(Regex(matchingRegex), "$1$2")
                    .toUpperCase()
    }
    val numbersEnglish by lazy {
        // When the input is deformed, any partial match is cut down to its first digit group, and
        // text with no match passes through unchanged.
        inputString.replace(Regex(matchingRegex), if (isInputDeformed) "$1" else "$3" )
                .toUpperCase()
    }
    val numbersArabic by lazy {
        inputString.replace(Regex(matchingRegex), if (isInputDeformed) "$1" else "$3" )
                .map(::toArabic)
                .joinToString("")
    }
    fun toArabic(char: Char): Char {
        return when(char) {
            '1' -> '١'
            '2' -> '٢'
            '3' -> '٣'
            '4' -> '٤'
            '5' -> '٥'
            '6' -> '٦'
            '7' -> '٧'
            '8' -> '٨'
            '9' -> '٩'
            '0' -> '٠'
            else -> '٠'
        }
    }

    fun toArabicLetter(string: String) = when(string.toLowerCase()) {
        "kh" -> 'خ'
        else -> 'خ'
    }
}
