package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.mediation.AdType;

/**
 * One ironSource instance of one ad type. Its key is what of() gives for the same pair, so a
 * listener stored under one is found with the other.
 */
class AdIdentifier {

    private final AdType adType;
    private final String instanceId;

    AdIdentifier(AdType adType, String instanceId) {
        this.adType = adType;
        this.instanceId = instanceId;
    }

    static String of(AdType adType, String instanceId) {
        return adType.name() + ":" + instanceId;
    }

    String getKey() {
        return of(adType, instanceId);
    }

    AdType getAdType() {
        return adType;
    }

    String getInstanceId() {
        return instanceId;
    }
}
