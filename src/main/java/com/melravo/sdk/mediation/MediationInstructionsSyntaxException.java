/*
 * Checked exception that carries a details string and a retryable flag along with message and
 * cause. Its constructor is package-private, so only this package can create it.
 */
package com.melravo.sdk.mediation;

public class MediationInstructionsSyntaxException extends Exception {

    private String details;

    private boolean retryable;

    MediationInstructionsSyntaxException(String message, String details, Throwable cause, boolean retryable) {
        super(message, cause);
        this.details = details;
        this.retryable = retryable;
    }
}
