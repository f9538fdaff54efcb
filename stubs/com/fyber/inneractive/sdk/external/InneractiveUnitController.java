package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's InneractiveUnitController (ad service). */
public interface InneractiveUnitController {

    class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
