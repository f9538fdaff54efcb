/*
 * Holds the static helpers shared by both Audience Network adapters: one-time SDK initialisation
 * guarded by a process-wide flag, logging of the init result, translation of SDK error codes into
 * mediation errors, and reading the SDK version. Being abstract with only static members, it is
 * used without an instance.
 */
package com.melravo.sdk.providers.facebook;

import ads.core.ServiceLocator;

import android.content.Context;

import app.tracking.SdkVersionReader;
import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;
import com.melravo.sdk.mediation.AdError;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FacebookSdkHelper {

    /**
     * The flag is set before the SDK init call, so it stays true even if initialisation later
     * fails, and no retry happens in this process.
     */
    private final static AtomicBoolean initialized = new AtomicBoolean(false);

    // Maps Audience Network error codes to mediation errors
    public static AdError toAdError(int adErrorCode) {
        // For example, 1001 becomes NO_FILL and 1002 becomes LOAD_TOO_FREQUENTLY, while any
        // unlisted code such as 3001 falls to UNKNOWN.
        switch (adErrorCode) {
            case 1001:
                return AdError.NO_FILL;

            case 1000:
                return AdError.NETWORK_ERROR;

            case 2000:
                return AdError.SERVER_ERROR;

            case 2001:
                return AdError.INTERNAL_ERROR;

            case 1002:
                return AdError.LOAD_TOO_FREQUENTLY;

            default:
                return AdError.UNKNOWN;
        }
    }

    public static void initialize(Context context) {
        // getAndSet lets only one caller proceed even when several threads race here.
        if (!initialized.getAndSet(true)) {
            if (SdkLogger.isDebugEnabled()) {
                // The SDK debugger is only turned on when this SDK's own debug logging is enabled.
                AdSettings.turnOnSDKDebugger(context);
            }
            AudienceNetworkAds.buildInitSettings(context).withInitListener(FacebookSdkHelper::logInitResult).initialize();
        }
    }

    private static void logInitResult(AudienceNetworkAds.InitResult result)  {
        SdkLogger.logEntered();
        String message;
        // A null result or a null message both produce the text "unknown".
        if(result != null && result.getMessage()!= null) {
            message = result.getMessage();
        } else {
            message  = "unknown";
        }

        // A null result counts as failure, so it is logged as an error and also reported to
        // ErrorLogger.
        if(result == null || !result.isSuccess()) {
            SdkLogger.logError(message);
            ErrorLogger errorLogger = ServiceLocator.getService(ErrorLogger.class);
            errorLogger.logMessage("Failed initializing FAN: " + message);
        } else {
            SdkLogger.logDebug(message);
        }

    }

    public static String getSdkVersion() {
        // The version comes from the Audience Network library's BuildConfig class, so it reflects
        // the linked SDK, not this adapter.
        return SdkVersionReader.readVersionName(BuildConfig.class);
    }
}
