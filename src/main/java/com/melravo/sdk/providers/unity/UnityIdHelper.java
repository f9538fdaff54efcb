package com.melravo.sdk.providers.unity;

/**
 * Unity Ads unit ids are "<prefix>:<placementId>", as the other networks' ids are.
 */
public final class UnityIdHelper {

    private UnityIdHelper() {
    }

    /**
     * Example: "u:rewardedVideo" gives "rewardedVideo"; an id without ':' is the placement id.
     */
    public static String extractPlacementId(String unitId) {
        return unitId.substring(unitId.lastIndexOf(':') + 1);
    }
}
