/*
 * Enumerates the seven states a bidder can take, from auction readiness to consumption.
 */
package com.melravo.sdk.biddersregistry;

public enum BiddersRegistryBidderState {
    READY_FOR_NEW_AUCTION,
    IN_AUCTION,
    HAS_RECEIVED_BID,
    LOADED,
    FAILED_TO_LOAD,
    EXPIRED,
    AD_CONSUMED,
}
