/*
 * Contract for a mediated ad adapter: load for a placement, show, report its ad type and release
 * resources.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

public interface MediationAd {
    void load(Context context, String placementName);
    AdType getAdType();
    void showAd(Context context);
    void dispose();
}
