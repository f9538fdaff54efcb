/*
 * Starts the Ogury SDK once per process with the given asset key, then sets the consent choice
 * from the mediation layer's privacy setting. All failures are caught and logged instead of being
 * thrown to the caller.
 */
package app.ogury;

import ads.core.ServiceLocator;

import android.content.Context;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.ogury.cm.OguryChoiceManagerExternal;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;
import com.melravo.sdk.mediation.Pam;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OguryInitializer {

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initialize(Context context, String assetKey) {
        try {
            // getAndSet lets only the first caller through, even across threads. The flag is set
            // before start, so a failed start is not retried by later calls.
            if (!initialized.getAndSet(true)) {
                OguryConfiguration oguryConfiguration = new OguryConfiguration.Builder(context, assetKey).build();
                Ogury.start(oguryConfiguration);
                // Consent is granted only when the privacy consent is exactly NON_RESTRICTED; any
                // other value passes false.
                OguryChoiceManagerExternal.setConsent(
                        Pam.getInstance().getPrivacyConsent() == Pam.PrivacyConsent.NON_RESTRICTED,
                        "CUSTOM");
                SdkLogger.logDebug("Ogury initialized");
            }
        } catch (Throwable throwable) {
            ServiceLocator.getService(ErrorLogger.class).logException(throwable);
        }
    }

}
