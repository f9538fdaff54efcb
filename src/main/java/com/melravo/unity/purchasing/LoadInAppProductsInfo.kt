/*
 * Passes productIds to loadProductsInfoByType with the INAPP type and returns what it returns.
 */
package com.melravo.unity.purchasing

import com.android.billingclient.api.BillingClient

suspend fun BillingService.loadInAppProductsInfo(productIds: List<String>) = loadProductsInfoByType(productIds, BillingClient.ProductType.INAPP)
