/*
 * Forwards queried in-app results and an optional, nullable subscription result to
 * completeLoadAllPurchases unchanged.
 */
package com.melravo.unity.purchasing

import com.android.billingclient.api.PurchasesResult

fun BillingService.loadPurchases(inAppPurchases: PurchasesResult, subsPurchases: PurchasesResult?) {
    completeLoadAllPurchases(inAppPurchases, subsPurchases)
}
