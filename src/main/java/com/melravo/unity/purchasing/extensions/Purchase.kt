/*
 * Converts billing-library purchases, singly or as lists, into purchase DTOs.
 */
package com.melravo.unity.purchasing.extensions

import com.android.billingclient.api.Purchase
import com.melravo.unity.purchasing.dto.PurchaseDto
import com.melravo.unity.purchasing.dto.PurchasesListDto

/**
 * With several products, only the last product ID is kept; a null orderId becomes an empty string.
 */
internal fun Purchase.toPurchaseDto() = PurchaseDto(
    purchaseState = purchaseState,
    purchaseTime = purchaseTime,
    productId = products.last(),
    orderId = orderId ?: "",
    purchaseToken = purchaseToken,
    isAcknowledged = isAcknowledged,
    isAutoRenewing = isAutoRenewing,
    originalJson = originalJson,
    signature = signature,
)

/**
 * Keeps purchase order.
 */
internal fun List<Purchase>.toPurchasesListDto() = PurchasesListDto(map { it.toPurchaseDto() })
