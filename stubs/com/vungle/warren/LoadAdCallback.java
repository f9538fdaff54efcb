package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Stand-in for Vungle's LoadAdCallback (ad service). */
public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
