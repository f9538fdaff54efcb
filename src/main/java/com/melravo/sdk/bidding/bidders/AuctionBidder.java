/*
 * Holds one network's bid payload, built once from the app id, unit id, token and hybrid flag,
 * plus a custom-property map set separately. Subclasses only name their BidderType.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;

import java.util.Map;

/**
 * One network's part in a remote auction.
 */
public abstract class AuctionBidder {
    private final BidRequest payload;
    /**
     * Null until setCustomProperties runs; setting it here leaves the payload's own
     * customProperties untouched.
     */
    private Map<String, String> customProperties;

    protected AuctionBidder(String appId, String unitId, String token, boolean isHybrid) {
        payload = new BidRequest(appId, unitId, token, isHybrid);
    }

    public void setCustomProperties(Map<String, String> customProperties) {
        this.customProperties = customProperties;
    }

    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    public BidRequest getPayload() {
        return payload;
    }

    public abstract BidderType getBidderType();
}
