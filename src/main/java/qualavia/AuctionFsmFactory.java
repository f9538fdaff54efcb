/*
 * Builds the auction state machine for one AuctionStateMachine and routes bidder ad events into
 * it. buildFsm declares the transition tree from NOT_STARTED through bidder preparation, auction,
 * winner calculation and loading to AD_LOADED and AD_CONSUMED. It then attaches a
 * TransitionHandler to each state; the handler records the transition, runs that state's
 * StateHandler subclass and tells the StateMachineListener. createListener gives the
 * AuctionStateMachine an EventListener that turns load, load-failure, expiry, show-failure and
 * impression events carrying its own tracking id into AuctionEvents fired on its
 * AuctionFsmContext. A failure in either path ends in an attempt to dispose the machine.
 */
package qualavia;

import static com.melravo.sdk.fsm.QualaVia.on;

import ads.core.ServiceLocator;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import auction.fsm.AuctionRunnerStateHandler;
import auction.fsm.AuctionWinnerStateHandler;
import auction.fsm.BiddersLoaderStateHandler;
import auction.fsm.LoadFailedStateHandler;
import auction.fsm.MachineSchedulerStateHandler;
import auction.fsm.PrepareBiddersStateHandler;
import auction.fsm.ReleaseLosersStateHandler;

import bidding.Bidder;

import ads.events.AdEvent;

import loadstate.EventListener;

import events.TrackEvent;

import fsm.StateListener;

import statemachine.AuctionStateMachine;
import statemachine.StateMachineListener;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionEvent;
import com.melravo.sdk.clientAuctionManager.statemachine.AuctionState;
import com.melravo.sdk.fsm.QualaVia;
import com.melravo.sdk.fsm.StateMachine;
import com.melravo.sdk.fsm.StateMachineContext;
import com.melravo.sdk.fsm.err.LogicViolationError;
import com.melravo.sdk.mediation.AdListenerEvent;
import com.melravo.sdk.mediation.AuctionFsmContext;
import com.melravo.sdk.mediation.EventsSender;

public abstract class AuctionFsmFactory {

