/*
 * Runs a purchase-history query for one-time products and discards the returned result, so the
 * caller learns nothing from it.
 */
package com.melravo.unity.purchasing

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.queryPurchaseHistory

suspend fun BillingService.refreshInAppBillingCache() {
    val params = QueryPurchaseHistoryParams.newBuilder().setProductType(ProductType.INAPP)
    billingClient.queryPurchaseHistory(params.build())
}
