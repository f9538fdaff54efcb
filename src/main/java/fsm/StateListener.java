/*
 * Listener that receives a StateMachineContext through onTransition.
 */
package fsm;

import com.melravo.sdk.fsm.StateMachineContext;

public interface StateListener extends FsmListener {
    public void onTransition(StateMachineContext state);
}
