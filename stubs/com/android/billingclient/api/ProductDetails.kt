package com.android.billingclient.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for Google Play Billing's ProductDetails (billing service), read from the product's JSON
 * as the store holds it: productId, type, title, description, an optional
 * oneTimePurchaseOfferDetails and optional subscriptionOfferDetails with their pricingPhases.
 */
class ProductDetails(json: String) {

    private val product = JSONObject(json)

    val productId: String = product.getString("productId")
    val productType: String = product.getString("type")
    val title: String = product.optString("title")
    val description: String = product.optString("description")
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? =
        product.optJSONObject("oneTimePurchaseOfferDetails")?.let { OneTimePurchaseOfferDetails(it) }
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        product.optJSONArray("subscriptionOfferDetails")?.objects()?.map { SubscriptionOfferDetails(it) }

    class OneTimePurchaseOfferDetails internal constructor(offer: JSONObject) {
        val formattedPrice: String = offer.getString("formattedPrice")
        val priceCurrencyCode: String = offer.getString("priceCurrencyCode")
        val priceAmountMicros: Long = offer.getLong("priceAmountMicros")
    }

    /**
     * Only pricing phases, without Play Billing's offer token, base plan id and offer id.
     */
    class SubscriptionOfferDetails internal constructor(offer: JSONObject) {
        val pricingPhases = PricingPhases(offer.getJSONArray("pricingPhases").objects().map { PricingPhase(it) })
    }

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    /**
     * Only the formatted price, without Play Billing's micros, currency and billing period.
     */
    class PricingPhase internal constructor(phase: JSONObject) {
        val formattedPrice: String = phase.getString("formattedPrice")
    }
}

private fun JSONArray.objects() = List(length()) { getJSONObject(it) }
