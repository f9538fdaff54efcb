/*
 * Checked exception that carries, along with its message and cause, the state machine state, the
 * event and the context that were in play when execution failed, so a handler can inspect them
 * through the getters.
 */
package com.melravo.sdk.fsm.err;

import com.melravo.sdk.fsm.StateMachineContext;

import logging.StateMachineEvent;
import logging.StateMachineState;

public class ExecutionError extends Exception {
    private StateMachineState machine;
    private StateMachineEvent event;
    private StateMachineContext state;

    public ExecutionError(StateMachineState machine, StateMachineEvent event, Exception cause, String message,
                          StateMachineContext state) {
        super(message, cause);

        this.machine = machine;
        this.event = event;
        this.state = state;
    }

    public StateMachineContext getState() {
        return state;
    }

    public StateMachineEvent getEvent() {
        return event;
    }

    public StateMachineState getMachine() {
        return machine;
    }
}
