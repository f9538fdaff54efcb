/*
 * Keeps one StateMachinePool per ad type, fills each pool with auction machines and shows the
 * winning bidder's ad on request. onAdClosed creates the interstitial and rewarded video pools and
 * starts one machine in each. Each machine reports its state changes back through a listener to
 * onFsmStateChanged. When a machine reaches AD_LOADED, another machine is started. When a machine
 * reaches AD_CONSUMED or DISPOSED, it is released and replaced, so each pool refills up to its
 * preload count. onAdReady disposes every pool and the bidder registry, after which no pool
 * accepts new machines.
 */
package auction;

import android.app.Activity;

import app.tortato.PlacementNameStore;
import app.util.SdkLogger;

import bidding.Bidder;
import bidding.BiddersRegistry;

import loadstate.AdLoadStateInterface;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionState;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdEventListener;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdsListenersNotifier;
import com.melravo.sdk.mediation.MediationInstructionsProvider;
import com.melravo.sdk.mediation.Pam;

import statemachine.AuctionStateMachine;
import statemachine.StateMachinePool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuctionManager implements AdEventListener {

	private Activity activity;
	private MediationInstructionsProvider sdkSettings;
	private BiddersRegistry bidders;
	private AdLoadStateInterface adEvents;
	private PlacementNameStore placementNameStore;
	/**
	 * Keyed by AdType with StateMachinePool values; the raw types force a cast on every get, and a
	 * second createPool for the same type replaces the earlier pool.
	 */
	private Map fsmPools = new HashMap();

	public AuctionManager(Activity activity, MediationInstructionsProvider sdkSettings,
                          BiddersRegistry bidders, AdLoadStateInterface adEvents,
                          PlacementNameStore placementNameStore) {
		this.activity = activity;
		this.sdkSettings = sdkSettings;
		this.bidders = bidders;
		this.adEvents = adEvents;
		this.placementNameStore = placementNameStore;
	}

	/**
	 * Target of every machine's listener lambda; it passes the ad type, new state and tracking id
	 * on unchanged.
	 */
	private void onStateChanged(AdType adType, AuctionState fsmState, String fsmId) {
		onFsmStateChanged(adType, fsmState, fsmId);
	}

	@Override
	public void onAdClosed() {
		SdkLogger.logDebug("SDK3: CAS started and is going to create FSM pools. SessionId: " + Pam.getInstance().getSessionId());

		// create FSM pool
		AdType adType = AdType.INTERSTITIAL;
		// The pool must exist before startNewFsm, because startNewFsm looks the pool up in
		// fsmPools by the same ad type.
		createPool(adType);

		startNewFsm(adType);

		adType = AdType.REWARDED_VIDEO;
		createPool(adType);

		startNewFsm(adType);
	}

	@Override
	public void onAdRequested(String placementName, AdType adType) {
		// A null winner means no bidder is loaded for this ad type.
		Bidder bidder = bidders.getWinner(adType);
		// With no loaded ad there is nothing to show, and the app is told so.
		if (bidder == null) {
			AdsListenersNotifier.getInstance().onFailedToShow(placementName, adType, "", "", AdError.SHOW_FAILED);
			return;
		}
		// The placement name is stored under the winner's ad unit info before showAd runs, so it
		// is already in place when showing starts.
		placementNameStore.setName(bidder.getBidderInfo().getAdUnitInfo(), placementName);
		bidder.getAdProvider().showAd(activity);
	}

	// cleanup everything
	@Override
	public void onAdReady() {
		// Dispose FSM pools
		Iterator iter = fsmPools.entrySet().iterator();
		// Disposing a pool disposes its machines and executor and sets its capacity to zero, so
		// later startNewFsm calls for that type stop at hasCapacity.
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			StateMachinePool fsmPool = (StateMachinePool) entry.getValue();
			fsmPool.dispose();
		}

		// Dispose AdProviderService
		bidders.dispose();
	}

	/**
	 * Private methods
	 */

	private void createPool(AdType adType) {
		// The preload count bounds both the machines per pool and the pool executor's thread
		// count; with 2 preloads, at most two machines of this ad type run at once.
		int maxFsmCount = sdkSettings.getInstructions().getMediationSettings().getLoadPolicy().getNumberOfPreloads();
		StateMachinePool fsmPool = new StateMachinePool(adType, maxFsmCount);
		fsmPools.put(adType, fsmPool);
	}

	private void startNewFsm(AdType adType) {
		// With no ready bidder, no machine is started now; the pool only grows again on a later
		// state change of another machine.
		if (!bidders.hasBidderReady(adType)) {
			SdkLogger.logDebug("SDK3: FSM POOL " + adType + ": There are no bidders available to start on FSM pool by adType " + adType);
			return;
		}

		StateMachinePool fsmPool = (StateMachinePool) fsmPools.get(adType);
		// The pool is full when machines.size() reaches maxSize; for example, 2 live machines with
		// maxSize 2 means this call starts nothing.
		if (!fsmPool.hasCapacity()) {
			SdkLogger.logDebug("SDK3: FSM POOL " + adType + ": No more slots available for new auction state machine. Skipping");
			return;
		}

		// get new fsm from pool
		SdkLogger.logDebug("SDK3: FSM POOL " + adType + ": Retrieve new fsm from pool");
		AuctionStateMachine auctionStateMachine = fsmPool.acquire(activity, sdkSettings,
				bidders, adEvents);
		// The listener is set before start because notifyListener drops callbacks while no
		// listener is set, and the first transitions happen during start.
		auctionStateMachine.setListener((type, newState, fsmId) -> {
            AuctionManager.this.onStateChanged(type, newState, fsmId);
        });

		// start fsm
		auctionStateMachine.start();
	}



	/**
	 * Example with 2 preloads: machine A reaches AD_LOADED and machine B is started. A's ad is
	 * then shown and A reaches AD_CONSUMED. A is released, which frees a slot, and a new machine
	 * takes its place. Other states are ignored here.
	 */
	private void onFsmStateChanged(AdType adType, AuctionState newState, String fsmId) {
		if (newState == AuctionState.AD_LOADED) {
			SdkLogger.logDebug("SDK3: CAS: Final state machine notified CAS about new state: " +
					newState + ". CAS is going to start new FSM...");
			startNewFsm(adType);
		} else if (newState == AuctionState.AD_CONSUMED || newState == AuctionState.DISPOSED) {
			SdkLogger.logDebug("SDK3: CAS: Final state machine notified CAS about new state: " +
					newState + ". CAS is going to kill previous fsm with id " + fsmId +
					" and start new FSM...");
			StateMachinePool fsmPool = (StateMachinePool) fsmPools.get(adType);
			// release finds the machine by tracking id, disposes it and removes it from the list;
			// removal frees the slot that the following startNewFsm needs.
			fsmPool.release(fsmId);

			// create one more fsm
			startNewFsm(adType);
		}
	}

}
