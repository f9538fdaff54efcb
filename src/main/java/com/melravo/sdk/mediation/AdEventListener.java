package com.melravo.sdk.mediation;

import androidx.annotation.NonNull;

/**
 * Callbacks for the ad lifecycle. AuctionManager is registered under this interface.
 */
public interface AdEventListener {

    //when the ad is ready to be shown
    void onAdReady();

    //ad was shown and closed.
    void onAdClosed();

    //when during loading, another ad was requested.
    void onAdRequested(@NonNull String placementName, @NonNull AdType loadingAdtype);

}
