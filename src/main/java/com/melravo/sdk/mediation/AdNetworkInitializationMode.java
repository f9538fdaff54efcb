package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * When an adapter initializes its ad network SDK.
 */
public enum AdNetworkInitializationMode implements Proguard.Keep {
    INIT_AD_NETWORKS_ON_CONSTRUCTION,
    INIT_AD_NETWORKS_ON_FIRST_LOAD
}
