/*
 * Each call returns at once without suspending, while billing-ktx suspends until the Play store's
 * callback answers.
 */
package com.android.billingclient.api

// Stand-in for Google Play Billing's Kotlin extensions, billing-ktx (billing service): the suspend
// calls that the purchasing plug-in makes, answered by the PlayStore stand-in.

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

data class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<Purchase>?)

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

private fun ok() = BillingResult(BillingClient.BillingResponseCode.OK, "")

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) =
    if (isReady) ProductDetailsResult(ok(), PlayStore.products(params)) else ProductDetailsResult(BillingClient.disconnected(), null)

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams) =
    if (isReady) PurchasesResult(ok(), PlayStore.purchases(params.productType)) else PurchasesResult(BillingClient.disconnected(), emptyList())

suspend fun BillingClient.queryPurchaseHistory(params: QueryPurchaseHistoryParams) =
    if (isReady) PurchaseHistoryResult(ok(), PlayStore.purchases(params.productType)) else PurchaseHistoryResult(BillingClient.disconnected(), null)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams) =
    if (isReady) BillingResult(PlayStore.acknowledge(params.purchaseToken), "") else BillingClient.disconnected()

suspend fun BillingClient.consumePurchase(params: ConsumeParams) =
    ConsumeResult(if (isReady) BillingResult(PlayStore.consume(params.purchaseToken), "") else BillingClient.disconnected(), params.purchaseToken)
