package com.melravo.unity.purchasing.extensions

// Known replacement modes pass through unchanged; anything else maps to 0.
internal fun Int.toReplacementMode() = when (this) {
    // 4 is not listed, so it maps to 0.
    0 -> 0
    1 -> 1
    2 -> 2
    3 -> 3
    5 -> 5
    6 -> 6
    else -> 0
}
