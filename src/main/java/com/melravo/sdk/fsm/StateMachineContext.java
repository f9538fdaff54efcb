package com.melravo.sdk.fsm;

import java.util.ArrayDeque;
import java.util.Queue;

import app.executor.ScheduledTaskExecutor;
import com.melravo.sdk.fsm.err.LogicViolationError;
import fsm.StateListener;
import logging.StateMachineEvent;
import logging.StateMachineState;

/**
 * The running state of one machine. An event moves it at once, from whatever thread fires it; the
 * listener of each state entered is queued and runs after the ones before it, on the machine's
 * executor.
 */
public abstract class StateMachineContext {

    private StateMachine machine;
    private ScheduledTaskExecutor executor;
    private StateMachineState currentState;
    private StateMachineState previousState;
    private final Queue<StateMachineState> entered = new ArrayDeque<>();
    private boolean running;

    synchronized void start(StateMachine machine, ScheduledTaskExecutor executor, StateMachineState initialState) {
        this.machine = machine;
        this.executor = executor;
        enter(initialState);
    }

    public synchronized StateMachineState getState() {
        return currentState;
    }

    public synchronized StateMachineState getCurrentState() {
        return currentState;
    }

    public synchronized StateMachineState getPreviousState() {
        return previousState;
    }

    /**
     * @throws LogicViolationError when the event leads nowhere from the current state
     */
    public synchronized void fireEvent(StateMachineEvent event) throws LogicViolationError {
        StateMachineState target = machine == null ? null : machine.target(currentState, event);
        if (target == null) {
            throw new LogicViolationError("Event " + event + " is not allowed in state " + currentState);
        }
        enter(target);
    }

    private void enter(StateMachineState state) {
        previousState = currentState;
        currentState = state;
        entered.add(state);
        if (!running) {
            running = true;
            executor.execute(this::runListeners);
        }
    }

    private void runListeners() {
        while (true) {
            StateMachineState state;
            synchronized (this) {
                state = entered.poll();
                if (state == null) {
                    running = false;
                    return;
                }
            }
            StateListener listener = machine.listener(state);
            if (listener != null) {
                listener.onTransition(this);
            }
        }
    }
}
