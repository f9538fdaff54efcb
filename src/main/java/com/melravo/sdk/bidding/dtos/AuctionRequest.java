package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.bidding.dtos.openrtb.App;
import com.melravo.sdk.bidding.dtos.openrtb.Device;
import com.melravo.sdk.bidding.dtos.openrtb.User;

import java.util.Map;

import lombok.Builder;
import lombok.ToString;

/**
 * The body of a remote auction request: the app, the device, the impression and one bid request
 * per bidder network.
 */
@Builder
@ToString
public class AuctionRequest {
    private String octopusAppId;
    private String gameUserId;
    private String id;
    private Integer sdkVersion;
    private boolean isTestMode;
    private String auctionConfig;
    private Regulations regs;
    private Device device;
    private App app;
    private Impression impression;
    private User user;
    private Map<BidderType, BidRequest> bidderSpecificData;
}
