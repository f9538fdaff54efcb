/*
 * Two custom negative integer result codes, grouped as compile-time constants.
 */
package com.melravo.unity.purchasing

object CustomResponseCodes {
    const val NOT_FOUND_PURCHASE = -100
    const val NOT_FOUND_PRODUCT_INFO = -101
}
