package com.melravo.sdk.mediation;

import androidx.annotation.Nullable;

import ads.core.ServiceLocator;
import ads.core.SessionStore;

/**
 * Helpers that build the four-character US privacy string from the user's consent and the
 * session's country and region.
 */
public abstract class UsPrivacyHelper {
    
    /**
     * The match ignores case, so country "us" with region "CA" counts as regulated. A null country
     * or region means not regulated.
     */
    public static boolean isCcpaRegulated(String sessionCountryCode, String sessionRegionCode) {
        return sessionRegionCode != null && 
               sessionCountryCode != null && 
               sessionCountryCode.equalsIgnoreCase("US") &&
                (sessionRegionCode.equalsIgnoreCase("ca") ||
                sessionRegionCode.equalsIgnoreCase("co") ||
                sessionRegionCode.equalsIgnoreCase("ct"));
    }

    /*
    Returns a string representation of the user's CCPA privacy information

    This implementation simplifies CCPA standard to two answers: "yes" and "no" to the opt-out of
    sale, and "no" is only being provided if the user consented unconditionally. Either is given
    only if the user's region is associated with full CCPA regulation.
     */
    public static String buildUsPrivacyString(Pam.PrivacyConsent privacyConsent, @Nullable String sessionCountryCode, @Nullable String sessionRegionCode) {
        if (!isCcpaRegulated(sessionCountryCode, sessionRegionCode)) {
            // This is version "1" followed by three dashes, which means not applicable outside the
            // listed regions.
            return "1" + "---";
        }

        // This flag is a constant, so the last character is always "N".
        boolean serviceProviderDoNotSellAck = true;

        // NON_RESTRICTED consent gives "1YNN". Any other consent opts out of sale: "1YYN".
        return "1Y" + (privacyConsent == Pam.PrivacyConsent.NON_RESTRICTED ? "N" : "Y") + ((serviceProviderDoNotSellAck ? "N" : "Y"));
    }

    public static String getUsPrivacyString() {
        // The cast assumes a SessionStore was registered under its own class.
        final SessionStore sessionStore = ServiceLocator.getService(SessionStore.class);
        return buildUsPrivacyString(
                Pam.getInstance().getPrivacyConsent(),
                sessionStore.getCountryCode(),
                sessionStore.getRegion());
    }
}
