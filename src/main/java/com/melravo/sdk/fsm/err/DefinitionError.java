package com.melravo.sdk.fsm.err;

/*
 * Runtime error used when the State Machine is configured in a way that breaks it
 */
public class DefinitionError extends RuntimeException {
    /**
     * Unchecked, so a bad configuration fails without callers having to declare or catch it.
     */
    public DefinitionError(final String message) {
        super(message);
    }
}
