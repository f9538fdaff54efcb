/*
 * Checks whether any bidder for this ad type is ready. If one is, it fires BIDDERS_AVAILABLE;
 * otherwise it sets a 5-second schedule delay and fires BIDDERS_UNAVAILABLE so the machine
 * retries.
 */
package auction.fsm;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionEvent;

import app.util.SdkLogger;

import statemachine.AuctionStateMachine;
import statemachine.StateHandler;

import lombok.SneakyThrows;

/**
 * Ask for ready status to all bidders.
 * If the bidders are not ready, retry after a short delay.
 */
public class PrepareBiddersStateHandler extends StateHandler {

    private final int retryDelaySeconds = 5;

    public PrepareBiddersStateHandler(AuctionStateMachine stateMachine) {
        super(stateMachine);
    }

    @Override
    @SneakyThrows
    public void handle() {
        // The checks below unbox this Boolean, so hasBidderReady must not return null.
        Boolean areBiddersAvailable = bidders.hasBidderReady(adType);

        SdkLogger.logDebug(String.format(
                "SDK3: Auction service FSM. Prepare bidders. Bidders status: %s ",
                (areBiddersAvailable) ? "READY" : "UNAVAILABLE" ));

        if (!areBiddersAvailable) {
            // Stored before firing so the scheduling state can read it with getScheduleDelay.
            auctionFsm.setScheduleDelay(retryDelaySeconds);
            auctionFsm.fireEvent(AuctionEvent.BIDDERS_UNAVAILABLE);
        } else {
            // proceed main flow:
            auctionFsm.fireEvent(AuctionEvent.BIDDERS_AVAILABLE);
        }

    }

}
