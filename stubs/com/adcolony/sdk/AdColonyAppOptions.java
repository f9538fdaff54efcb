package com.adcolony.sdk;

/** Stand-in for AdColony's AdColonyAppOptions (ad service): the options the app configures AdColony with. */
public class AdColonyAppOptions {

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }

    public AdColonyAppOptions setIsChildDirectedApp(boolean childDirected) {
        return this;
    }

    public AdColonyAppOptions setTestModeEnabled(boolean testMode) {
        return this;
    }
}
