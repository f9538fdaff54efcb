package com.melravo.unity.purchasing.extensions

import com.android.billingclient.api.ProductDetails
import com.melravo.unity.purchasing.dto.ProductDto
import com.melravo.unity.purchasing.dto.ProductListDto

/**
 * Products without a one-time offer get empty price strings and Long.MAX_VALUE micros.
 * discountPrice is the price of the first pricing phase of the first subscription offer, or "null" if there is
 * none.
 */
internal fun ProductDetails.toProductDto() = ProductDto(
    productId = productId,
    title = title,
    description = description,
    localizedPrice = oneTimePurchaseOfferDetails?.formattedPrice ?: "",
    currencyCode = oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "",
    priceAmountMicros = oneTimePurchaseOfferDetails?.priceAmountMicros ?: Long.MAX_VALUE,
    discountPrice = subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.first()?.formattedPrice.toString(),
    type = productType,
)

internal fun List<ProductDetails>.toProductsListDto() = ProductListDto(map { it.toProductDto() })