	public static StateMachine buildFsm(
            final AuctionStateMachine auctionStateMachine,
            final StateMachineListener listener) {
		// The main path runs as follows: SCHEDULED_AUCTION goes to PREPARE_BIDDERS, then
		// BIDDERS_AVAILABLE to AUCTION, AUCTION_COMPLETE to WINNER_CALCULATION, WINNER_CALCULATED
		// to AD_LOADER and BIDDER_LOADED to AD_LOADED. Either consume event then goes to
		// AD_CONSUMED. BIDDERS_UNAVAILABLE, AUCTION_FAILED, WINNER_CALCULATION_FAILED,
		// NO_MORE_BIDDERS_TO_LOAD and AD_EXPIRED all lead back to NOT_STARTED, whose handler runs
		// the scheduler again. FAILED_LOAD returns to AD_LOADER on LOAD_NEXT_BIDDER to try another
		// bidder.
		final StateMachine fsm = QualaVia.initialState(AuctionState.NOT_STARTED)

                .build(
                        on(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE).toFinalState(AuctionState.DISPOSED),

                        on(AuctionEvent.SCHEDULED_AUCTION).toState(AuctionState.PREPARE_BIDDERS)
                                .withTransitions(
                                        on(AuctionEvent.BIDDERS_UNAVAILABLE).toState(AuctionState.NOT_STARTED),
                                        on(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE).toFinalState(AuctionState.DISPOSED),

                                        on(AuctionEvent.BIDDERS_AVAILABLE).toState(AuctionState.AUCTION)
                                                .withTransitions(
                                                        on(AuctionEvent.AUCTION_FAILED).toState(AuctionState.NOT_STARTED),
                                                        on(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE).toFinalState(AuctionState.DISPOSED),

                                                        on(AuctionEvent.AUCTION_COMPLETE).toState(AuctionState.WINNER_CALCULATION)
                                                                .withTransitions(
                                                                        on(AuctionEvent.WINNER_CALCULATION_FAILED).toState(AuctionState.NOT_STARTED),
                                                                        on(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE).toFinalState(AuctionState.DISPOSED),

                                                                        on(AuctionEvent.WINNER_CALCULATED).toState(AuctionState.AD_LOADER)
                                                                                .withTransitions(
                                                                                        on(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE).toFinalState(AuctionState.DISPOSED),

                                                                                        on(AuctionEvent.BIDDERS_LOAD_FAILED).toState(AuctionState.FAILED_LOAD)
                                                                                                .withTransitions(
                                                                                                        on(AuctionEvent.LOAD_NEXT_BIDDER).toState(AuctionState.AD_LOADER),
                                                                                                        on(AuctionEvent.NO_MORE_BIDDERS_TO_LOAD).toState(AuctionState.NOT_STARTED),
                                                                                                        on(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE).toFinalState(AuctionState.DISPOSED)
                                                                                                ),

                                                                                        on(AuctionEvent.BIDDER_LOADED).toState(AuctionState.AD_LOADED)
                                                                                                .withTransitions(
                                                                                                        // expired ad that was not consumed - start from scratch
                                                                                                        on(AuctionEvent.AD_EXPIRED).toState(AuctionState.NOT_STARTED),
                                                                                                        on(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE).toFinalState(AuctionState.DISPOSED),

                                                                                                        on(AuctionEvent.AD_CONSUME_FAILED).toState(AuctionState.AD_CONSUMED)
                                                                                                                .withTransitions(on(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE).toFinalState(AuctionState.DISPOSED)),
                                                                                                        on(AuctionEvent.AD_CONSUME_SUCCESSED).toState(AuctionState.AD_CONSUMED)
                                                                                                )
                                                                                )
                                                                )
                                                )
                                )
                );

		// Every state gets the same listener through its own TransitionHandler, so each entered
		// state is recorded and reported. This includes AD_CONSUMED and DISPOSED, whose own
		// handlers do nothing.
		fsm.onState(AuctionState.NOT_STARTED, new TransitionHandler(new StateListener() {
			@Override
			public void onTransition(StateMachineContext fsmContext) {
				onScheduler(auctionStateMachine, fsmContext);
			}
		}, listener))
				.onState(AuctionState.PREPARE_BIDDERS, new TransitionHandler(new StateListener() {
					@Override
					public void onTransition(StateMachineContext fsmContext) {
						onPreparingBidders(auctionStateMachine, fsmContext);
					}
				}, listener))
				.onState(AuctionState.AUCTION, new TransitionHandler(new StateListener() {
					@Override
					public void onTransition(StateMachineContext fsmContext) {
						onAuction(auctionStateMachine, fsmContext);
					}
				}, listener))
				.onState(AuctionState.WINNER_CALCULATION, new TransitionHandler(new StateListener() {
					@Override
					public void onTransition(StateMachineContext fsmContext) {
						onWinnerCalculation(auctionStateMachine, fsmContext);
					}
				}, listener))
				.onState(AuctionState.AD_LOADER, new TransitionHandler(new StateListener() {
					@Override
					public void onTransition(StateMachineContext fsmContext) {
						onAdLoader(auctionStateMachine, fsmContext);
					}
				}, listener))
				.onState(AuctionState.FAILED_LOAD, new TransitionHandler(new StateListener() {
					@Override
					public void onTransition(StateMachineContext fsmContext) {
						onFailedLoad(auctionStateMachine, fsmContext);
					}
				}, listener))
				.onState(AuctionState.AD_LOADED, new TransitionHandler(new StateListener() {
					@Override
					public void onTransition(StateMachineContext fsmContext) {
						onAdLoaded(auctionStateMachine, fsmContext);
					}
				}, listener))
				.onState(AuctionState.AD_CONSUMED, new TransitionHandler(new StateListener() {
					@Override
					public void onTransition(StateMachineContext fsmContext) {
						onAdConsumed(fsmContext);
					}
				}, listener))
				.onState(AuctionState.DISPOSED, new TransitionHandler(new StateListener() {
					@Override
					public void onTransition(StateMachineContext fsmContext) {
						onDisposed(fsmContext);
					}
				}, listener));

		return fsm;
	}

