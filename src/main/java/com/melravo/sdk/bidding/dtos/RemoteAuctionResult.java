/*
 * Holds one auction's id, notification data, bids and latency. Its auctionId and notificationData
 * correspond to fields of NotifyParticipantsDto, the win notice. AuctionListener receives null
 * instead of an instance when the auction fails.
 */
package com.melravo.sdk.bidding.dtos;

import java.util.List;

/**
 * The bidding server's answer to one auction.
 */
public class RemoteAuctionResult {
    private String auctionId;
    private String notificationData;
    private List<RemoteBid> auctionBids;
    private long latency;

    public RemoteAuctionResult(String auctionId, String notificationData, List<RemoteBid> auctionBids, long latency) {
        this.auctionId = auctionId;
        this.notificationData = notificationData;
        this.auctionBids = auctionBids;
        this.latency = latency;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getNotificationData() {
        return notificationData;
    }

    public List<RemoteBid> getAuctionBids() {
        return auctionBids;
    }

    /**
     * The only mutator here; every other field keeps the value the constructor gave it.
     */
    public void setLatency(long latency) {
        this.latency = latency;
    }
}
