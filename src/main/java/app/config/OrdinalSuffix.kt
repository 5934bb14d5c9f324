package app.config

/**
 * Returns ordinal suffix for given number
 */
val Int.ordinalSuffix: String get() = if (this % 100 in 11..13) {
    "th"
} else when (this % 10) {
    // 11, 12 and 13 return earlier, so 21 gives "st" and 112 gives "th".
    1 -> "st"
    2 -> "nd"
    3 -> "rd"
    else -> "th"
}
