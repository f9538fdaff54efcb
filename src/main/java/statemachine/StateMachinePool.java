package statemachine;

import android.app.Activity;

import ads.core.ServiceLocator;

import app.executor.ExecutorFactory;
import app.executor.ScheduledTaskExecutor;
import app.util.SdkLogger;

import bidding.BiddersRegistry;

import loadstate.AdLoadStateInterface;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.MediationInstructionsProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds at most maxSize machines of one ad type. All of them share one scheduled executor that is
 * also sized to maxSize. Machines are released on that executor's threads and the pool is disposed
 * on the init thread, so the list is only touched under the pool's lock.
 */
public class StateMachinePool {

	private AdType adType;
	private int maxSize;
	private List machines = new ArrayList();
	private final ScheduledTaskExecutor fsmHandler;

	public StateMachinePool(AdType adType, int maxSize) {
		this.adType = adType;
		this.maxSize = maxSize;
		// The executor name includes the ad type, for example "fsm_handler_INTERSTITIAL".
		fsmHandler = ServiceLocator.getService(ExecutorFactory.class).createScheduledExecutor("fsm_handler_" + adType.name(), maxSize);
	}

	public synchronized AuctionStateMachine acquire(Activity activity,
									   MediationInstructionsProvider sdkSettings, BiddersRegistry bidders,
									   AdLoadStateInterface adEvents) {
		// Returns null when the pool is full, so callers check hasCapacity first.
		if (!hasCapacity()) return null;
		AuctionStateMachine stateMachine = new AuctionStateMachine(activity, fsmHandler,
				adType, sdkSettings, bidders,
				adEvents);
		machines.add(stateMachine);

		SdkLogger.logDebug("SDK3: FSM POOL ======================================================================================== ");
		SdkLogger.logDebug("SDK3: FSM POOL: new FSM created");
		return stateMachine;
	}

	public synchronized boolean hasCapacity() {
		return machines.size() < maxSize;
	}

	public synchronized void release(String fsmId) {
		AuctionStateMachine stateMachine = null;
		Iterator iter = machines.iterator();
		while (iter.hasNext()) {
			AuctionStateMachine machine = (AuctionStateMachine) iter.next();
			if (!machine.getFsmId().equals(fsmId)) continue;
			stateMachine = machine;
			break;
		}

		// An unknown id is reported and the list is left unchanged.
		if (stateMachine == null) {
			SdkLogger.reportAssertionFailure("Critical error! Couldn't find StateMachine to release!" +
					" Id: " + fsmId);
			return;
		}

		// The machine is disposed before it leaves the list.
		stateMachine.dispose();
		machines.remove(stateMachine);

		SdkLogger.logDebug("SDK3: FSM POOL: released FSM with tracking Id " + fsmId);
	}

	public synchronized void dispose() {
		// first dispose all fsms from the list
		Iterator iter = machines.iterator();
		while (iter.hasNext()) {
			AuctionStateMachine stateMachine = (AuctionStateMachine) iter.next();
			// Machines already in DISPOSED are skipped so the dispose event is not fired again on
			// a final state.
			if (stateMachine.getState() == AuctionState.DISPOSED) {
				continue;
			}
			stateMachine.dispose();
		}

		// set max size to zero to not allow to create new fsm in this pool
		machines.clear();
		maxSize = 0;

		// dispose executor as last step
		fsmHandler.dispose();
	}

}
