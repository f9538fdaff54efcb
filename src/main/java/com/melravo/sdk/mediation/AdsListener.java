/*
 * Callback contract the SDK uses to report initialization results and per-placement ad events;
 * each ad event carries the placement, and most also carry the ad type plus tracking ids for the
 * unit and auction.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public interface AdsListener extends Proguard.Keep {
    void onInitialized();

    void onInitializationFailed(String message);

    void onOpened(String placement, AdType adType, String trackingUnitId, String trackingAuctionId);

    /**
     * Carries the new AdState but no unit tracking id.
     */
    void onStateChanged(String placement, AdType adType, AdState adState, String trackingAuctionId);

    void onClosed(String placement, AdType adType, String trackingUnitId, String trackingAuctionId);

    void onRewardedVideoCompleted(String placement, String trackingUnitId, String trackingAuctionId);

    void onFailedToShow(String placement, AdType adType, String trackingUnitId, String trackingAuctionId,
                        AdError error);

    void onImpression(String placement, AdType adType, String trackingUnitId, String trackingAuctionId);

    void onClicked(String placement, AdType adType, String trackingUnitId, String trackingAuctionId);
}
