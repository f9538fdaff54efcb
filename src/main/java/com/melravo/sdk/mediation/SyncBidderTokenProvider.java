package com.melravo.sdk.mediation;

/**
 * Callers block until a token is returned.
 */
public interface SyncBidderTokenProvider {

    /**
     * Synchronously get bidder token
     */
    String getBidderToken();

}
