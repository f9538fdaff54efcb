package com.melravo.sdk.mediation;

/**
 * Provides {@link MediationInstructions} fetched from the remote source, falling back to cached copies
 * when fetching fails.
 */
public interface MediationInstructionsProvider {
    /**
     * Fetch new instructions from the remote location.
     *
     * @throws MediationInstructionsSyntaxException in case deserialization failed.
     */
    void fetch() throws MediationInstructionsSyntaxException;

    /**
     * Clear the instructions stored in memory and expire the disk cache.
     * Afterwards {@link #getInstructions()} returns null until the next fetch.
     */
    void clear();

    /**
     * @return Mediation instructions to use. Can be null in case Octopus MI is absent.
     */
    MediationInstructions getInstructions();
}
