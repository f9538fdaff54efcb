/*
 * Picks the auction winner and its clearing price. handle takes the first entry of getSortedBids
 * for this ad type and machine id as the winner and prices it under the app's win-price strategy.
 * It then writes that price back to the registry, notifies the AuctionWinnerListener, sends an
 * AuctionWinnerEvent and fires WINNER_CALCULATED. First-price pays the top bid; second-price pays
 * the runner-up bid plus 0.01 when the runner-up's price differs from the top, and otherwise the
 * top bid.
 */
package auction.fsm;

import ads.core.AuctionWinnerListener;
import ads.core.ServiceLocator;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionEvent;
import com.melravo.sdk.fsm.err.LogicViolationError;
import com.melravo.sdk.mediation.AuctionTypeWinPriceStrategy;
import com.melravo.sdk.mediation.EventsSender;

import app.util.SdkLogger;

import bidding.Bidder;

import events.AuctionWinnerEvent;

import lombok.SneakyThrows;

import statemachine.AuctionStateMachine;
import statemachine.StateHandler;

import java.math.BigDecimal;
import java.util.List;

/**
 * Calculate the winner of the auction by sorting bidders in the registry.
 */
public class AuctionWinnerStateHandler extends StateHandler {

    private final AuctionTypeWinPriceStrategy defaultStrategy = AuctionTypeWinPriceStrategy.FIRST_PRICE;
    private final int firstBidIndex = 0;
    private final int defaultIndex = firstBidIndex;
    private final int secondBidIndex = 1;
    private final BigDecimal bidIncrement = BigDecimal.valueOf(0.01);

    public AuctionWinnerStateHandler(AuctionStateMachine stateMachine) {
        super(stateMachine);
    }

    private AuctionTypeWinPriceStrategy getWinPriceStrategy() {
        AuctionTypeWinPriceStrategy appStrategy = sdkSettings
                .getInstructions()
                .getAuctionInstructions()
                .getAuctionConfigDetails()
                .winPriceStrategy;
        // Falls back to first-price when the config carries no strategy.
        return (appStrategy == null) ? defaultStrategy : appStrategy;
    }

    private BigDecimal getWinnerPrice(List<Bidder> bidders) {
        // Under SECOND_PRICE, bids of 2.50 and 1.80 give 1.81, while bids of 2.50 and 2.50 give
        // 2.50, because equal prices make second price inapplicable.
        return (getWinPriceStrategy() == AuctionTypeWinPriceStrategy.SECOND_PRICE && isSecondPriceApplicable(bidders))
                ? getSecondBidPrice(bidders).add(bidIncrement)
                : getBidPrice(bidders);
    }

    private boolean isSecondPriceApplicable(List<Bidder> bidders) {
        // Needs two or more bidders and a non-null top bid; the prices are compared with
        // compareTo, so 2.5 and 2.50 count as equal.
        return  bidders.size() > 1 && getBidPrice(bidders) != null && getBidPrice(bidders).compareTo(getSecondBidPrice(bidders)) != 0;
    }

    // calculate winner and store it:
    @Override
    @SneakyThrows
    public void handle() {
        List<Bidder> auctionBidders = bidders.getSortedBids(adType, fsmId);

        if (auctionBidders.size() == 0) {
            // LogicViolationError is thrown through @SneakyThrows when the registry holds no bids
            // for this machine.
            throw new LogicViolationError("FSM tries to handle Auction winner but there are no bid results in registry!");
        } else {
            Bidder winner = auctionBidders.get(defaultIndex);
            BigDecimal winnerPrice = getWinnerPrice(auctionBidders);

            SdkLogger.logDebug(String.format("SDK3: Auction service FSM. STATE: Auction winner handler. Winner: "
                    + winner.getBidderInfo().getAdUnitInfo().network
                    + ", Winner price: " + winnerPrice.toString()
                    + ", STRATEGY: " + getWinPriceStrategy().toString()));

            // set winner:
            bidders.setBidPrice(winner, winnerPrice);

            // remote listener:
            notifyWinner();
            ServiceLocator.getService(EventsSender.class).sendEvent(new AuctionWinnerEvent(fsmId, winner.getBid()));

            // proceed workflow:
            auctionFsm.fireEvent(AuctionEvent.WINNER_CALCULATED);
        }
    }

    private BigDecimal getBidPrice (List<Bidder> bidders) {
        return getBidPriceByIndex(bidders, firstBidIndex);
    }

    private BigDecimal getBidPriceByIndex(List<Bidder> bidders, int index) {
        Bidder winner = bidders.get(index);
        // Returns null for a null entry or for a bidder without a bid; isSecondPriceApplicable
        // checks the top slot for this.
        return (winner == null || winner.getBid() == null) ? null : winner.getBid().getBid();
    }

    private void notifyWinner() {
        SdkLogger.logDebug("SDK3: Auction service FSM. Auction winner loaded. Win/lose POST is going to be sent to Octopus AuctionService API");
        AuctionWinnerListener listener = ServiceLocator.getService(AuctionWinnerListener.class);
        // Expects an AuctionWinnerListener to be registered with ServiceLocator.
        listener.notifyAuctionWinner(adType, fsmId);
    }

    private BigDecimal getSecondBidPrice (List<Bidder> bidders) {
        return getBidPriceByIndex(bidders, secondBidIndex);
    }

}
