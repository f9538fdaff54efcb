/*
 * Asks the billing client for the user's current subscriptions through the suspending
 * queryPurchasesAsync extension, returning the result and purchase list together.
 */
package com.melravo.unity.purchasing

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

suspend fun BillingService.querySubsPurchases() : PurchasesResult =
    billingClient.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS).build(),
    )
