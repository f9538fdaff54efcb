package com.adcolony.sdk;

/** Stand-in for AdColony's AdColonySignalsListener (ad service). */
public abstract class AdColonySignalsListener {

    public void onSuccess(String signals) {
    }

    public void onFailure() {
    }
}
