/*
 * Runs an in-house bidding auction for an AuctionContext and reports the outcome through an
 * AuctionCallback. startRemoteAuction checks that bidders exist, then resolveRemoteAuctionService
 * turns each bidder's BidderInfo into a network-specific AuctionBidder via getBidder and collects
 * them into one remote service. When the remote auction completes, the anonymous listener maps
 * each returned bid's bidder name back to a BidderInfo from the same context and converts it into
 * a Bid. Failures before the auction starts go to onAuctionFailed. Completed auctions go to
 * onAuctionResult, even when there are no bids.
 */
package com.melravo.sdk.bidding;

import ads.core.AuctionCallback;
import ads.core.AuctionStarter;
import ads.core.ServiceLocator;

import android.text.TextUtils;

import bidding.Bidder;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.melravo.sdk.bidding.auction.AuctionListener;
import com.melravo.sdk.bidding.bidders.AdcolonyBidder;
import com.melravo.sdk.bidding.bidders.AdmobBidder;
import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.bidders.FacebookBidder;
import com.melravo.sdk.bidding.bidders.IronSourceBidder;
import com.melravo.sdk.bidding.bidders.UnityBidder;
import com.melravo.sdk.bidding.bidders.VungleBidder;
import com.melravo.sdk.bidding.dtos.BidderType;
import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.models.AuctionContext;
import com.melravo.sdk.bidding.models.AuctionResult;
import com.melravo.sdk.bidding.models.Bid;
import com.melravo.sdk.bidding.models.BidderInfo;
import com.melravo.sdk.bidding.remote.AuctionRemoteServiceImpl;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.providers.ironsource.IronSourceManager;
import com.melravo.sdk.providers.unity.UnityIdHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InHouseBiddingAuctionManager implements AuctionStarter {

    /**
     * Supplies the custom properties attached to each bidder that getBidder builds.
     */
    private final BidderCustomPropertiesProvider bidderCustomPropertiesProvider;

    public InHouseBiddingAuctionManager(BidderCustomPropertiesProvider bidderCustomPropertiesProvider) {
        this.bidderCustomPropertiesProvider = bidderCustomPropertiesProvider;
    }

    /**
     * Returns null when the bid token is empty, when construction throws, or when the network has
     * no case in the switch; callers treat null as a bidder to skip.
     */
    private AuctionBidder getBidder(BidderInfo bidderInfo) {
        AuctionBidder bidder = null;
        AdUnitInfo adUnitInfo = bidderInfo.getAdUnitInfo();

        try {
            String bidderToken = bidderInfo.getBidToken();
            if (TextUtils.isEmpty(bidderToken)) {
                ServiceLocator.getService(ErrorLogger.class).logMessage("Couldn't obtain bidder token for: " + adUnitInfo);
                return null;
            }

            switch (adUnitInfo.network) {
                case ADMOB:
                    bidder = new AdmobBidder(adUnitInfo.appId, adUnitInfo.unitId, bidderToken, bidderInfo.isHybrid);
                    break;
                case ADCOLONY:
                    bidder = new AdcolonyBidder(adUnitInfo.appId, adUnitInfo.unitId, bidderToken, bidderInfo.isHybrid);
                    break;
                case FAN:
                    bidder = new FacebookBidder(adUnitInfo.appId, adUnitInfo.unitId, bidderToken, bidderInfo.isHybrid);
                    break;
                case IRONSOURCE:
                    // IronSource and Unity bidders receive an id extracted from unitId; the other
                    // four networks pass unitId unchanged.
                    String instanceId = IronSourceManager.extractInstanceId(adUnitInfo.unitId);
                    bidder = new IronSourceBidder(adUnitInfo.appId, instanceId, bidderToken, bidderInfo.isHybrid);
                    break;
                case VUNGLE:
                    bidder = new VungleBidder(adUnitInfo.appId, adUnitInfo.unitId, bidderToken, bidderInfo.isHybrid);
                    break;
                case UNITY:
                    String placementId = UnityIdHelper.extractPlacementId(adUnitInfo.unitId);
                    bidder = new UnityBidder(adUnitInfo.appId, placementId, bidderToken, bidderInfo.isHybrid);
                    break;
            }
        } catch (Throwable throwable) {
            SdkLogger.logError("Failed to construct in-house bidder!", throwable);
            return null;
        }

        if (bidder != null) {
            // The value set here may be null, since the provider returns null when no property
            // applies.
            bidder.setCustomProperties(bidderCustomPropertiesProvider.mapCustomProperties(adUnitInfo));
        }

        return bidder;
    }

    /**
     * Logs the description first, then reports the failure for the context's ad type.
     */
    private static void notifyAuctionFailed(AuctionContext auctionContext,
                                            AuctionCallback auctionCallback,
                                            String errorDescription) {
        ServiceLocator.getService(ErrorLogger.class).logMessage(errorDescription);
        auctionCallback.onAuctionFailed(auctionContext.auctionSettings.getAdType(), errorDescription);
    }

    /**
     * Returns null instead of a service with no bidders; for example, three context bidders whose
     * tokens are all empty give null.
     */
    private AuctionRemoteServiceImpl resolveRemoteAuctionService(AuctionContext auctionContext) {
        AuctionRemoteServiceImpl.Builder remoteAuctionServiceBuilder =
                new AuctionRemoteServiceImpl.Builder(auctionContext.auctionId, auctionContext.auctionSettings);
        boolean hasBuiltBidders = false;
        for (Bidder bidder : auctionContext.bidders) {
            AuctionBidder auctionBidder = getBidder(bidder.getBidderInfo());
            if (auctionBidder == null) {
                continue;
            }
            hasBuiltBidders = true;
            remoteAuctionServiceBuilder.addBidder(auctionBidder);
        }
        if (!hasBuiltBidders) {
            return null;
        }
        return remoteAuctionServiceBuilder.build();
    }

    @Override
    public void startRemoteAuction(final AuctionContext auctionContext, final AuctionCallback auctionCallback) {
        // A null list and an empty list are both reported as failures before any bidder is built.
        if (auctionContext.bidders == null || auctionContext.bidders.isEmpty()) {
            String errorDescription = "InHouseBiddingAuctionManager. Bidders list is empty!";
            notifyAuctionFailed(auctionContext, auctionCallback, errorDescription);
            return;
        }

        final AuctionRemoteServiceImpl auctionRemoteService = resolveRemoteAuctionService(auctionContext);
        if (auctionRemoteService == null) {
            String errorDescription = "Couldn't start in-house auction. Data for supported bidders not found.";
            notifyAuctionFailed(auctionContext, auctionCallback, errorDescription);
            return;
        }

        // The listener captures auctionContext and auctionCallback; each onAuctionCompleted call
        // reaches the callback once, through onAuctionResult.
        auctionRemoteService.startRemoteAuction(new AuctionListener() {

            // The remote bidder name must equal a BidderType constant name. FACEBOOK maps to FAN
            // and the other five keep the same name. Returns the first context bidder with that
            // network, so with two ADMOB bidders only the first one's info is used.
            private BidderInfo getBidderInfo(String bidderName) {
                AdNetworkType adNetworkType;

                if (bidderName.equals(BidderType.ADCOLONY.name())) {
                    adNetworkType = AdNetworkType.ADCOLONY;
                } else if (bidderName.equals(BidderType.ADMOB.name())) {
                    adNetworkType = AdNetworkType.ADMOB;
                } else if (bidderName.equals(BidderType.FACEBOOK.name())) {
                    adNetworkType = AdNetworkType.FAN;
                } else if (bidderName.equals(BidderType.IRONSOURCE.name())) {
                    adNetworkType = AdNetworkType.IRONSOURCE;
                } else if (bidderName.equals(BidderType.VUNGLE.name())) {
                    adNetworkType = AdNetworkType.VUNGLE;
                } else if (bidderName.equals(BidderType.UNITY.name())) {
                    adNetworkType = AdNetworkType.UNITY;
                } else {
                    SdkLogger.reportAssertionFailure("bidderName: " + bidderName + " unknown.");
                    return null;
                }

                for (Bidder bidder : auctionContext.bidders) {
                    BidderInfo bidderInfo = bidder.getBidderInfo();
                    if (bidderInfo.getAdUnitInfo().network == adNetworkType) {
                        return bidderInfo;
                    }
                }

                SdkLogger.reportAssertionFailure("Could not find bidder info for: " + adNetworkType);
                return null;
            }

            @Override
            public void onAuctionCompleted(RemoteAuctionResult remoteAuctionResult) {
                // A missing result or an empty bid list is reported as a result with no bids, not
                // as a failure.
                if (remoteAuctionResult == null ||
                        remoteAuctionResult.getAuctionBids() == null ||
                        remoteAuctionResult.getAuctionBids().size() == 0) {
                    SdkLogger.logWarning("Bid result list is empty");
                    AuctionResult emptyAuctionResult =
                            new AuctionResult(auctionContext.auctionSettings.getAdType(), new ArrayList<>(0));
                    auctionCallback.onAuctionResult(emptyAuctionResult);
                    return;
                }

                List<RemoteBid> remoteBids = remoteAuctionResult.getAuctionBids();
                List<Bid> bids = new ArrayList<>();
                for (RemoteBid remoteBid : remoteBids) {
                    BidderInfo bidderInfo = getBidderInfo(remoteBid.getBidderName());
                    // A bid from an unresolvable bidder is skipped; the remaining bids are still
                    // reported.
                    if (bidderInfo == null) {
                        ServiceLocator.getService(ErrorLogger.class).logMessage("null bidderInfo for: " + remoteBid.getBidderName() + " skipping bid");
                        continue;
                    }
                    Double bidAmount = remoteBid.getPrice();
                    // A bid without a price is dropped, the same way as a bid from an unknown
                    // bidder.
                    if (bidAmount == null) {
                        ServiceLocator.getService(ErrorLogger.class).logMessage("null price for: " + remoteBid.getBidderName() + " skipping bid");
                        continue;
                    }
                    // BigDecimal.valueOf goes through Double.toString, so a price of 0.1 becomes
                    // exactly 0.1 rather than the long binary expansion that new BigDecimal(0.1)
                    // gives.
                    BigDecimal price = BigDecimal.valueOf(bidAmount);
                    // Every bid carries the auction-level id and notification data taken from the
                    // result, not values of its own.
                    bids.add(new Bid(bidderInfo, price, remoteBid.getPayload(), remoteAuctionResult.getAuctionId(), remoteAuctionResult.getNotificationData()));
                }
                // If every bid was skipped, the result holds an empty list, the same as in the
                // no-bids case.
                AuctionResult auctionResult = new AuctionResult(auctionContext.auctionSettings.getAdType(), bids);
                auctionCallback.onAuctionResult(auctionResult);
            }
        });
    }

}
