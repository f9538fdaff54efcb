/*
 * Shared string constants for log tagging and the billing preferences store.
 */
package com.melravo.unity.purchasing

object Constants {
    const val TAG = "GooglePlayPurchasing"
    const val PREFERENCES_NAME = "BillingPreferences"
    const val FIRST_LAUNCH_KEY = "FirstLaunchTime"
}
