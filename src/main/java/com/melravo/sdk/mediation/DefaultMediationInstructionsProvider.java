/*
 * Keeps the current mediation instructions in memory by fetching a response through
 * MediationInstructionsFetcher. It skips all work when the body matches the previous one.
 * Otherwise it stores geo headers, parses the JSON with Gson and syncs debug logging with the
 * instructions' test-mode flag. fetch is synchronized and runs its steps in a fixed order: compare
 * the body, record lastBody, save headers, parse, then apply test mode. instructions and lastBody
 * are the shared state. A parse failure or clear() resets both to null, so getInstructions returns
 * null until a later fetch parses successfully.
 */
package com.melravo.sdk.mediation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import ads.core.SessionStore;
import app.util.SdkLogger;

import java.util.List;

public class DefaultMediationInstructionsProvider implements MediationInstructionsProvider {
    private SessionStore storage;
    private MediationInstructionsFetcher fetcher;

    private MediationInstructions instructions;
    private String lastBody;

    public DefaultMediationInstructionsProvider(SessionStore sessionStore, MediationInstructionsFetcher fetcher) {
        this.storage = sessionStore;
        this.fetcher = fetcher;
    }


    @Override
    public synchronized void fetch() throws MediationInstructionsSyntaxException {
        MediationInstructionsFetcher.FetchResponse fetchResponse = fetcher.fetch();
        // An identical body returns early, leaving the parsed instructions and the stored country
        // and region untouched, so the same text is never parsed twice in a row.
        if(fetchResponse.getBody().equals(lastBody)) {
            return;
        }
        // lastBody is set before parsing; if parsing fails, parseInstructions nulls it again, so
        // the same body is parsed again on the next fetch rather than skipped.
        lastBody = fetchResponse.getBody();
        applyGeoHeaders(fetchResponse);
        instructions = parseInstructions(lastBody);
        applyTestMode(instructions);
    }

    @Override
    public void clear() {
        // Without a fetcher there is no disk cache to expire, and the in-memory fields are left as
        // they are.
        if (fetcher == null) {
            return;
        }
        // The disk cache gets an expiry of 0, so the next fetch goes to the server (with the
        // stored ETag if any) instead of taking the unexpired-cache shortcut.
        fetcher.expireCache();
        instructions = null;
        lastBody = null;
    }

    @Override
    public MediationInstructions getInstructions() {
        return instructions;
    }

    private MediationInstructions parseInstructions(String body)
            throws MediationInstructionsSyntaxException {
        try {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder
                    .registerTypeAdapter(AdUnitInfo.class, new AdUnitInfoDeserializer())
                    .create();
            MediationInstructions instructions = gson.fromJson(body, MediationInstructions.class);
            // The String hash of the body is stored on the result, so instructions parsed from
            // equal text carry equal values. If Gson returns null, as for an empty body, this line
            // throws NullPointerException, which the catch handles as a non-syntax failure.
            instructions.setHashCode(body.hashCode());
            SdkLogger.logDebug("Octopus successfully fetched MI response from remote: ");
            SdkLogger.logDebug(body);
            return instructions;
        } catch (Throwable e) {
            // Only malformed JSON also expires the disk cache via clear(); other failures keep the
            // cached files, and the flag passed to the exception reports which case occurred.
            boolean mightNeedToIncrementVersion = e instanceof JsonSyntaxException;
            if (mightNeedToIncrementVersion) {
                clear();
            }
            // The fields are reset here for every failure, because clear() runs only for syntax
            // errors and returns early when there is no fetcher.
            instructions = null;
            lastBody = null;
            throw new MediationInstructionsSyntaxException("Failed deserializing mediation instructions. ", body, e, mightNeedToIncrementVersion);
        }
    }

    private void applyTestMode(MediationInstructions instructions) {

        if (instructions == null) {
            return;
        }

        // Reads the field, which fetch has just set to the same object as the parameter.
        boolean sdkInTestMode = this.instructions.getMediationSettings().isInTestMode();
        // Three cases: if debug logging already matches test mode, nothing changes; if debug is on
        // and test mode is off, debug stays on and only a message is logged; if debug is off and
        // test mode is on, debug logging is switched on.
        if (SdkLogger.isDebugEnabled() == sdkInTestMode) {
            return;
        } else if (SdkLogger.isDebugEnabled() && !sdkInTestMode) {
            SdkLogger.logInfo("*** Octopus Debug logging is activated via SDK API. Skipping MI logging disabling..." + sdkInTestMode);
        } else {
            SdkLogger.logInfo("*** Setup Octopus logging for current device marked for testing to: " + sdkInTestMode);
            SdkLogger.setDebugEnabled(sdkInTestMode);
        }
    }
    /**
     * Extract X-piq-* header information and stores it in the SDK storage
     */
    private void applyGeoHeaders(MediationInstructionsFetcher.FetchResponse fetchResponse) {
        if (!fetchResponse.hasHeaders()) {
            return;
        }

        // A header is applied only when it has exactly one value, and each one is saved as soon as
        // it is set, so a missing region leaves an already saved country code in place.
        String countryCode = extractHeader(fetchResponse, "X-piq-country");
        if (countryCode != null) {
            storage.setCountryCode(countryCode);
            storage.save();
        }
        String region = extractHeader(fetchResponse, "X-piq-region");
        if (region != null) {
            storage.setRegion(region);
            storage.save();
        }
    }

    private String extractHeader(MediationInstructionsFetcher.FetchResponse fetchResponse, String headerName) {
        // Returns null for an absent header and for one repeated several times alike.
        List headers = fetchResponse.getHeader(headerName);
        if (headers != null && headers.size() == 1) {
            String value = (String) headers.get(0);
            SdkLogger.logDebug(String.format("Extracted header %s information from MI: %s", headerName, value));
            return value;
        } else {
            return null;
        }
    }
}
