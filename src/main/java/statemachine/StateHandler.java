/*
 * Base for the per-state handlers. The constructor copies the machine's context, ad type, tracking
 * id, settings and bidder registry into final fields, and subclasses act in handle().
 */
package statemachine;

import android.content.Context;

import bidding.BiddersRegistry;

import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AuctionFsmContext;
import com.melravo.sdk.mediation.MediationInstructionsProvider;

public abstract class StateHandler {
	protected final Context context;
	protected final AuctionFsmContext auctionFsm;
	protected final AuctionStateMachine stateMachine;
	protected final AdType adType;
	protected final BiddersRegistry bidders;
	protected final MediationInstructionsProvider sdkSettings;
	protected final String fsmId;


	/**
	 * AuctionFsmFactory builds a new handler on each state entry, so these fields reflect the
	 * context at that entry.
	 */
	public StateHandler(AuctionStateMachine stateMachine) {
		this.stateMachine = stateMachine;
		auctionFsm = stateMachine.getAuctionFsm();
		context = auctionFsm.getContext();
		adType = auctionFsm.getAdType();
		fsmId = auctionFsm.getTrackingId();
		sdkSettings = auctionFsm.getMediationInstructionsProvider();
		bidders = auctionFsm.getBiddersRegistry();
	}

	public abstract void handle();

}
