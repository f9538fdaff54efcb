/*
 * Makes the same call as launchPurchaseFlow; any subscription change comes from how flowParams was
 * built.
 */
package com.melravo.unity.purchasing

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams

suspend fun BillingService.launchSubscriptionUpdateFlow(activity: Activity, flowParams: BillingFlowParams) =
        billingClient.launchBillingFlow(activity, flowParams)
