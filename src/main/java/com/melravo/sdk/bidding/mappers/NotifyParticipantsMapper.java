/*
 * Builds the participant-notification payload for a finished auction from its bidder registry. One
 * pass over the list finds the single winner and collects the bidder types of every other entry.
 * The winner's bid supplies the notification data and auction id, while app and user ids come from
 * Pam.
 */
package com.melravo.sdk.bidding.mappers;

import androidx.collection.ArraySet;

import com.melravo.sdk.bidding.dtos.AuctionPhase;
import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.bidding.dtos.NotifyParticipantsDto;
import com.melravo.sdk.bidding.models.Bid;
import com.melravo.sdk.mediation.Pam;

import bidding.Bidder;

import java.util.Collection;
import java.util.List;

public abstract class NotifyParticipantsMapper {

    public static NotifyParticipantsDto map(List<Bidder> bids) {

        if (bids == null || bids.isEmpty()) {
            throw new IllegalStateException("NotifyParticipantsMapper. bids collection shouldn't be empty!");
        }

        Bidder winBid = null;
        // An ArraySet, so losers on the same network collapse into one entry: two losing ADMOB
        // bidders yield just {ADMOB}.
        final Collection<BidderType> participants = new ArraySet<>();

        for (Bidder bid : bids) {
            if (bid.getWinner()) {
                if (winBid != null) {
                    throw new IllegalStateException("NotifyParticipantsMapper. More than one winner found in registry!");
                }
                winBid = bid;
            } else {
                // A loser whose network BidderTypeMapper does not map throws
                // IllegalArgumentException and aborts the whole mapping.
                participants.add(BidderTypeMapper.get(bid.getBidderInfo().getAdUnitInfo()));
            }
        }

        // Reached when every entry reported false from getWinner.
        if(winBid == null) {
			throw new IllegalStateException("NotifyParticipantsMapper. Winner bid not found!");
        }

        NotifyParticipantsDto payload = new NotifyParticipantsDto();
        final Bid winner = winBid.getBid();

        payload.notificationData = winner.getNotificationData();
        payload.auctionId = winner.getAuctionId();

        payload.octopusAppId = Pam.getInstance().getAppId();
        payload.gameUserId = Pam.getInstance().getExternalUserId();
        payload.winner = BidderTypeMapper.get(winBid.getAdUnitInfo());
        payload.winnerPrice = winBid.getPrice();
        payload.auctionPhase = AuctionPhase.AUCTION;
        payload.participants = participants;

        return payload;
    }
}
