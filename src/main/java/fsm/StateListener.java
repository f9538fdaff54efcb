package fsm;

import com.melravo.sdk.fsm.State;

public interface StateListener extends FsmListener {
    /**
     * Called on each transition with the State supplied by the machine.
     */
    public void onTransition(State state);
}
