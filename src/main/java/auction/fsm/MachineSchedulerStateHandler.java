/*
 * Defers the next auction run: handle reads the delay that earlier states stored with
 * setScheduleDelay and asks the auction params' scheduler to fire SCHEDULED_AUCTION after that
 * many seconds. A Throwable while firing is reported to the ErrorLogger and disposes the state
 * machine.
 */
package auction.fsm;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionEvent;

import ads.core.ServiceLocator;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import statemachine.AuctionStateMachine;
import statemachine.StateHandler;

import java.util.concurrent.TimeUnit;

/**
 * Schedule starting the auction process from this FSM, after the configured timeout.
 */
public class MachineSchedulerStateHandler extends StateHandler {

    public MachineSchedulerStateHandler(AuctionStateMachine stateMachine) {
        super(stateMachine);
    }

    @Override
    public void handle() {
        // schedule run:
        int deferredAnswerInSeconds = auctionFsm.getScheduleDelay();

        SdkLogger.logDebug(String.format(
                "SDK3: Auction service FSM. StateMachine Scheduler. Schedule to start flow in %s seconds",
                deferredAnswerInSeconds));

        // The delay is captured when the run is scheduled, so a later setScheduleDelay does not
        // change this run, and the log in onScheduledStart reports the same value.
        auctionFsm.getAuctionParams().schedule(
                () -> onScheduledStart(deferredAnswerInSeconds),
                deferredAnswerInSeconds,
                TimeUnit.SECONDS);
    }

    private void onScheduledStart (int deferredAnswerInSeconds) {
        // FSM is started by schedule
        try {
            SdkLogger.logDebug(String.format(
                    "SDK3: Auction service FSM. StateMachine Scheduler. FSM started after %s seconds timeout",
                    deferredAnswerInSeconds));
            auctionFsm.fireEvent(AuctionEvent.SCHEDULED_AUCTION);
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logError("Critical error in MachineSchedulerStateHandler", e);
            stateMachine.dispose();
        }
    }

}
