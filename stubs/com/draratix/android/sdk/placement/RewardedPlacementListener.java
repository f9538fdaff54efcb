package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.DraraTixErrors;

/** Stand-in for Draratix's RewardedPlacementListener (ad service). */
public interface RewardedPlacementListener {
    void onAdAvailable(Placement placement);

    void onAdNotAvailable(Placement placement);

    void onAdStarted(Placement placement);

    void onAdClosed(Placement placement, boolean finished);

    void onAdDisplayError(Placement placement, DraraTixErrors error);

    void onAdExpired(Placement placement);

    void onAdRewarded(Placement placement, String rewardName, int rewardValue);
}
