/*
 * Builds an INIT event describing the SDK version, app version and package, Android API level,
 * platform and privacy consent.
 */
package events;

import app.util.DeviceInfo;

import com.melravo.sdk.eventsender.EventType;
import com.melravo.sdk.mediation.EventsSender;
import com.melravo.sdk.mediation.Pam;

import java.util.ArrayList;

public class InitEvent extends EventsSender.Event {

    private final DeviceInfo gameInfo;

    public InitEvent(DeviceInfo gameInfo) {
        super(EventType.INIT);
        this.gameInfo = gameInfo;
        build();
    }

    @Override
    protected void onBuild() {
        putRaw("octopusSdkVersion", Pam.getInstance().getPamSdkVersion());
        putRaw("gameVersion", gameInfo.getVersionName());
        putRaw("gamePackageId", gameInfo.getPackageName());
        // Build.VERSION.SDK_INT is the integer API level, not a release name.
        putRaw("deviceOsVersion", android.os.Build.VERSION.SDK_INT);
        putRaw("devicePlatform", "ANDROID");
        putRaw("privacyConsent", Pam.getInstance().getPrivacyConsent());
        // Always sent as an empty list.
        putRaw("customProperties", new ArrayList());
    }
}
