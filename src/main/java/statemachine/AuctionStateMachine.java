/*
 * Wraps one auction machine's AuctionFsmContext and connects it to the shared ad-event source and
 * to one outside listener. start attaches a bidder-event listener, then builds and runs the state
 * machine; every transition is reported through notifyListener to whatever setListener installed.
 * dispose resets this machine's bidder, fires the dispose event and detaches the event listener.
 * The context's tracking id identifies the machine to the pool, the bidder registry and the event
 * filter.
 */
package statemachine;

import android.app.Activity;

import ads.core.ServiceLocator;

import app.executor.ScheduledTaskExecutor;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import bidding.BiddersRegistry;

import loadstate.AdLoadStateInterface;
import loadstate.EventListener;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionEvent;
import com.melravo.sdk.clientAuctionManager.statemachine.AuctionState;
import com.melravo.sdk.fsm.StateMachine;
import com.melravo.sdk.fsm.err.LogicViolationError;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AuctionFsmContext;
import com.melravo.sdk.mediation.MediationInstructionsProvider;

import qualavia.AuctionFsmFactory;

public class AuctionStateMachine {

	private AuctionFsmContext auctionFsm;
	private StateMachineListener listener;
	private EventListener eventListener;
	private AdLoadStateInterface adEvents;
	private StateMachineListener transitionListener;

	public AuctionStateMachine(Activity activity, ScheduledTaskExecutor handler, AdType adType,
							   MediationInstructionsProvider sdkSettings,
							   BiddersRegistry bidders, AdLoadStateInterface adEvents) {
		this.adEvents = adEvents;
		auctionFsm = new AuctionFsmContext(activity, handler, adType, sdkSettings, bidders);
		// One instance is created per machine and handed to buildFsm, so transitions always pass
		// through notifyListener.
		transitionListener = this.createTransitionListener();
	}

	private StateMachineListener createTransitionListener() {
		return (type, state, id) -> {
            notifyListener(type, state, id);
        };
	}

	public void setListener(StateMachineListener listener) {
		this.listener = listener;
	}

	public AuctionFsmContext getAuctionFsm() {
		return auctionFsm;
	}

	public AuctionState getState() {
		return auctionFsm.getAuctionState();
	}

	public String getFsmId() {
		return auctionFsm.getTrackingId();
	}

	public void start() {
		// Attach listener
		eventListener = AuctionFsmFactory.createListener(this);
		// The listener is attached before the machine runs, so events raised once loading begins
		// can reach it.
		adEvents.addListener(eventListener);

		// Run FSM
		StateMachine stateMachine = AuctionFsmFactory.buildFsm(this, transitionListener);
        stateMachine.start(auctionFsm, auctionFsm.getAuctionParams());
	}

	public void dispose() {
		try {
			auctionFsm.getBiddersRegistry().resetBidder(auctionFsm.getAdType(), auctionFsm.getTrackingId());
			auctionFsm.fireEvent(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE);
		} catch (LogicViolationError e) {
			SdkLogger.reportAssertionFailure("FSM cannot be set to DISPOSED state! Current state: " +
					auctionFsm.getCurrentState());
		}

		// Detach listener
		adEvents.removeListener(eventListener);
	}

	/**
	 * Private methods
	 */

	private void notifyListener(AdType adType, AuctionState fsmState, String fsmId) {
		if (listener == null) {
			return;
		}
		// A listener failure is logged here rather than reaching the catch in TransitionHandler,
		// which would dispose the machine.
		try {
			listener.onStateChanged(adType, fsmState, fsmId);
		} catch (Throwable throwable){
			ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
			errorLogger.logError("Critical error! FSM listener caused an error!", throwable);
		}

	}

}
