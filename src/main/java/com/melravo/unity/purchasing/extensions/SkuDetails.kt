/*
 * Converts Play Billing SkuDetails into product DTOs, one at a time or as a whole list wrapped in
 * a ProductListDto.
 */
package com.melravo.unity.purchasing.extensions

import com.android.billingclient.api.SkuDetails
import com.melravo.unity.purchasing.dto.ProductDto
import com.melravo.unity.purchasing.dto.ProductListDto

fun SkuDetails.toProductDto(): ProductDto {
    // Arguments are positional, so their order must match ProductDto's constructor parameters.
    return ProductDto(
            sku,
            title,
            description,
            price,
            priceCurrencyCode,
            priceAmountMicros,
            subscriptionPeriod,
            type)
}

/**
 * Keeps list order; an empty list gives a ProductListDto holding an empty list.
 */
fun List<SkuDetails>.toProductsListDto() = ProductListDto(map { it.toProductDto() })
