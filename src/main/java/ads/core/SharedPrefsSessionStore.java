/*
 * Holds session settings in fields and persists them to a private SharedPreferences file. Load
 * reads every field from its stored key, using a default when the key is absent. The setters
 * change only the fields, and save writes all fields back with apply, so a setter's change is lost
 * unless save follows it. Calling save before load would write the fields' initial values over the
 * stored ones.
 */
package ads.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsSessionStore implements SessionStore {
    private String           countryCode;
    /**
     * Neither of these fields has a getter or setter, so save writes back exactly what load read.
     */
    private long             lastAdShownTime;
    private String           lastAdUnitId;
    private long             installTime;
    private String           advertisingId;
    private boolean          limitAdTracking;
    private Context          context;
    private boolean          userUnderAge;
    private String           region;

    public SharedPrefsSessionStore(Context context) {
        this.context = context;
    }

    @Override
    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    @Override
    public String getAdvertisingId() {
        return advertisingId;
    }

    @Override
    public void load() {
        SharedPreferences prefs = context.getSharedPreferences("piqPrefs", Context.MODE_PRIVATE);
        // This key is removed on every load and is never written by save.
        prefs.edit().remove("kpvh").apply();
        countryCode = prefs.getString("usercc", null);
        region = prefs.getString("userrgn", null);
        // Both time keys default to the current time when absent, so after the first load and
        // save, that moment becomes the stored install time and last-shown time.
        lastAdShownTime = prefs.getLong("lalt", System.currentTimeMillis());
        lastAdUnitId = prefs.getString("kavh", "");
        installTime = prefs.getLong("kit", System.currentTimeMillis());
        advertisingId = prefs.getString("kui", null);
        // When never stored, limit-ad-tracking defaults to on and under-age to off.
        limitAdTracking = prefs.getBoolean("klat", true);
        userUnderAge = prefs.getBoolean("kiuca", false);
    }

    @Override
    public long getInstallTime() {
        return installTime;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public boolean isUserUnderAge() {
        return userUnderAge;
    }

    @Override
    public void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @Override
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public void setUserUnderAge(boolean userUnderAge) {
        this.userUnderAge = userUnderAge;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public void save() {
        SharedPreferences.Editor edit =
                context.getSharedPreferences("piqPrefs", Context.MODE_PRIVATE).edit();
        edit.putString("usercc", countryCode);
        edit.putString("userrgn", region);
        edit.putLong("lalt", lastAdShownTime);
        edit.putString("kavh", lastAdUnitId);
        edit.putLong("kit", installTime);
        edit.putString("kui", advertisingId);
        edit.putBoolean("klat", limitAdTracking);
        edit.putBoolean("kiuca", userUnderAge);
        // Apply updates the in-memory preferences at once and writes them to disk asynchronously.
        edit.apply();
    }
}
