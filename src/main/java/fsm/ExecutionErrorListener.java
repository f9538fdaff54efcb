/*
 * Listener that receives an ExecutionError together with its StateMachineContext.
 */
package fsm;

import com.melravo.sdk.fsm.StateMachineContext;
import com.melravo.sdk.fsm.err.ExecutionError;

public interface ExecutionErrorListener extends FsmListener {
    public void onError(ExecutionError error, StateMachineContext state);
}
