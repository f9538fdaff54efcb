/*
 * Carries one purchase's state, time, token and acknowledge and renewal flags, keeping the raw
 * originalJson with its signature.
 */
package com.melravo.unity.purchasing.dto

data class PurchaseDto(
        val purchaseState: Int,
        val purchaseTime: Long,
        val productId: String,
        val orderId: String,
        val purchaseToken: String,
        val isAcknowledged: Boolean,
        val isAutoRenewing: Boolean,
        val originalJson: String,
        val signature: String
)
