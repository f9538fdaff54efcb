/*
 * Maps an integer code to a feature-type string, defaulting to "subscriptions" outside 0–4.
 */
package com.melravo.unity.purchasing.extensions

internal fun Int.toFeatureType(): String = when (this) {
    0 -> "subscriptions"
    1 -> "subscriptionsUpdate"
    2 -> "priceChangeConfirmation"
    3 -> "bbb"
    4 -> "fff"
    else -> "subscriptions"
}
