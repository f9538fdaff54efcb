/*
 * Callbacks reporting ad units loaded, consumed or expired, and a query asking whether a type and
 * placement can be served.
 */
package ads.core;

import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitInfo;

public interface AdAvailabilityListener {

    void onAdUnitConsumed(AdUnitInfo info);

    void onAdUnitExpired(AdUnitInfo info);

    void onAdUnitLoaded(AdUnitInfo info);

    boolean isAvailable(AdType type, String placementName);
}
