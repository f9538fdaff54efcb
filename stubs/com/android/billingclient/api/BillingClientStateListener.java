package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingClientStateListener (billing service). */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
