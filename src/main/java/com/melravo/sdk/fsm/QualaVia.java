/*
 * Transition objects form a tree. on(event) starts a TransitionBuilder, and toState or
 * toFinalState fixes the target. withTransitions hangs further transitions under that target, and
 * initialState(...).build(...) registers the top level. StateMachine.addTransitions then walks the
 * tree recursively at build time. The tree is read only then, so every withTransitions call must
 * come before build.
 */
package com.melravo.sdk.fsm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.StateMachineEvent;
import logging.StateMachineState;

/**
 * Declares a state machine: initialState(S).build(on(E).toState(T).withTransitions(...), ...).
 * The transitions given to build leave the initial state; those given to withTransitions leave the
 * state they follow. A state declared in several places has all their transitions.
 */
public final class QualaVia {

    private QualaVia() {
    }

    public static Builder initialState(StateMachineState state) {
        return new Builder(state);
    }

    public static TransitionBuilder on(StateMachineEvent event) {
        return new TransitionBuilder(event);
    }

    public static final class Builder {
        private final StateMachineState initialState;

        private Builder(StateMachineState initialState) {
            this.initialState = initialState;
        }

        public StateMachine build(Transition... transitions) {
            StateMachine machine = new StateMachine(initialState);
            // Transitions are filed by event under the state they leave. For a repeated state and
            // event pair, the one filed later wins, because the map's put overwrites the earlier
            // entry.
            machine.addTransitions(initialState, Arrays.asList(transitions));
            return machine;
        }
    }

    public static final class TransitionBuilder {
        private final StateMachineEvent event;

        private TransitionBuilder(StateMachineEvent event) {
            this.event = event;
        }

        public Transition toState(StateMachineState state) {
            return new Transition(event, state);
        }

        /** A final state: no transition leaves it. */
        public Transition toFinalState(StateMachineState state) {
            return new Transition(event, state);
        }
    }

    public static final class Transition {
        /**
         * These are package-private so that StateMachine.addTransitions, in the same package, can
         * read them.
         */
        final StateMachineEvent event;
        final StateMachineState target;
        /**
         * Holds the transitions that leave target, not the state this transition leaves. It is
         * mutable so withTransitions can add to it after construction.
         */
        final List<Transition> next = new ArrayList<>();

        private Transition(StateMachineEvent event, StateMachineState target) {
            this.event = event;
            this.target = target;
        }

        public Transition withTransitions(Transition... transitions) {
            // Appends rather than replaces, so repeated calls accumulate. It returns this so the
            // call can nest inside build or another withTransitions.
            next.addAll(Arrays.asList(transitions));
            return this;
        }
    }
}