	/**
	 * FSM states handlers
	 */
	private static void onScheduler(AuctionStateMachine auctionStateMachine, StateMachineContext fsmContext) {
		// A new handler is created on each entry, so the StateHandler fields hold the context
		// values at that moment. fsmContext is not passed on; handlers reach the context through
		// auctionStateMachine.
		MachineSchedulerStateHandler handler = new MachineSchedulerStateHandler(auctionStateMachine);
		handler.handle();
	}

	private static void onPreparingBidders(AuctionStateMachine auctionStateMachine, StateMachineContext fsmContext){
		PrepareBiddersStateHandler handler = new PrepareBiddersStateHandler(auctionStateMachine);
		handler.handle();
	}

	private static void onAuction(AuctionStateMachine auctionStateMachine, StateMachineContext fsmContext){
		AuctionRunnerStateHandler handler = new AuctionRunnerStateHandler(auctionStateMachine);
		handler.handle();
	}

	private static void onWinnerCalculation(AuctionStateMachine auctionStateMachine, StateMachineContext fsmContext){
		AuctionWinnerStateHandler handler = new AuctionWinnerStateHandler(auctionStateMachine);
		handler.handle();
	}

	private static void onAdLoader(AuctionStateMachine auctionStateMachine, StateMachineContext fsmContext){
		BiddersLoaderStateHandler handler = new BiddersLoaderStateHandler(auctionStateMachine);
		handler.handle();
	}

	private static void onFailedLoad(AuctionStateMachine auctionStateMachine, StateMachineContext fsmContext){
		LoadFailedStateHandler handler = new LoadFailedStateHandler(auctionStateMachine);
		handler.handle();
	}

	private static void onAdLoaded(AuctionStateMachine auctionStateMachine, StateMachineContext fsmContext){
		ReleaseLosersStateHandler handler = new ReleaseLosersStateHandler(auctionStateMachine);
		handler.handle();
	}

	/**
	 * Nothing runs here, but the wrapping TransitionHandler still reports AD_CONSUMED, and that
	 * report is what makes AuctionManager release the machine.
	 */
	private static void onAdConsumed(StateMachineContext fsmContext){}

	/**
	 * As with AD_CONSUMED, the report from the wrapper alone drives the release in AuctionManager.
	 */
	private static void onDisposed(StateMachineContext fsmContext){}

	/**
	 * Helpers
	 */

	public static EventListener createListener(final AuctionStateMachine fsm) {
		// AuctionStateMachine.start registers the returned listener on the shared
		// AdLoadStateInterface, and dispose removes it; the listener keeps the machine so that
		// events can be matched to it.
		return new EventListener() {

            @Override
            public void onEvent(AdEvent adEvent, Bidder bidder, String stateMachineId) {
				AuctionFsmFactory.handleBidderEvent(fsm, adEvent, bidder, stateMachineId);
            }
        };
	}


