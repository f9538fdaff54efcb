/*
 * One bidder's offer in an auction: the price, the payload, the auction id and the notification
 * data that participant notification reads.
 */
package com.melravo.sdk.bidding.models;

import java.math.BigDecimal;

public class Bid {

    private BidderInfo bidder;
    private BigDecimal bid;
    private String payload;
    private String auctionId;
    private String notificationData;

    public Bid(BidderInfo bidder, BigDecimal bid, String payload, String auctionId, String notificationData) {
        this.bidder = bidder;
        this.bid = bid;
        this.payload = payload;
        this.auctionId = auctionId;
        this.notificationData = notificationData;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public BigDecimal getBid() {
        return bid;
    }

    public BidderInfo getBidderInfo() {
        return bidder;
    }

    public String getNotificationData() {
        return notificationData;
    }

    public String getPayload() {
        return payload;
    }

	@Override
	public String toString() {

		// Shows at most the first 10 payload characters plus "...", e.g. "abcdefghijkl" prints as
		// "abcdefghij..." and "abc" as "abc...".
		String payloadPart = payload == null ? "null" : payload.substring(0, Math.min(10, payload.length())) + "...";

		// Needs a non-null bidder, because its ad unit is read directly.
		return "Bid{" +
				"bidder=" + bidder.getAdUnitInfo() +
				", bid=" + bid +
				", payload='" + payloadPart + '\'' +
				'}';
	}
}
