/*
 * Session and user settings, such as region, country, an under-age flag, ad tracking and the
 * advertising id. Load and save move these settings to and from storage.
 */
package ads.core;

public interface SessionStore {

    void load();

    void setRegion(String region);

    void setUserUnderAge(boolean userUnderAge);

    void setCountryCode(String countryCode);

    void setLimitAdTracking(boolean limitAdTracking);

    boolean isLimitAdTracking();

    String getAdvertisingId();

    void setAdvertisingId(String advertisingId);

    String getRegion();

    void save();

    long getInstallTime();

    String getCountryCode();

    boolean isUserUnderAge();
}
