/*
 * Tags an AuctionBidder as BidderType.ADMOB; the constructor hands all four arguments to the base
 * BidRequest.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidderType;

public class AdmobBidder extends AuctionBidder {

    public AdmobBidder(String appId, String unitId, String token, boolean isHybrid) {
        super(appId, unitId, token, isHybrid);
    }

    @Override
    public BidderType getBidderType() {
        return BidderType.ADMOB;
    }
}
