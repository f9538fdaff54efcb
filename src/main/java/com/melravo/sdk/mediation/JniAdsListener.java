/*
 * Forwards every AdsListener callback to native code through one JNI method, passing the callback
 * name and five string slots, with unused slots filled with empty strings. Enum arguments are sent
 * as their name(), so a null adType, adState or error throws here.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public class JniAdsListener implements Proguard.Keep, AdsListener {

    @Override
    public void onClicked(String placement, AdType adType, String trackingUnitId, String trackingAuctionId) {
        sendEventToCpp("onClicked", placement, adType.name(), trackingUnitId, trackingAuctionId, "");
    }

    @Override
    public void onClosed(String placement, AdType adType, String trackingUnitId, String trackingAuctionId) {
        sendEventToCpp("onClosed", placement, adType.name(), trackingUnitId, trackingAuctionId, "");
    }

    @Override
    public void onFailedToShow(String placement, AdType adType, String trackingUnitId, String trackingAuctionId, AdError error) {
        sendEventToCpp("onFailedToShow", placement, adType.name(), trackingUnitId, trackingAuctionId, error.name());
    }

    @Override
    public void onImpression(String placement, AdType adType, String trackingUnitId, String trackingAuctionId) {
        sendEventToCpp("onImpression", placement, adType.name(), trackingUnitId, trackingAuctionId, "");
    }

    @Override
    public void onInitializationFailed(String message) {
        // The message travels in the placementId slot.
        sendEventToCpp("onInitializationFailed", message, "", "", "", "");
    }

    @Override
    public void onInitialized() {
        sendEventToCpp("onInitialized", "", "", "", "", "");
    }

    @Override
    public void onOpened(String placement, AdType adType, String trackingUnitId, String trackingAuctionId) {
        sendEventToCpp("onOpened", placement, adType.name(), trackingUnitId, trackingAuctionId, "");
    }

    @Override
    public void onRewardedVideoCompleted(String placement, String trackingUnitId, String trackingAuctionId) {
        // Having no ad type, this callback shifts the tracking ids one slot left, so the native
        // side must read the slots by callback name.
        sendEventToCpp("onRewardedVideoCompleted", placement, trackingUnitId, trackingAuctionId, "", "");
    }

    @Override
    public void onStateChanged(String placement, AdType adType, AdState adState, String trackingAuctionId) {
        // The state name occupies the trackingUnitId slot, since this callback has no unit id.
        sendEventToCpp("onStateChanged", placement, adType.name(), adState.name(), trackingAuctionId, "");
    }

    /**
     * Calling it before its native implementation is loaded throws UnsatisfiedLinkError.
     */
    public native void sendEventToCpp(String name, String placementId, String adType, String trackingUnitId, String trackingAuctionId, String error);
}
