/*
 * Kinds of client auction; the enum defines a single one.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AuctionClientType implements Proguard.Keep {
    FACEBOOK_BIDDING_KIT
}
