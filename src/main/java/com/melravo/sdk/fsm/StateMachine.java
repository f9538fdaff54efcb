package com.melravo.sdk.fsm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.executor.ScheduledTaskExecutor;
import fsm.StateListener;
import logging.StateMachineEvent;
import logging.StateMachineState;

/**
 * The transitions of a machine, keyed by the state they leave, and the listener of each state.
 * start enters the initial state; from then on the context's events move it.
 */
public class StateMachine {

    private final StateMachineState initialState;
    private final Map<StateMachineState, Map<StateMachineEvent, StateMachineState>> transitions = new HashMap<>();
    private final Map<StateMachineState, StateListener> listeners = new HashMap<>();

    StateMachine(StateMachineState initialState) {
        this.initialState = initialState;
    }

    void addTransitions(StateMachineState from, List<QualaVia.Transition> leaving) {
        Map<StateMachineEvent, StateMachineState> byEvent = transitions.computeIfAbsent(from, state -> new HashMap<>());
        for (QualaVia.Transition transition : leaving) {
            byEvent.put(transition.event, transition.target);
            addTransitions(transition.target, transition.next);
        }
    }

    StateMachineState target(StateMachineState from, StateMachineEvent event) {
        Map<StateMachineEvent, StateMachineState> byEvent = transitions.get(from);
        return byEvent == null ? null : byEvent.get(event);
    }

    StateListener listener(StateMachineState state) {
        return listeners.get(state);
    }

    public StateMachine onState(StateMachineState state, StateListener listener) {
        listeners.put(state, listener);
        return this;
    }

    /**
     * The listeners of the states the context enters run one at a time, in order, on the executor.
     */
    public void start(StateMachineContext context, ScheduledTaskExecutor executor) {
        context.start(this, executor, initialState);
    }
}
