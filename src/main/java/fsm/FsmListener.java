package fsm;

/**
 * Anything a state machine calls back.
 */
public interface FsmListener {
}
