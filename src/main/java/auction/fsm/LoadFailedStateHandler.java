package auction.fsm;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionEvent;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import ads.core.ServiceLocator;

import bidding.Bidder;

import statemachine.AuctionStateMachine;
import statemachine.StateHandler;

import java.util.List;

/**
 * If the FSM can not load the top price bid - it will try to go for the next one.
 * If the FSM failed to load the last price bid - schedule the next auction.
 */
public class LoadFailedStateHandler extends StateHandler {

    public LoadFailedStateHandler(AuctionStateMachine stateMachine) {
        super(stateMachine);
    }

    @Override
    public void handle() {
        List<Bidder> bidders = this.bidders.getSortedBids(adType, fsmId);
        // Holds true when no bids are left, either null or empty.
        final Boolean anythingMoreToTry = (bidders == null || bidders.isEmpty());

        SdkLogger.logDebug("SDK3: Auction service FSM. Load failed handler. Is anything more to load: " + !anythingMoreToTry);

        try {
            // When no bids are left, a new auction runs after 60 seconds. Otherwise the next
            // stored bid is loaded.
            if (anythingMoreToTry) {
                // nothing more to load - we will do a new auction in a minute
                auctionFsm.setScheduleDelay(60);
                auctionFsm.fireEvent(AuctionEvent.NO_MORE_BIDDERS_TO_LOAD);
            } else {
                auctionFsm.fireEvent(AuctionEvent.LOAD_NEXT_BIDDER);
            }
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logError("Critical error in AuctionRunnerStateHandler.onAuctionComplete handler", e);
            // Any failure while firing the event disposes the whole machine.
            stateMachine.dispose();
        }
    }

}
