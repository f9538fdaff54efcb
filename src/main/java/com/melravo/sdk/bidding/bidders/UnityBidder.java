/*
 * Tags an AuctionBidder as BidderType.UNITY; the placement id fills the unit id slot of the
 * BidRequest.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

public class UnityBidder extends AuctionBidder {

    public UnityBidder(String appId, String placementId, String token, boolean isHybrid) {
        super(appId, placementId, token, isHybrid);
    }

    @Override
    public BidderType getBidderType() {
        return BidderType.UNITY;
    }
}
