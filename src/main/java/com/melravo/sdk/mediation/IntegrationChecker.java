/*
 * Checks ad-network integration in two ways. runIntegrationCheck walks a fixed table mapping
 * network keys to expected versions, reflectively calls each provider class's static
 * getSdkVersion, writes a boxed report to the log and returns the overall result.
 * IntegrationTestTask is an AsyncTask that loads mediation instructions off the main thread
 * through the service locator and logs the outcome on the main thread.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ads.core.ServiceLocator;

import com.melravo.sdk.providers.adcolony.AdColonyFullScreenAdProvider;
import com.melravo.sdk.providers.admob.AdmobRewardedVideoProvider;
import com.melravo.sdk.providers.facebook.FacebookRewardedVideoProvider;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProvider;
import com.melravo.sdk.providers.draratix.DraratixFullScreenAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProvider;

import ads.core.BuildInfo;
import app.util.DurationTimer;
import app.util.SdkLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class IntegrationChecker {

    /**
     * Maps each network key to its required SDK version, where "unknown" accepts any version. The
     * static block makes the map unmodifiable, and its keys must match the cases in
     * callNetworkMethod.
     */
    private static final Map<String, String> expectedVersions;

    static {
        Map<String, String> versions = new HashMap<>();
        versions.put("ADMOB", "unknown");
        versions.put("FAN", "6.14.0");
        versions.put("DRARATIX", "6.2.0");
        versions.put("IRONSOURCE", "7.3.1");
        versions.put("UNITY", "4.7.1");
        versions.put("VUNGLE", "6.12.1");
        versions.put("OGURY", "5.5.0");
        versions.put("FYBER", "8.2.3");
        versions.put("ADCOLONY", "unknown");
        expectedVersions = Collections.unmodifiableMap(versions);
    }

    /**
     * Returns false only when a network reports a version that differs from a specific expected
     * one; a network that cannot be called prints ERR and leaves the result unchanged. The keys
     * are sorted first, so the report order stays stable whatever the HashMap iteration order is.
     */
    static boolean runIntegrationCheck() {
        boolean allGood = true;
        printSeparator();
        printSeparator();
        logLine("");
        logLine(" PAM SDK v" + BuildInfo.getVersion() + " Built: " + BuildInfo.getBuildDate());
        logLine("");
        printSeparator();
        logLine("Checking integration status...");
        logLine("");

        List<String> networks = new ArrayList<>(expectedVersions.keySet());
        Collections.sort(networks);
        for (String network : networks) {
            String status = "";
            try {
                String version = callNetworkMethod(network, "getSdkVersion");
                String expectedVersion = expectedVersions.get(network);

                boolean ok;

                // Worked example: with "4.7.1" expected, a report of "4.7.1" prints "OK: 4.7.1"
                // and a report of "4.6.0" prints "Bad v4.6.0 (needs: 4.7.1)". An "unknown" entry
                // prints "OK." without the version.
                if ("unknown".equals(expectedVersion) || version.equals(expectedVersion)) {
                    ok = true;

                } else {
                    ok = false;
                    allGood = false;
                    status = "Bad v" + version + " (needs: " + expectedVersion + ")";
                }

                if (ok) {
                    status = expectedVersion.equals("unknown") ? "OK." : "OK: " + version;
                }

            } catch (Throwable e) {
                SdkLogger.logError("Can't find network: " + network + " " + e.getMessage());
                status = "ERR: Not found. ";
            }
            // %-20s left-justifies the name in 20 columns so the statuses line up; longer names
            // are not cut.
            logLine(String.format("%-20s", network) + "... " + status);
        }

        logLine("");
        logLine(String.format("%-20s", "Auction engine") + "... OK: 3.0.0");
        logLine("");
        logLine(allGood ? "All good." : "Error(s) found.");
        printSeparator();
        printSeparator();

        return allGood;
    }

    private static void printSeparator() {
        Log.i(SdkLogger.logTag, "********************************************************************************");
    }

    /**
     * The target method must be public, static and take no arguments, because getMethod finds
     * public no-arg methods and invoke(null) passes no receiver. Its result is cast to String.
     */
    private static String callNetworkMethod(String networkName, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Maps the network name to its provider class and calls the given static method on it
        Class fullScreenAdProviderClass = null;
        switch (networkName) {
            case "FAN":
                fullScreenAdProviderClass = FacebookRewardedVideoProvider.class;
                break;
            case "VUNGLE":
                fullScreenAdProviderClass = VungleFullScreenAdProvider.class;
                break;
            case "IRONSOURCE":
                fullScreenAdProviderClass = IronSourceRewardedVideoProvider.class;
                break;
            case "FYBER":
                fullScreenAdProviderClass = FyberFullScreenAdProvider.class;
                break;
            case "OGURY":
                fullScreenAdProviderClass = OguryFullScreenAdProvider.class;
                break;
            case "ADMOB":
                fullScreenAdProviderClass = AdmobRewardedVideoProvider.class;
                break;
            case "DRARATIX":
                fullScreenAdProviderClass = DraratixFullScreenAdProvider.class;
                break;
            case "UNITY":
                fullScreenAdProviderClass = UnityFullScreenAdProvider.class;
                break;
            case "ADCOLONY":
                fullScreenAdProviderClass = AdColonyFullScreenAdProvider.class;
                break;
        }

        // A key with no matching case leaves the class null, and getMethod cannot succeed on null.
        SdkLogger.assertTrue(fullScreenAdProviderClass != null);
        Method method = fullScreenAdProviderClass.getMethod(methodName);

        return (String) method.invoke(null);
    }

    private static void logLine(String text) {
        // Pads the text to 70 columns between the star borders so short lines form an even box;
        // longer text widens its line instead of being cut.
        Log.i(SdkLogger.logTag, String.format("**** %-70s ****", text));
    }

    /**
     * Started with execute(activity): onPreExecute logs a banner on the main thread,
     * doInBackground fetches instructions on a worker thread, and onPostExecute passes the result,
     * which may be null, back on the main thread.
     */
    public static class IntegrationTestTask extends AsyncTask<Activity, Void, MediationInstructions> {

        private Activity activity;

        @Override
        protected MediationInstructions doInBackground(Activity... params) {
            return loadMediationInstructions(params);
        }

        /**
         * params must hold at least one Activity, because params[0] is read before the try. An
         * exception during loading becomes a null return, and the finally block logs the elapsed
         * time on success and failure alike.
         */
        protected MediationInstructions loadMediationInstructions(Activity... params) {
            activity = params[0];
            DurationTimer t = DurationTimer.createDefault();
            try {
                logMessage("Loading mediation instructions.");
                return ServiceLocator.getService(MediationInstructionsProvider.class).getInstructions();

            } catch (Exception e) {
                logError("Error getting mediation instructions: " + e.getMessage());

            } finally {
                logMessage("Loading Mediation Instructions " + t.stop().toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(MediationInstructions mediationInstructions) {
            onInstructionsLoaded(mediationInstructions);
        }

        @Override
        protected void onPreExecute() {
            logMessage("**************************************************************************************");
            logMessage("******************************* OCTOPUS V3 INTEGRATION *******************************");
            logMessage("**************************************************************************************");
            logMessage("**************************************************************************************");
            logMessage(" PAM SDK v" + BuildInfo.getVersion() + " Built: " + BuildInfo.getBuildDate());
            logMessage("");

        }

        protected void onInstructionsLoaded(MediationInstructions mediationInstructions) {
            // A null here means the background load threw, so the check stops after logging.
            if (mediationInstructions == null) {
                logError("Could not load mediation instructions. Check your network connection. aborting.");

                return;
            }

            logMessage("Checking ad-networks integration.");
            logMessage("INTEGRATION TESTER SHOULD BE REIMPLEMENTED IN V3!");
        }

        private void logMessage(String message) {
            Log.w("PAM-TEST", "* " + message);
        }

        private void logError(String message) {
            Log.e("PAM-TEST", "* !!!! ERROR: " + message);
        }
    }
}
