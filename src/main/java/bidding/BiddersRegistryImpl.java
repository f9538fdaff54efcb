/*
 * Keeps bidders per ad type in a BidderStorage and moves each through the
 * BiddersRegistryBidderState cycle. initialize creates an ad through the factory for every AUCTION
 * unit in the mediation instructions, handing it this registry, and stores those that can also
 * supply bidder tokens; bidders exist only after that call. An auction then runs as startAuction
 * (ready bidders get a tracking id), addBids (HAS_RECEIVED_BID), getSortedBids and setBidPrice.
 * Provider events reaching onEvent set LOADED, AD_CONSUMED or READY_FOR_NEW_AUCTION and go on to
 * the event bus with the matching bidder, and getWinner picks the highest bid among LOADED
 * bidders.
 */
package bidding;

import ads.core.ServiceLocator;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import ads.events.AdEvent;
import ads.events.AdEventListener;

import loadstate.AdLoadStateInterface;

import com.melravo.sdk.biddersregistry.BiddersRegistryBidderState;
import com.melravo.sdk.bidding.models.Bid;
import com.melravo.sdk.bidding.models.BidderInfo;
import com.melravo.sdk.mediation.AdFactory;
import com.melravo.sdk.mediation.AdListenerEvent;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.SyncBidderTokenProvider;
import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.MediationAd;
import com.melravo.sdk.mediation.MediationInstructions;
import com.melravo.sdk.mediation.MediationInstructionsProvider;

