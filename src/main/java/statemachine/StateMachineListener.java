/*
 * Callback taking a machine's ad type, newly entered state and tracking id.
 */
package statemachine;

import com.melravo.sdk.clientAuctionManager.statemachine.AuctionState;
import com.melravo.sdk.mediation.AdType;

public interface StateMachineListener {
	void onStateChanged(AdType adType, AuctionState fsmState, String stateMachineId);
}
