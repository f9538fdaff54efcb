/*
 * Runs the DraraTix SDK start once per process and lets loaders wait for its outcome.
 * initializeOnce claims the started flag and posts the SDK call to the UI thread. The SDK's
 * InitializationListener then releases initLatch on success or failure, and awaitInitialization
 * blocks on that latch with a timeout. After a failure the listener can install a fresh latch and
 * clear the flag so that a later initializeOnce starts over.
 */
package com.melravo.sdk.providers.draratix;

import ads.core.ServiceLocator;
import ads.core.SessionStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.SdkLogger;
import app.util.ThreadUtils;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;
import com.melravo.sdk.mediation.Pam;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the process-wide DraraTix init state. The flag and latch are package-visible so
 * InitializationListener can reset them after a failure.
 */
public abstract class DraratixInitializer {

    /**
     * volatile because the listener's timer thread swaps in a new latch, and waiting threads must
     * read the current one.
     */
    static volatile CountDownLatch initLatch = new CountDownLatch(1);
    static AtomicBoolean initStarted = new AtomicBoolean(false);

    private static void doInitialize(Context context,
                                     String appId,
                                     final long timeoutSeconds) {

        SdkLogger.logDebug("Calling init.");

        // Consent, user id and the under-age flag are read at init time and handed to the SDK
        // once.
        ConsentStatus consentStatus = toConsentStatus(Pam.getInstance().getPrivacyConsent());
        String userId =  Pam.getInstance().getExternalUserId();
        if (TextUtils.isEmpty(userId)) {
            // Without an external id, a random id is stored in app preferences so the same value
            // is reused across launches.
            userId = getOrCreateUserId(context);
        }
        SessionStore sessionStore = ServiceLocator.getService(SessionStore.class);
        boolean isUserUnderAge = sessionStore.isUserUnderAge();

        DraraTix.INSTANCE.initialize(context, appId, userId, consentStatus, isUserUnderAge,
                new InitializationListener(timeoutSeconds));
    }

    static boolean awaitInitialization(int secondsToWaitMax) throws InterruptedException {
        // Returns false if the wait runs out; true only says that a callback fired, not that init
        // succeeded.
        return initLatch.await(secondsToWaitMax, TimeUnit.SECONDS);
    }

    public static synchronized void initializeOnce(final Context context, final String appId, final long timeoutSeconds) {

        // getAndSet lets only the first caller through, and the flag stays set until the failure
        // timer clears it.
        if (!initStarted.getAndSet(true)) {
            SdkLogger.logDebug("Initializing");
            ThreadUtils.runOnUiThread(() -> doInitialize(context, appId, timeoutSeconds));
        } else {
            SdkLogger.logDebug("DraraTix init already called - skipping.");
        }
    }

    private static String getOrCreateUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("draratix_prefs", Context.MODE_PRIVATE);
        String hyprUserId = prefs.getString("hyprUserId", null);
        if (hyprUserId == null) {
            hyprUserId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("hyprUserId", hyprUserId).apply();
        }

        return hyprUserId;
    }

    private static ConsentStatus toConsentStatus(Pam.PrivacyConsent privacyConsent) {
        // Any consent value other than the two handled maps to unknown.
        switch (privacyConsent) {
            case NON_RESTRICTED:
                return ConsentStatus.CONSENT_GIVEN;
            case RESTRICTED:
                return ConsentStatus.CONSENT_DECLINED;
            default:
                return ConsentStatus.CONSENT_STATUS_UNKNOWN;
        }
    }

  public static String getSdkVersion() {
    return "6.2.0";
  }
}