import events.TrackEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BiddersRegistryImpl  implements BiddersRegistry, AdEventListener {
    private final AdFactory bidderFactory;
    private final MediationInstructionsProvider mediation;
    private final AuctionEligibility eligibility;
    private final AdLoadStateInterface eventBus;
    private final BidderStorage storage;

    public BiddersRegistryImpl(
            MediationInstructionsProvider mediation,
            AdFactory factory,
            AdLoadStateInterface eventBus,
            BidderStorage storage,
            AuctionEligibility eligibility) {
        this.mediation = mediation;
        this.bidderFactory = factory;
        this.eventBus = eventBus;
        this.storage = storage;
        this.eligibility = eligibility;
    }

    @Override
    public void onEvent(AdEvent adEvent) {
        AdListenerEvent eventType = adEvent.getEventType();
        // This should be executed for every event coming from an ad provider
        // It is not related to Bids.
        AdUnitInfo info = adEvent.getAdUnitInfo();
        EventsSender sender = ServiceLocator.getService(EventsSender.class);
        sender.sendEvent(new TrackEvent(String.format("adProvider event handled: %s, %s(%s)", eventType, info.network, info.unitId)));
        // A missing bidder is only logged here; the state switch and the dispatch still run, so
        // listeners may receive a null bidder.
        Bidder bidder = findBidder(adEvent.getAdUnitInfo());
        if (bidder == null) {
            ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
            logger.logMessage("Cannot find raise bidder event for adUnitInfo:" + adEvent.getAdUnitInfo().toString());
        }
        // Expired or failed loads return the bidder to READY_FOR_NEW_AUCTION for the next
        // startAuction; opened and failed-to-show both mark the ad used up. Other event types
        // change no state but are still dispatched.
        switch (eventType) {
            case ON_EXPIRED:
                //expiration goes to the same block
            case ON_FAILED_TO_LOAD:
                setBidderState(info, BiddersRegistryBidderState.READY_FOR_NEW_AUCTION);
                break;
            case ON_OPENED:
                setBidderState(info, BiddersRegistryBidderState.AD_CONSUMED);
                break;
            case ON_FAILED_TO_SHOW:
                setBidderState(info, BiddersRegistryBidderState.AD_CONSUMED);
                break;
            case ON_LOADED:
                setBidderState(info, BiddersRegistryBidderState.LOADED);
                break;
        }

        // Dispatch comes after the state change, so listeners already see the bidder's new state.
        eventBus.dispatch(adEvent, bidder);
    }

    /**
     * Only READY_FOR_NEW_AUCTION counts here, although isReadyForAuction also accepts EXPIRED and
     * AD_CONSUMED; a type with no stored collection reports false.
     */
    @Override
    public boolean hasBidderReady(AdType adType) {
        Collection bidders = storage.getBidders(adType);

        if (bidders == null) {
            return false;
        }

        for (Object listObj: bidders) {
            if (((Bidder)listObj).getState() == BiddersRegistryBidderState.READY_FOR_NEW_AUCTION) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the argument against each bidder's tracking id and then records it as the auction
     * id; a null argument throws NullPointerException.
     */
    @Override
    public void resetBidder(AdType adType, String trackingId) {
        Collection bidders = storage.getBidders(adType);
        for (Object listObj: bidders) {
            Bidder bidder = (Bidder) listObj;
            if (!trackingId.equals(bidder.getTrackingId())) {
                continue;
            }
            bidder.setState(BiddersRegistryBidderState.READY_FOR_NEW_AUCTION);
            bidder.setAuctionId(trackingId);
        }
    }

    /**
     * Keeps only bidders of this tracking id that hold a bid and are still in HAS_RECEIVED_BID, so
     * a bidder that has moved on to LOADED is left out.
     */
    @Override
    public List getSortedBids(AdType adType, String trackingId) {
        List elements = new ArrayList();
        Collection bidders = storage.getBidders(adType);
        for (Object listObj : bidders) {
            Bidder bidder = (Bidder) listObj;
            if (!bidder.getTrackingId().equals(trackingId)) {
                continue;
            }

            if (bidder.bid != null && bidder.getState() == BiddersRegistryBidderState.HAS_RECEIVED_BID) {
                elements.add(bidder);
            }
        }
        // Highest bid first: bids 1.5, 3.0 and 0.8 come back as 3.0, 1.5, 0.8. Collections.sort is
        // stable, so equal bids keep storage order.
        Collections.sort(elements, (o1, o2) ->
        {
            return compareBids((Bidder) o1, (Bidder) o2);
        });
        return elements;
    }

    /**
     * Disposes every ad provider of a type before clearing that type's bidders.
     */
    @Override
    public void dispose() {
        for (AdType adType : AdType.values()) {
            Collection bidders = storage.getBidders(adType);

            for (Object element: (Collection<Bidder>) bidders) {
                Bidder bidder = (Bidder)element;
                bidder.getAdProvider().dispose();
            }

            storage.clearBidders(adType);
        }
    }

    /**
     * Both ad types scan the same unit list; createBidders keeps only matching AUCTION units, and
     * each call replaces that type's stored bidders.
     */
    @Override
    public void initialize() {
        MediationInstructions instructions = mediation.getInstructions();
        Collection<AdUnitInfo> adUnits = instructions.getSources().values();
        createBidders(AdType.REWARDED_VIDEO, instructions, adUnits);
        createBidders(AdType.INTERSTITIAL, instructions, adUnits);
    }

    /**
     * Only bidders passing isReadyForAuction join. Their old bid and price are cleared so values
     * from an earlier auction cannot reach getSortedBids or getWinner; state and winner flag stay
     * as they are until bids or events arrive.
     */
    @Override
    public Collection startAuction(AdType adType, String trackingId) {
        Collection result = new ArrayList();
        Collection bidders = storage.getBidders(adType);
        for (Object listElement : bidders) {
            Bidder bidder = (Bidder)listElement;
            if (bidder.isReadyForAuction()) {
                bidder.setBid(null);
                bidder.setPrice(null);
                bidder.setTrackingId(trackingId);
                result.add(bidder);
            }
        }

        return result;
    }

    /**
     * Compares bidder2 against bidder1 to get descending order: with bids 5.0 and 2.0,
     * 2.0.compareTo(5.0) is -1, so the 5.0 bidder sorts first.
     */
    private static int compareBids(Bidder bidder1, Bidder bidder2) {
        int result = bidder2.bid.getBid().compareTo(bidder1.bid.getBid());
        return result;
    }

    /**
     * Bids whose BidderInfo equals no stored bidder are dropped without notice.
     */
    @Override
    public void addBids(AdType adType, List bids) {
        for (Object o: bids) {
            applyBid(adType, (Bid) o);
        }
    }

    /**
     * The auction is found through the bidder's provider ad type and its tracking id; every
     * participant gets the same price.
     */
    @Override
    public void setBidPrice(Bidder bidder, BigDecimal price) {
        AdType adType = bidder.getAdProvider().getAdType();
        String trackingId = bidder.getTrackingId();
        Collection bidders = storage.getBidders(adType);
        for (Object listObj: bidders) {
            Bidder bidderObj = (Bidder)listObj;
            if (!trackingId.equals(bidderObj.getTrackingId())) {
                continue;
            }

            // Bidder does not override equals, so only the very object passed in is flagged winner
            // and every other participant gets false.
            bidderObj.setWinner(bidder.equals(bidderObj));
            bidderObj.setPrice(price);
        }
    }

    /**
     * The auctionId argument is compared with tracking ids. LOADED bidders are spared so their ads
     * remain candidates for getWinner; every other participant, including one holding an unused
     * bid, returns to READY_FOR_NEW_AUCTION.
     */
    @Override
    public void expireBidders(AdType adType, String auctionId) {
        Collection bidders = storage.getBidders(adType);
        for (Object element : bidders) {
            Bidder bidder = (Bidder)element;
            if (auctionId.equals(bidder.getTrackingId())
                    && bidder.getState() != BiddersRegistryBidderState.LOADED) {
                bidder.setState(BiddersRegistryBidderState.READY_FOR_NEW_AUCTION);
            }
        }
    }

    /**
     * Returns the first bidder whose unit equals the given one, or null when the type has no
     * collection or nothing matches.
     */
    public Bidder findBidder(AdUnitInfo unitInfo) {
        Collection bidders = storage.getBidders(unitInfo.adType);
        if (bidders == null) {
            return null;
        }
        for (Object listObj: bidders) {
            Bidder bidderObj = (Bidder)listObj;
            if (bidderObj.getBidderInfo().getAdUnitInfo().equals(unitInfo)) {
                return bidderObj;
            }
        }

        return null;
    }

    @Override
    public Bidder getWinner(AdType adType) {
        // Starts at the negation of Long.MAX_VALUE. Only LOADED bidders with a bid compete, and
        // the strict comparison keeps the earlier one on ties: LOADED at 2.0 and 2.0 plus
        // HAS_RECEIVED_BID at 9.0 yields the first 2.0 bidder.
        BigDecimal costliest = BigDecimal.valueOf(Long.MAX_VALUE).negate();
        Bidder winner = null;
        Collection bidders = storage.getBidders(adType);
        for (Object element : bidders) {
            Bidder bidder = (Bidder) element;
            Bid bidObj = bidder.getBid();
            if (bidObj == null) {
                continue;
            }
            BigDecimal bid = bidObj.getBid();
            if (bidder.getState() == BiddersRegistryBidderState.LOADED && bid.compareTo(costliest) > 0) {
                winner = bidder;
                costliest = bid;
            }
        }
        // With no qualifying bidder, the log shows the starting value and none.
        SdkLogger.logInfo(String.format("SDK3: Bidder registry: Calculated ad with highest price: %5.2f  %s", costliest, winner == null ? "none" : winner.getBidderInfo().getAdUnitInfo().network));
        return winner;
    }

    /**
     * Only AUCTION units of the given type become bidders, and only when the created ad also
     * implements SyncBidderTokenProvider.
     */
    private void createBidders(
            AdType adType,
            MediationInstructions instructions,
            Collection adUnits) {
        Collection<Bidder> readObjects = new ArrayList<Bidder>();
        for (AdUnitInfo unit : (Collection<AdUnitInfo>)adUnits) {
            if (unit.adType != adType
                    || unit.adUnitType != AdUnitType.AUCTION) {
                continue;
            }
            MediationAd adProvider = bidderFactory.createAd(unit, this, instructions);
            // BidderInfo needs the ad as a SyncBidderTokenProvider, so any other ad is logged and
            // gets no bidder.
            if (!(adProvider instanceof SyncBidderTokenProvider)) {
                ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
                logger.logMessage("Cannot create bidder for adUnitInfo:" + unit.toString());
                continue;
            }
            // The eligibility answer is fixed into BidderInfo at creation.
            Boolean isSKAdNetworkEligible = eligibility.isEligible(unit);
            BidderInfo info = new BidderInfo(unit, (SyncBidderTokenProvider) adProvider, isSKAdNetworkEligible);
            Bidder bidder = new Bidder(info, adProvider);
            readObjects.add(bidder);
        }
        // Replaces the stored collection for this type even when no unit qualified, leaving it
        // empty.
        storage.setBidders(adType, readObjects);
    }

    /**
     * Every bidder whose BidderInfo equals the bid's receives it, and its state becomes
     * HAS_RECEIVED_BID whatever it was before.
     */
    private void applyBid(AdType adType, Bid bid) {
        Collection bidders = storage.getBidders(adType);
        for (Object listObj : bidders) {
            Bidder bidder = (Bidder) listObj;
            if (bid.getBidderInfo().equals(bidder.getBidderInfo())) {
                bidder.setBid(bid);
                bidder.setState(BiddersRegistryBidderState.HAS_RECEIVED_BID);
            }
        }
    }

    /**
     * An unknown unit is logged and leaves every state untouched.
     */
    private void setBidderState(AdUnitInfo info, BiddersRegistryBidderState state) {
        Bidder bidder = findBidder(info);
        if (bidder == null) {
            ErrorLogger logger = ServiceLocator.getService(ErrorLogger.class);
            logger.logMessage("Critical error! Couldn't find bidder for " + info);
            return;
        }
        bidder.setState(state);
    }
}
