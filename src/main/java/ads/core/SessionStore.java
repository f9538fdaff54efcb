package ads.core;

/**
 * Setters and getters work on held values, while load() and save() move them to and from storage.
 */
public interface SessionStore {

    void load();

    void setRegion(String region);

    // Holds whether the user is under the age of consent, as every reader takes it.
    void setTrackingEnabled(boolean isTrackingEnabled);

    void setCountryCode(String countryCode);

    void setConsentAccepted(boolean accepted);

    boolean isConsentAccepted();

    String getUserId();

    void setUserId(String userId);

    String getRegion();

    void save();

    long getInstallTime();

    String getCountryCode();

    boolean isTrackingEnabled();
}
