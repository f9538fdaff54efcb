package com.melravo.sdk.fsm.err;

/**
 * Error used when State Machine's logic is being violated
 */
public class LogicViolationError extends Exception {
    /**
     * Checked, unlike DefinitionError, so callers must declare or handle it.
     */
    public LogicViolationError(final String message) {
        super(message);
    }
}
