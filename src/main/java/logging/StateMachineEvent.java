package logging;

/**
 * An event that moves a state machine from one state to another.
 */
public interface StateMachineEvent {
}
