/*
 * Runs the remote-auction step of the auction state machine. handle registers the bidders for this
 * ad type and machine id, and builds an AuctionContext from the mediation instructions, the
 * session store and privacy consent. It then starts a remote auction whose result arrives through
 * a callback. A non-empty result stores the bids and fires AUCTION_COMPLETE, while an empty result
 * or a failure sets a 10-second schedule delay and fires AUCTION_FAILED. Any Throwable in the
 * callback is reported to the ErrorLogger and disposes the state machine.
 */
package auction.fsm;

import ads.core.AuctionCallback;
import ads.core.AuctionStarter;
import ads.core.ServiceLocator;
import ads.core.SessionStore;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import bidding.Bidder;

import com.melravo.sdk.bidding.models.AuctionContext;
import com.melravo.sdk.bidding.models.AuctionResult;
import com.melravo.sdk.bidding.models.Bid;
import com.melravo.sdk.bidding.utils.RandomString;
import com.melravo.sdk.clientAuctionManager.statemachine.AuctionEvent;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AuctionSettings;
import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.MediationInstructions;
import com.melravo.sdk.mediation.Pam;

import events.AuctionBidsEvent;
import events.AuctionStartEvent;
import statemachine.AuctionStateMachine;
import statemachine.StateHandler;

import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

public class AuctionRunnerStateHandler extends StateHandler {

    // services:
    private final SessionStore sessionStore;

    public AuctionRunnerStateHandler(AuctionStateMachine stateMachine) {
        super(stateMachine);
        // Looked up once at construction, so a SessionStore must be registered with ServiceLocator
        // before this handler is created.
        sessionStore = ServiceLocator.getService(SessionStore.class);
    }

    // generates isolated unique id
    private String generateRandomId() {
        // A fresh id is made on each handle() call; the same id is passed to the auction context
        // and to the AuctionStartEvent.
        return RandomString.get();
    }

    @Override
    public void handle() {
        SdkLogger.logDebug("SDK3: Auction service FSM. Auction runner. Prepare client-server service");

        // load needed services
        final AuctionStarter starter = ServiceLocator.getService(AuctionStarter.class);

        // registered bidders
        final Collection<Bidder> biddersToAuction = bidders.startAuction(adType, fsmId);

        // remote mediation instructions
        MediationInstructions mediationInstructions = sdkSettings.getInstructions();

        // unique id that identifies current auction process
        final String octAuctionId = generateRandomId();

        // start auction
        final AuctionContext context = new AuctionContext(
                this.context,
                octAuctionId,
                biddersToAuction,
                AuctionSettings.create(
                        this.context,
                        Pam.getInstance().getPamSdkVersion(),
                        mediationInstructions.getAuctionInstructions().auctionConfig,
                        auctionFsm.getAdType()
                        )
                .setTimeoutMs(mediationInstructions.getMediationSettings().getAuctionTimeoutMs())
                .setIsTestMode(mediationInstructions.getMediationSettings().isInTestMode())
                .setCoppa(sessionStore.isUserUnderAge())
                .setGdpr(Pam.getInstance().getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED)
                .setCcpa(Pam.getInstance().getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED)
                .build()
        );
        // The settings built above mark both GDPR and CCPA when privacy consent is RESTRICTED, and
        // mark COPPA when the session store reports an under-age user. The start event below is
        // sent after this call returns, whether or not the callback has already run.
        starter.startRemoteAuction(
                context,
                new AuctionCallback() {
                    @Override
                    public void onAuctionResult(AuctionResult auctionResult) {
                        try {
                            SdkLogger.logDebug(String.format("SDK3: Auction service FSM. STATE: Auction runner. Result received: %s", auctionResult));
                            // Exceptions from onAuctionComplete, including checked ones rethrown
                            // through @SneakyThrows, land in the catch below.
                            onAuctionComplete(auctionResult);
                        } catch (Throwable e) {
                            ServiceLocator.getService(ErrorLogger.class).logError("Critical error in AuctionRunnerStateHandler.onAuctionComplete handler", e);
                            // Disposing ends this machine instead of letting the failure escape
                            // into whoever invoked the callback.
                            stateMachine.dispose();
                        }
                    }

                    @Override
                    public void onAuctionFailed(AdType adType, String reason) {
                        SdkLogger.logDebug(String.format("SDK3: Auction service FSM. STATE: Auction runner. Auction failed: %s. Try to restart in %s seconds", reason, 10));
                        try {
                            // The delay is set before firing so that the state entered on
                            // AUCTION_FAILED can use it; MachineSchedulerStateHandler reads it
                            // with getScheduleDelay.
                            auctionFsm.setScheduleDelay(10);
                            auctionFsm.fireEvent(AuctionEvent.AUCTION_FAILED);
                        } catch (Throwable e) {
                            ServiceLocator.getService(ErrorLogger.class).logError("Critical error in AuctionRunnerStateHandler.onAuctionComplete handler", e);
                            stateMachine.dispose();
                        }
                    }
                });
        ServiceLocator.getService(EventsSender.class).sendEvent(new AuctionStartEvent(fsmId, octAuctionId, biddersToAuction));
    }

    @SneakyThrows
    private void onAuctionComplete(AuctionResult result) {
        List<Bid> bids = result.getAllBids();

        // An empty bid list is handled the same way as a failed auction: a retry after 10 seconds.
        if (bids.isEmpty()) {
            // No bid came back - schedule another auction
            auctionFsm.setScheduleDelay(10);
            auctionFsm.fireEvent(AuctionEvent.AUCTION_FAILED);
        } else {
            // At least one bid came back
            bidders.addBids(adType, bids);
            // Bids are stored before AUCTION_COMPLETE fires, so handlers such as
            // AuctionWinnerStateHandler find them through getSortedBids; the bids event is sent
            // only after fireEvent returns.
            auctionFsm.fireEvent(AuctionEvent.AUCTION_COMPLETE);
            ServiceLocator.getService(EventsSender.class).sendEvent(new AuctionBidsEvent(fsmId, bids));
        }
    }

}
