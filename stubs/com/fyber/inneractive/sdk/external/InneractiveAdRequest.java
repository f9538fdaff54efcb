package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's InneractiveAdRequest (ad service): the spot an ad is asked for. */
public class InneractiveAdRequest {

    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }
}
