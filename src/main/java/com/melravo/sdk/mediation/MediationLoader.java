package com.melravo.sdk.mediation;

/**
 * Loads mediation instructions in the background, retrying until success or stop.
 */
public interface MediationLoader {

    interface LoadCallback {
        /**
         * Called when loading succeeded.
         */
        void onSuccess();
    }

    /**
     * Load mediation instructions. If loading fails, this loader will try to load instructions again.
     *
     * @param callback notified when loading succeeded.
     */
    void load(LoadCallback callback);

    /**
     * Stop current load and clear all pending tasks.
     */
    void stop();
}
