/*
 * Forwards queried in-app results and an optional, nullable subscription result to
 * completeLoadPurchaseUpdates unchanged.
 */
package com.melravo.unity.purchasing

import com.android.billingclient.api.PurchasesResult

fun BillingService.loadPurchasesUpdates(inAppPurchases: PurchasesResult, subsPurchases: PurchasesResult?) {
    completeLoadPurchaseUpdates(inAppPurchases, subsPurchases)
}
