package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's InneractiveFullScreenAdRewardedListener (ad service). */
public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
