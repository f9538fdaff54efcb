/*
 * Static bridge that lets Unity drive the Pam mediation singleton with plain types: slot ids,
 * integer consent codes and strings. Most calls forward directly to Pam.getInstance(), and the two
 * show calls are posted to the UI thread. init installs one AdsListener that turns every enum into
 * its name before passing the event on. Unity receives events through a single static listener, so
 * each init replaces the target of all forwarded callbacks.
 */
package com.melravo.sdk.unity;

import android.app.Activity;

import app.util.SdkLogger;
import app.util.ThreadUtils;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdsListener;
import com.melravo.sdk.mediation.ClientLogger;
import com.melravo.sdk.mediation.ClientLoggerLogLevel;
import com.melravo.sdk.mediation.Pam;

public class PamUnityPlugin implements Proguard.Keep {
    /**
     * Read when each callback fires, so every event goes to whichever listener the latest init
     * stored; while it is null, events are dropped.
     */
    private static PamUnityPluginListener unityPluginListener;

    private static void logInterstitialNotInitialized(String slotId) {
        SdkLogger.logWarning(String.format("Interstitial with slotId: %s  was not initialized. call initInterstitial(%s) first.", slotId, slotId));
    }

    /**
     * Null gives an empty string; otherwise the result is the message, then \n\r, then each frame
     * followed by \n\t\t. For example, message boom with one frame f gives boom\n\rf\n\t\t, and a
     * null message becomes the text null.
     */
    private static String getExceptionDetails(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StackTraceElement[] elements = throwable.getStackTrace();
        StringBuilder stringBuilder = new StringBuilder(throwable.getMessage() + "\n\r");
        for (StackTraceElement e : elements) {
            stringBuilder.append(e.toString() + "\n\t\t");
        }
        return stringBuilder.toString();
    }

    public static void dispose(String slotId) {
        Pam.getInstance().dispose(slotId);
    }

    public static int getPamSdkVersion() {
        SdkLogger.logEntered();
        return Pam.getInstance().getPamSdkVersion();
    }

    public static void init(Activity activity, String appId, String appKey, int consentCode,
                            String userTagsCsv, final PamUnityPluginListener listener) {
        // Unity passes consent as an integer, which is mapped to a PrivacyConsent here and again
        // in setPrivacyConsent.
        Pam.PrivacyConsent privacyConsent = Pam.PrivacyConsent.fromCode(consentCode);
        SdkLogger.logEntered(appId + "," + appKey + "," + privacyConsent.name());
        // Each callback checks the static field, not the parameter, so a null listener drops
        // events instead of throwing.
        AdsListener adsListener = new AdsListener() {
            @Override
            public void onClicked(String slotId, AdType adType, String networkName, String placement) {
                if (unityPluginListener != null) {
                    unityPluginListener.onClicked(slotId, adType.name(), networkName, placement);
                }
            }

            @Override
            public void onClosed(String slotId, AdType adType, String networkName, String placement) {
                if (unityPluginListener != null) {
                    unityPluginListener.onClosed(slotId, adType.name(), networkName, placement);
                }
            }

            @Override
            public void onFailedToShow(String slotId, AdType adType, String networkName, String placement, AdError error) {
                if (unityPluginListener != null) {
                    // The error enum reaches Unity as its name, like the ad type.
                    unityPluginListener.onFailedToShow(slotId, adType.name(), networkName, placement, error.name());
                }
            }

            @Override
            public void onImpression(String slotId, AdType adType, String networkName, String placement) {
                if (unityPluginListener != null) {
                    unityPluginListener.onImpression(slotId, adType.name(), networkName, placement);
                }
            }

            @Override
            public void onInitializationFailed(String error) {
                if (unityPluginListener != null) {
                    unityPluginListener.onInitializationFailed(error);
                }
            }

            @Override
            public void onInitialized() {
                if (unityPluginListener != null) {
                    unityPluginListener.onInitialized();
                }
            }

            @Override
            public void onOpened(String slotId, AdType adType, String networkName, String placement) {
                if (unityPluginListener != null) {
                    unityPluginListener.onOpened(slotId, adType.name(), networkName, placement);
                }
            }

            @Override
            public void onRewardedVideoCompleted(String slotId, String networkName, String placement) {
                if (unityPluginListener != null) {
                    unityPluginListener.onRewardedVideoCompleted(slotId, networkName, placement);
                }
            }

            @Override
            public void onStateChanged(String slotId, AdType adType, AdState adState, String placement) {
                if (unityPluginListener != null) {
                    // Pam's state change is forwarded as onStatusChange, with the state given as
                    // its enum name.
                    unityPluginListener.onStatusChange(slotId, adType.name(), adState.name(), placement);
                }
            }
        };
        // Stored before Pam init so that callbacks fired during init already reach the Unity
        // listener.
        unityPluginListener = listener;
        Pam.getInstance().init(activity, appId, appKey, privacyConsent, userTagsCsv, adsListener);
    }

    public static boolean isInterstitialReady(String slotId) {
        SdkLogger.logEntered(slotId);
        // Answers from Pam's loaded state for the interstitial type on the calling thread, without
        // posting to the UI thread.
        return Pam.getInstance().isLoaded(AdType.INTERSTITIAL, slotId);
    }

    public static boolean isRewardedVideoReady(String slotId) {
        SdkLogger.logEntered(slotId);
        return Pam.getInstance().isLoaded(AdType.REWARDED_VIDEO, slotId);
    }

    public static void registerClientLogger(final PamUnityPluginClientLogger clientLogger) {
        Pam.getInstance().registerClientLogger(new ClientLogger() {
            @Override
            public void log(ClientLoggerLogLevel logLevel, String tag, String message, Throwable throwable) {
                // Converts the level to its numeric value and the throwable to text, so the Unity
                // logger receives only an int and strings.
                clientLogger.log(logLevel.getValue(), tag, message, getExceptionDetails(throwable));
            }
        });
    }

    public static void setCustomAnalyticsValues(String value1, String value2, String value3) {
        Pam.getInstance().setCustomAnalyticsValues(value1, value2, value3);
    }

    public static void setCustomProperty(String key, String value) {
        Pam.getInstance().setCustomProperty(key, value);
    }

    public static void setDebugLogEnabled(boolean enabled) {
        Pam.getInstance().setDebugLogEnabled(enabled);
    }

    public static void setPrivacyConsent(int code) {
        Pam.getInstance().setPrivacyConsent(Pam.PrivacyConsent.fromCode(code));
    }

    public static void setServerCallbackData(String code) {
        SdkLogger.logEntered();
        Pam.getInstance().setServerCallbackData(code);
    }

    public static void setUserId(String userId) {
        Pam.getInstance().setUserId(userId);
    }

    public static void setUserUnderAgeOfConsent(boolean value) {
        Pam.getInstance().setUserUnderAgeOfConsent(value);
    }


    public static void showInterstitial(final String slotId) {
        SdkLogger.logEntered(slotId);
        // Posted to the UI thread, so the call returns before the ad is shown and results arrive
        // only through the listener.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pam.getInstance().showInterstitial(slotId);
            }
        });
    }

    public static void showRewardedVideo(final String slotId) {
        SdkLogger.logEntered(slotId);
        // Posted the same way as interstitials, so results again come only through listener
        // events.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pam.getInstance().showRewardedVideo(slotId);
            }
        });
    }

    public static void testIntegration(Activity activity) {
        Pam.getInstance().testIntegration(activity);
    }
}
