package com.ogury.cm;

/** Stand-in for Ogury's OguryChoiceManagerExternal (ad service): it takes the app's consent. */
public final class OguryChoiceManagerExternal {

    private OguryChoiceManagerExternal() {
    }

    public static void setConsent(boolean consent, String consentSource) {
    }
}
