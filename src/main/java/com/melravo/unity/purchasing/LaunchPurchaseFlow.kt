/*
 * Opens the Play billing screen by handing the params straight to billingClient, returning its
 * BillingResult.
 */
package com.melravo.unity.purchasing

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams

suspend fun BillingService.launchPurchaseFlow(activity: Activity, billingFlowParams: BillingFlowParams) =
    billingClient.launchBillingFlow(activity, billingFlowParams)