	private static void handleBidderEvent(final AuctionStateMachine fsm,
										  final AdEvent adEvent,
										  final Bidder bidder,
										  final String stateMachineId) {
		AuctionFsmContext auctionFsm = fsm.getAuctionFsm();
		// Every machine's listener sees every event from the shared load-state source, so events
		// for another tracking id are ignored. With machines A and B, an ON_LOADED for B is
		// dropped by A's listener and handled by B's.
		if (!stateMachineId.equals(auctionFsm.getTrackingId())) return;
		AdListenerEvent eventType = adEvent.getEventType();
		// Event types other than the five below fire nothing.
		try {
			if (eventType == AdListenerEvent.ON_LOADED) {
				SdkLogger.logInfo("SDK3: Auction service FSM." +
						" AdProviders listener: Trigger BIDDER_LOADED event for FSM");
				auctionFsm.fireEvent(AuctionEvent.BIDDER_LOADED);
			} else if (eventType == AdListenerEvent.ON_FAILED_TO_LOAD) {
				SdkLogger.logInfo("SDK3: Auction service FSM." +
						" AdProviders listener: Trigger BIDDERS_LOAD_FAILED event for FSM");
				auctionFsm.fireEvent(AuctionEvent.BIDDERS_LOAD_FAILED);
			} else if (eventType == AdListenerEvent.ON_EXPIRED) {
				SdkLogger.logInfo("SDK3: Auction service FSM." +
						" AdProviders listener: Trigger AD_EXPIRED event for FSM");
				auctionFsm.fireEvent(AuctionEvent.AD_EXPIRED);
			} else if (eventType == AdListenerEvent.ON_FAILED_TO_SHOW) {
				SdkLogger.logInfo("SDK3: Auction service FSM." +
						" AdProviders listener: Trigger AD_CONSUME_FAILED event for FSM");
				auctionFsm.fireEvent(AuctionEvent.AD_CONSUME_FAILED);
			} else if (eventType == AdListenerEvent.ON_IMPRESSION) {
				SdkLogger.logInfo("SDK3: Auction service FSM." +
						" AdProviders listener: Trigger AD_CONSUME_SUCCESSED event for FSM");
				auctionFsm.fireEvent(AuctionEvent.AD_CONSUME_SUCCESSED);
			}
		} catch (Throwable error){
			ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
			errorLogger.logError("CRITICAL ERROR. AuctionRunnerStateHandler.onAuctionComplete handler", error);
			fsm.dispose();
		}

	}

	/**
	 * This is the StateListener the state machine actually calls. It wraps a state's handler with
	 * tracking, listener notification and an error fallback.
	 */
	private static class TransitionHandler implements StateListener {
		/**
		 * delegate is the per-state callback that creates and runs the StateHandler subclass for
		 * that state.
		 */
		private StateListener delegate;
		/**
		 * listener is the AuctionStateMachine's transitionListener, which forwards to the listener
		 * set on that machine.
		 */
		private final StateMachineListener listener;


		public TransitionHandler(StateListener delegate, StateMachineListener listener) {
			this.delegate = delegate;
			this.listener = listener;
		}

		@Override
		public void onTransition(StateMachineContext fsmContext) {
			try {
				// The cast holds because AuctionStateMachine.start passes its AuctionFsmContext as
				// the machine context.
				AuctionFsmContext fsmc = (AuctionFsmContext) fsmContext;
				String fsmId = fsmc.getTrackingId();
				// This gives a string such as FSM TRANSITION(id) NOT_STARTED->PREPARE_BIDDERS,
				// read from the context when the state is entered.
				String report = String.format("FSM TRANSITION(%s) %s->%s", fsmId, fsmContext.getPreviousState(), fsmContext.getCurrentState());

				// The event is sent before the delegate runs, so the transition is recorded even
				// if the handler then throws.
				EventsSender tracker = ServiceLocator.getService(EventsSender.class);
				tracker.sendEvent(new TrackEvent(report));

				delegate.onTransition(fsmc);
				// The listener runs only after the handler returns normally; if the handler
				// throws, the entered state is not reported and the catch takes over.
				listener.onStateChanged(fsmc.getAdType(), (AuctionState) fsmc.getCurrentState(), fsmc.getTrackingId());
			} catch (Throwable throwable){
				// Any failure is turned into UNEXPECTED_ERROR_OR_DISPOSE to move the machine to
				// DISPOSED, where the DISPOSED TransitionHandler reports the new state.
				try {
					ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
					errorLogger.logError("Critical error! State handler caused an error!", throwable);
					fsmContext.fireEvent(AuctionEvent.UNEXPECTED_ERROR_OR_DISPOSE);
				} catch (LogicViolationError e) {
					ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
					errorLogger.logError("Fatal error! Cannot perform fallback transition on " +
							fsmContext.getCurrentState() + "state!", e);
				}
			}

		}
	}

}
