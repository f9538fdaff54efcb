package logging;

/**
 * A state of a state machine.
 */
public interface StateMachineState {
}
