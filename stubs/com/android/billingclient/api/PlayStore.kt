package com.android.billingclient.api

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the Play store that Google Play Billing talks to on a device (billing service).
 * Whoever runs it puts in the products it sells. It owns no purchases, and its checkout ends with
 * the user not paying: a purchase is owned only once a checkout returns it as paid.
 */
object PlayStore {

    /** The buyer's side of a billing flow: the purchases paid for, or null when the user does not pay. */
    fun interface Checkout {
        fun pay(activity: Activity, params: BillingFlowParams): List<Purchase>?
    }

    @JvmField @Volatile var available = true
    @JvmField val unsupportedFeatures: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @JvmField @Volatile var checkout = Checkout { _, _ -> null }

    private val products = mutableMapOf<String, ProductDetails>()
    // Owned purchases by token, each with its product type.
    private val purchases = mutableMapOf<String, Pair<String, Purchase>>()

    @Synchronized
    fun addProduct(product: ProductDetails) {
        products[product.productId] = product
    }

    @Synchronized
    fun reset() {
        available = true
        unsupportedFeatures.clear()
        checkout = Checkout { _, _ -> null }
        products.clear()
        purchases.clear()
    }

    @Synchronized
    internal fun products(params: QueryProductDetailsParams) =
        params.productList.mapNotNull { wanted -> products[wanted.productId]?.takeIf { it.productType == wanted.productType } }

    @Synchronized
    internal fun purchases(productType: String) = purchases.values.filter { it.first == productType }.map { it.second }

    @JvmStatic
    fun buy(activity: Activity, params: BillingFlowParams): List<Purchase>? {
        val paid = checkout.pay(activity, params) ?: return null
        synchronized(this) {
            params.subscriptionUpdateParams?.let { purchases.remove(it.oldPurchaseToken) }
            val productType = params.productDetailsParamsList.first().productDetails.productType
            paid.forEach { purchases[it.purchaseToken] = productType to it }
        }
        return paid
    }

    @Synchronized
    internal fun acknowledge(purchaseToken: String): Int {
        val (productType, purchase) = purchases[purchaseToken] ?: return BillingClient.BillingResponseCode.ITEM_NOT_OWNED
        purchases[purchaseToken] = productType to purchase.acknowledged()
        return BillingClient.BillingResponseCode.OK
    }

    @Synchronized
    internal fun consume(purchaseToken: String) =
        if (purchases.remove(purchaseToken) == null) BillingClient.BillingResponseCode.ITEM_NOT_OWNED else BillingClient.BillingResponseCode.OK
}
