/*
 * Declares the billing operations a store backend offers: setup from a Context, loading products
 * and purchases, buying or changing subscriptions from an Activity, and acknowledging or consuming
 * by purchase token. Load methods return nothing, so their data does not come back as return
 * values.
 */
package com.melravo.unity.purchasing

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

interface IBillingService {

    /**
     * initialize is the only member declared to throw, with the NameNotFoundException that
     * PackageManager raises when a package lookup fails.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun initialize(context: Context)

    fun canMakePurchase(): Boolean

    fun loadProductsInfo(productIds: List<String>)

    fun purchaseProduct(productId: String, activity: Activity)

    fun updateSubscription(productId: String, newProductId: String, prorationMode: Int, activity: Activity)

    fun loadPurchases()

    fun loadPurchasesUpdates()

    fun acknowledgePurchase(purchaseToken: String)

    fun consumePurchase(purchaseToken: String)

    fun openSubscriptionsMenu(activity: Activity)

    fun isFeatureSupported(featureCode: Int): Boolean
}
