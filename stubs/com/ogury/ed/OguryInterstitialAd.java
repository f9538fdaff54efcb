package com.ogury.ed;

import android.content.Context;

/** Stand-in for Ogury's OguryInterstitialAd (ad service). */
public class OguryInterstitialAd extends OguryFullScreenAd {

    /**
     * Both arguments are ignored here, while Ogury loads ads for the given ad unit.
     */
    public OguryInterstitialAd(Context context, String adUnitId) {
    }

    public void setListener(OguryInterstitialAdListener listener) {
        listen(listener);
    }
}
