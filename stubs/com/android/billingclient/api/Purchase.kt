package com.android.billingclient.api

import org.json.JSONObject

/**
 * Stand-in for Google Play Billing's Purchase (billing service), read from the purchase's JSON as
 * the store signed it.
 */
class Purchase(val originalJson: String, val signature: String) {

    annotation class PurchaseState {
        companion object {
            const val UNSPECIFIED_STATE = 0
            const val PURCHASED = 1
            const val PENDING = 2
        }
    }

    private val json = JSONObject(originalJson)

    val orderId: String? = json.optString("orderId").ifEmpty { null }
    val purchaseToken: String = json.getString("purchaseToken")
    val purchaseTime: Long = json.optLong("purchaseTime")
    val purchaseState: Int = json.optInt("purchaseState", PurchaseState.PURCHASED)
    val isAcknowledged: Boolean = json.optBoolean("acknowledged")
    val isAutoRenewing: Boolean = json.optBoolean("autoRenewing")
    /**
     * Requires a productIds array; Play Billing also falls back to a single productId field.
     */
    val products: List<String> = json.getJSONArray("productIds").let { ids -> List(ids.length()) { ids.getString(it) } }

    internal fun acknowledged() = Purchase(JSONObject(originalJson).put("acknowledged", true).toString(), signature)
}
