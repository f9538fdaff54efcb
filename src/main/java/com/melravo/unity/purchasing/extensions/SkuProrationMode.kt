package com.melravo.unity.purchasing.extensions

import com.android.billingclient.api.BillingFlowParams

// Known proration modes pass through; any other value becomes the unknown policy.
fun Int.toSkuProrationMode() = when (this) {
    // Only these five constants pass through, so any mode not named here, including zero or a
    // newer one, becomes the unknown policy.
    BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION,
    BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE,
    BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION,
    BillingFlowParams.ProrationMode.DEFERRED,
    BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE -> this
    else -> BillingFlowParams.ProrationMode.UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY
}
