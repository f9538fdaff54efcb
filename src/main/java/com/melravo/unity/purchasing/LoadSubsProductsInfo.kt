/*
 * Passes productIds to loadProductsInfoByType with the SUBS type and returns what it returns.
 */
package com.melravo.unity.purchasing

import com.android.billingclient.api.BillingClient

suspend fun BillingService.loadSubsProductsInfo(productIds: List<String>) = loadProductsInfoByType(productIds, BillingClient.ProductType.SUBS)
