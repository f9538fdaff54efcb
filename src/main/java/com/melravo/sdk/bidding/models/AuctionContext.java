/*
 * Carries what one auction run needs: its id, the bidders, the auction settings and an application
 * context.
 */
package com.melravo.sdk.bidding.models;

import android.content.Context;

import com.melravo.sdk.mediation.AuctionSettings;

import bidding.Bidder;

import java.util.Collection;
import java.util.Collections;

public class AuctionContext {

    public Context context;
    public String auctionId;
    public Collection<Bidder> bidders;
    public AuctionSettings auctionSettings;

    public AuctionContext(final Context context,
                          final String auctionId,
                          final Collection<Bidder> bidders,
                          AuctionSettings auctionSettings) {
        // Keeps the application context instead of the one passed in, so this object does not hold
        // a shorter-lived context; a null context throws here.
        this.context = context.getApplicationContext();
        this.auctionId = auctionId;
        this.bidders = bidders;
        this.auctionSettings = auctionSettings;
    }

    @Override
    public String toString() {
        // singletonList wraps the whole collection, so bidders print nested, e.g. [[a, b]]; null
        // settings throw here.
        return "AuctionContext{" +
                "adType=" + auctionSettings.getAdType() +
                ", auctionId=" + auctionId +
                ", bidders=" + Collections.singletonList(bidders) +
                ", auctionTimeoutMs=" + auctionSettings.getTimeoutMs() +
                ", isInTestMode=" + auctionSettings.isTestMode() +
                '}';
    }
}
