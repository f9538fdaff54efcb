package com.melravo.sdk.bidding.dtos;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * The win notice of one auction, sent to the bidding server.
 */
public class NotifyParticipantsDto {
    public String notificationData;
    public String auctionId;
    public String octopusAppId;
    public String gameUserId;
    public BidderType winner;
    public BigDecimal winnerPrice;
    public AuctionPhase auctionPhase;
    public Collection<BidderType> participants;
}
