package com.ogury.ed;

import com.ogury.core.OguryError;

/** Stand-in for Ogury's OguryInterstitialAdListener (ad service). */
public interface OguryInterstitialAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError error);
}
