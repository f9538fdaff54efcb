/*
 * Carries one product's store details, with its price both as a display string and as
 * priceAmountMicros.
 */
package com.melravo.unity.purchasing.dto

data class ProductDto(
        val productId: String,
        val title: String,
        val description: String,
        val localizedPrice: String,
        val currencyCode: String,
        val priceAmountMicros: Long,
        val discountPrice: String,
        val type: String
)
