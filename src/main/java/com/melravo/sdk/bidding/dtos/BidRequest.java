package com.melravo.sdk.bidding.dtos;

import java.util.Map;

import lombok.ToString;

/**
 * What one bidder network needs to bid: its app and unit ids, its bidder token, and the custom
 * properties its unit asks for.
 */
@ToString
public class BidRequest {
    private final String appId;
    private final String unitId;
    private final String token;
    private final boolean isHybrid;
    private Map<String, String> customProperties;

    public BidRequest(String appId, String unitId, String token, boolean isHybrid) {
        this.appId = appId;
        this.unitId = unitId;
        this.token = token;
        this.isHybrid = isHybrid;
    }

    public void setCustomProperties(Map<String, String> customProperties) {
        this.customProperties = customProperties;
    }
}
