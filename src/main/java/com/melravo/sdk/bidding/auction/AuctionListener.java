package com.melravo.sdk.bidding.auction;

import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;

public interface AuctionListener {
    /**
     * The result is null when the auction failed or timed out.
     */
    void onAuctionCompleted(RemoteAuctionResult remoteAuctionResult);
}
