/*
 * Tags an AuctionBidder as BidderType.IRONSOURCE; the instance id takes the unit id's place in the
 * BidRequest.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

public class IronSourceBidder extends AuctionBidder {

    public IronSourceBidder(String appId, String instanceId, String token, boolean isHybrid) {
        super(appId, instanceId, token, isHybrid);
    }

    @Override
    public BidderType getBidderType() {
        return BidderType.IRONSOURCE;
    }
}
