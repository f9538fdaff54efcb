package com.ogury.ed;

/** Stand-in for Ogury's OguryOptinVideoAdListener (ad service). */
public interface OguryOptinVideoAdListener extends OguryInterstitialAdListener {
    void onAdRewarded(OguryReward reward);
}
