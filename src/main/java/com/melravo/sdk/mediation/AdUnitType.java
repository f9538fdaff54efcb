package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * PRICE units have a fixed rpm; AUCTION units bid in the client auction.
 */
public enum AdUnitType implements Proguard.Keep {
    PRICE,
    AUCTION
}
