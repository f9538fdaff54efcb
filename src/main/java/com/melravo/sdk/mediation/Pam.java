/*
 * Public entry point of the ad mediation SDK, kept as a static singleton. init queues work on the
 * executor made under the name init_thread: it checks the app id, wires services from the
 * registry, stores identity and consent, sends an init event, registers lifecycle reporting and
 * loads mediation instructions. isInitialized becomes true only in the loader's completion
 * callback, and until then most public methods only log a warning. dispose runs on the same
 * executor, tears services down, clears state and marks the instance disposed, so later use needs
 * a fresh getInstance.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.os.StrictMode;
import android.util.Log;

import ads.core.AdAvailabilityListener;
import ads.core.BuildInfo;
import ads.core.FeatureFlag;
import ads.core.ServiceLocator;
import ads.core.SessionStore;
import app.executor.ExecutorFactory;
import app.executor.TaskExecutor;
import app.util.AdvertisingIdSource;
import app.util.DeviceInfo;
import app.util.SdkLogger;
import app.util.StringUtils;
import app.util.ThreadUtils;
import bidding.BiddersRegistry;
import events.DisposeEvent;
import events.InitEvent;
import lifecycle.AppLifecycleListener;
import observers.Subscription;

import com.melravo.sdk.common.Proguard;

/**
 * Public interface for the ads mediation SDK
 */
@SuppressWarnings("WeakerAccess")
public class Pam implements Proguard.Keep {

    /**
     * Used when showInterstitial gets no placement or a blank one.
     */
    public static final String DEFAULT_INTERSTITIAL_PLACEMENT_NAME = "Default Interstitial";

    /**
     * Used when showRewardedVideo gets no placement or a blank one.
     */
    public static final String DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME = "Default Rewarded";

    /**
     * dispose sets this to null, which makes the next getInstance() build a new instance.
     */
    private static Pam sdkInstance;

    /**
     * Static, so it survives dispose and re-creation; setServerCallbackData writes it without any
     * init check.
     */
    private static String serverCallbackData;

    private AdAvailabilityListener adAvailabilityManager;

    private Subscription adUnitEventsStaticObservers;

    private String appId;

    /**
     * Kept so dispose can unregister the same listener object that setupProcessLifecycleReporter
     * registered.
     */
    private LifecycleListenerRegistrar appLifecycleReporterSubscriber;

    private AppLifecycleListener appLifecycleListener;

    private BiddersRegistry biddersRegistry;

    private FeatureFlag featureFlag;

    /**
     * Receives onAdRequested from the show methods, onAdClosed when the instruction load completes
     * during init, and onAdReady during dispose.
     */
    private AdEventListener clientAuctionManager;

    private EventsSender eventSender;

    private String externalUserId = "";

    /**
     * Written in the loader's completion callback and in dispose, and read on caller threads by
     * every public method; volatile makes those writes visible there.
     */
    private volatile boolean isInitialized = false;

    /**
     * Once true, init rejects this object at once, on the caller's thread.
     */
    private boolean disposedInstance = false;

    /**
     * init and the consent and user id setters start loads on it; dispose stops it.
     */
    private MediationLoader miLoader;

    private MediationInstructionsProvider mediationInstructionsProvider;

    private RequestParamsProvider mediationPropertiesManager;

    private DeviceInfo osParamsProvider;

    private ServiceRegistry dependencyContainer;

    /**
     * Starts as RESTRICTED until init stores the caller's value; dispose sets it to null.
     */
    private PrivacyConsent privacyConsentStatus = PrivacyConsent.RESTRICTED;

    private SessionStore preferencesManager;

    /**
     * Every init and dispose body is queued here rather than run on the caller's thread.
     */
    private final TaskExecutor initializationThread;

    private String sessionId;

    private StringProvider userSessionProvider;

    private AdvertisingIdSource userAdvertisingIdProvider;

    /**
     * The registry must already supply ExecutorFactory here, because this lookup happens before
     * initialize(activity) runs during init.
     */
    private Pam(ServiceRegistry dependencyContainer) {
        this.dependencyContainer = dependencyContainer;
        initializationThread = ((ExecutorFactory) dependencyContainer.getService(ExecutorFactory.class))
                .createExecutor("init_thread");

    }

    /**
     * Replaces the singleton unconditionally with an instance over the given registry, unlike
     * getInstance(), which reuses an existing one.
     */
    static Pam getInstance(ServiceRegistry registry) {
        sdkInstance = new Pam(registry);
        return sdkInstance;
    }

    /**
     * The registry is initialized first and then installed as ServiceLocator's mediator, so later
     * static lookups such as the FeatureFlag check in init resolve through it.
     */
    private void initDependenciesContainer(Activity activity) {
        dependencyContainer.initialize(activity);
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        serviceLocator.setMediator(dependencyContainer);
    }

    /**
     * Does nothing before init completes or without a provider; dispose calls it while
     * isInitialized is still true so the clear actually happens.
     */
    private void invalidateMICache() {
        if (!isInitialized) return;
        if (mediationInstructionsProvider == null) return;
        mediationInstructionsProvider.clear();
    }

    private void logNotInitializedWarning(String methodName) {
        SdkLogger.logWarning(String.format("%s was called but Octopus SDK was not properly initialized, or destroyed!", methodName));
    }

    /**
     * Told to the listener of the init that failed, which may not be registered yet.
     */
    private static void reportInitFailed(String errorMessage, AdsListener adsListener) {
        // On the disposed path this runs on the caller's thread; on the other paths it runs on the
        // init executor.
        SdkLogger.logWarning(errorMessage);
        adsListener.onInitializationFailed(errorMessage);
    }

    /**
     * Must run after initDependenciesContainer, since every field here comes from the initialized
     * registry; later init steps and the public methods use these fields.
     */
    private void resolveDependencies() {
        featureFlag = (FeatureFlag) dependencyContainer.getService(FeatureFlag.class);
        miLoader = (MediationLoader) dependencyContainer.getService(MediationLoader.class);
        mediationPropertiesManager = (RequestParamsProvider) dependencyContainer.getService(RequestParamsProvider.class);
        biddersRegistry = (BiddersRegistry) dependencyContainer.getService(BiddersRegistry.class);
        mediationInstructionsProvider = (MediationInstructionsProvider) dependencyContainer.getService(MediationInstructionsProvider.class);
        clientAuctionManager = (AdEventListener) dependencyContainer.getService(AdEventListener.class);
        eventSender = (EventsSender) dependencyContainer.getService(EventsSender.class);
        preferencesManager = (SessionStore) dependencyContainer.getService(SessionStore.class);
        userSessionProvider = (StringProvider) dependencyContainer.getService(StringProvider.class);
        appLifecycleReporterSubscriber = (LifecycleListenerRegistrar) dependencyContainer.getService(LifecycleListenerRegistrar.class);
        osParamsProvider = (DeviceInfo) dependencyContainer.getService(DeviceInfo.class);
        adUnitEventsStaticObservers = (Subscription) dependencyContainer.getService(Subscription.class);
        userAdvertisingIdProvider = (AdvertisingIdSource) dependencyContainer.getService(AdvertisingIdSource.class);
        adAvailabilityManager = (AdAvailabilityListener) dependencyContainer.getService(AdAvailabilityListener.class);
    }

    /**
     * StrictMode.setThreadPolicy applies to the calling thread, which here is the init executor's
     * thread; both policies only log violations.
     */
    private void setStrictModeInDebug() {
        if (featureFlag.isEnabled()) {
            Log.w("pam", "**** Running in PAM development mode *****");
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
        } else {
            Log.w("pam", "**** PAM " + BuildInfo.getVersion() + " Built: " + BuildInfo.getBuildDate() + " Initialized *****");
        }

    }

    /**
     * Background and foreground each send an event with a fixed code, and any failure is swallowed
     * so lifecycle callbacks never throw.
     */
    private void setupProcessLifecycleReporter() {
        appLifecycleListener = new AppLifecycleListener() {

            @Override
            public void onAppBackground() {
                try {
                    SdkLogger.logEntered();
                    eventSender.sendEvent(new EventsSender.Event("AB"));
                } catch (Throwable ignored) { }
            }

            @Override
            public void onAppForeground() {
                try {
                    SdkLogger.logEntered();
                    eventSender.sendEvent(new EventsSender.Event("AF"));
                } catch (Throwable ignored) { }
            }
        };

        appLifecycleReporterSubscriber.register(appLifecycleListener);

    }

    /**
     * Dispose the Octopus SDK instance.
     */
    @SuppressWarnings("WeakerAccess")
    public void dispose(final String placementName) {
        // Queued behind any pending init; if the load callback has not yet set isInitialized, or
        // the instance is already disposed, nothing happens and disposedInstance stays false.
        initializationThread.execute(() -> {
            if (!isInitialized) {
                return;
            }

            SdkLogger.logInfo("SDK3:DISPOSE SIGNAL RECEIVED FROM CLIENT");

            // The loader, lifecycle listener and observers are shut down first; the DisposeEvent
            // has to be sent before eventSender.dispose() closes the sender.
            miLoader.stop();
            appLifecycleReporterSubscriber.unregister(appLifecycleListener);
            adUnitEventsStaticObservers.dispose();

            clientAuctionManager.onAdReady();
            eventSender.sendEvent(new DisposeEvent(placementName));
            eventSender.dispose();
            AdsListenersNotifier.getInstance().removeAll();

            // Runs before isInitialized is reset, because invalidateMICache returns early once it
            // is false.
            invalidateMICache();

            // Clearing sdkInstance lets getInstance() create a new object, while disposedInstance
            // makes init on this object fail.
            isInitialized = false;
            appId = null;
            externalUserId = null;
            privacyConsentStatus = null;
            sessionId = null;
            sdkInstance = null;
            disposedInstance = true;
        });
    }

    public String getAppId() {
        return appId;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    /**
     * Pam SDK Version as integer
     *
     * @return Pam SDK Version as integer
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    public int getPamSdkVersion() {

        // Parses the build number string; any exception, including a null or non-numeric value,
        // gives 0. For example, "412" gives 412 and "4.1" gives 0.
        int version;

        try {
            version = Integer.parseInt(BuildInfo.getBuildNumber());
        } catch (Exception exception) {
            version = 0;
        }

        return version;

    }

    public PrivacyConsent getPrivacyConsent() {
        return privacyConsentStatus;
    }

    public String getServerCallbackData() {
        return serverCallbackData;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Generate new Octopus SDK instance.
     * create an Octopus SDK instance object. Call this method before any other PAM SDK method.
     *
     * @param activity        - pass in here the Activity instance used by the app to display ads
     * @param appId           - a PAM SDK app id
     * @param externalUserId  - The publisher's external user id that can also be null.
     * @param privacyConsent  - The publisher's privacy consent
     * @param adsListener     - see {@link AdsListener}
     */
    public void init(Activity activity, String appId, String externalUserId, PrivacyConsent privacyConsent, AdsListener adsListener) {
        // Passes a null sessionId, so init takes one from the session provider.
        init(activity, appId, externalUserId, privacyConsent, null, adsListener);
    }

    /**
     * Check if ad with the specified placement name is ready for showing
     *
     * @return true if an ad with the specified placement name is ready for showing otherwise false
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isLoaded(final AdType adType, String placementName) {
        // Answers false before init completes instead of querying availability.
        if (!isInitialized) {
            logNotInitializedWarning(String.format("isLoaded(%s, %s)", adType, placementName));
            return false;
        }
        SdkLogger.logApiCall("isLoaded", "adType", adType.name(), "placementName", placementName);
        return adAvailabilityManager.isAvailable(adType, placementName);
    }

    /**
     * Set a custom SDK logger
     */
    public void registerClientLogger(ClientLogger clientLogger) {
        // A null logger is ignored and the current logger stays; this works before init.
        if (clientLogger == null) return;
        SdkLogger.setLogger(new SafeClientLogger(clientLogger));
    }

    /**
     * The publisher can use this function to set up to three custom analytics values that are sent with analytics requests.
     */
    public void setCustomAnalyticsValues(final String value1, final String value2, final String value3) {
        if (!isInitialized) {
            logNotInitializedWarning(String.format("setCustomAnalyticsValues(%s, %s, %s)", value1, value2, value3));
            return;
        }
        SdkLogger.logApiCall("setCustomAnalyticsValues", "value1", value1, "value2", value2, "value3", value3);
        // Forwards all three values unchanged, nulls included, to the events sender.
        eventSender.setCustomAnalyticsValues(value1, value2, value3);
    }

    /**
     * The publisher may use this method to pass in custom properties; names are prefixed with "_" if needed.
     */
    public void setCustomProperty(String name, String value) {
        if (!isInitialized) {
            logNotInitializedWarning(String.format("setCustomProperty(%s, %s)", name, value));
            return;
        }
        SdkLogger.logApiCall("setCustomProperty", "name", name, "value", value);
        // Example: "level" becomes "_level", and "_level" stays "_level".
        String key = name.startsWith("_") ? name : ("_" + name);
        mediationPropertiesManager.addParam(key, value);
    }

    public void setDebugLogEnabled(boolean enabled) {
        if (!isInitialized) {
            logNotInitializedWarning(String.format("setDebugLogEnabled(%s)", enabled));
            return;
        }
        // Unlike registerClientLogger, debug logging can only be toggled after init completes.
        SdkLogger.setDebugEnabled(enabled);
    }

    /**
     * Set the user's privacy consent
     */
    public void setPrivacyConsent(PrivacyConsent privacyConsentStatus) {
        if (!isInitialized) {
            logNotInitializedWarning(String.format("setPrivacyConsent(%s)", privacyConsentStatus));
            return;
        }
        SdkLogger.logApiCall("setPrivacyConsent", "consent", privacyConsentStatus.name());

        // The instructions cache is cleared and fetched again only when the consent actually changes.
        if (privacyConsentStatus != this.privacyConsentStatus) {
            this.privacyConsentStatus = privacyConsentStatus;
            invalidateMICache();
            // The reload uses an empty callback, so nothing here waits for it to finish; comparing
            // with != is enough because the values are enum constants.
            miLoader.load(() -> {});
        }
    }

    public void setServerCallbackData(String userData) {
        serverCallbackData = userData;
    }

    /**
     * The publisher can call this function to set up his user identification
     */
    public void setUserId(String externalUserId) {
        // Unlike the other setters, this neither logs an API call nor compares with the current
        // id, so every call after init clears the cache and reloads, even with an unchanged id.
        if (!isInitialized) {
            logNotInitializedWarning(String.format("setUserId(%s)", externalUserId));
        } else {
            // Changing the user id clears cached instructions and fetches them again.
            Pam.getInstance().externalUserId = externalUserId;
            invalidateMICache();
            miLoader.load(() -> {});
        }
    }

    /**
     * Notify SDK about the user's age consent
     *
     * @param isUnderAge true if user is under the age of consent, otherwise false
     */
    public void setUserUnderAgeOfConsent(boolean isUnderAge) {
        if (!isInitialized) {
            logNotInitializedWarning(String.format("setUserUnderAgeOfConsent(%s)", isUnderAge));
            return;
        }
        SdkLogger.logApiCall("setUserUnderAgeOfConsent", "isUnderAge", String.valueOf(isUnderAge));
        // Sets the flag and then calls save, on every call, including when the value has not
        // changed.
        preferencesManager.setUserUnderAge(isUnderAge);
        preferencesManager.save();
    }

    public void showInterstitial() {
        if (!isInitialized) {
            logNotInitializedWarning("showInterstitial()");
            return;
        }
        SdkLogger.logApiCall("showInterstitial");
        // The placement overload checks isInitialized again and moves to the UI thread itself.
        showInterstitial(DEFAULT_INTERSTITIAL_PLACEMENT_NAME);
    }

    public void showRewardedVideo() {
        if (!isInitialized) {
            logNotInitializedWarning("showRewardedVideo()");
            return;
        }
        SdkLogger.logApiCall("showRewardedVideo");
        showRewardedVideo(DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME);
    }

    public void testIntegration(Activity activity) {
        if (!isInitialized) {
            logNotInitializedWarning("testIntegration()");
            return;
        }
        SdkLogger.logApiCall("testIntegration");
        // Receives the activity passed to this method, not the one given to init.
        IntegrationChecker.IntegrationTestTask integrationTestTask =
                new IntegrationChecker.IntegrationTestTask();
        integrationTestTask.execute(activity);
    }

    /**
     * Creates an instance over DefaultServiceRegistry when none exists, including after dispose
     * has cleared the field; otherwise returns the existing one.
     */
    public static Pam getInstance() {
        if (sdkInstance == null) {
            sdkInstance = new Pam(DefaultServiceRegistry.getInstance());
        }
        return sdkInstance;
    }

    /**
     * Generate new Octopus SDK instance.
     * create an Octopus SDK instance object. Call this method before any other PAM SDK method.
     *
     * @param activity        - pass in here the Activity instance used by the app to display ads
     * @param appId           - a PAM SDK app id
     * @param externalUserId  - The publisher's external user id that can also be null.
     * @param privacyConsent  - The publisher's privacy consent
     * @param sessionId       - The publisher's session id that can also be null.
     * @param adsListener     - see {@link AdsListener}
     */
    public void init(final Activity activity, final String appId, final String externalUserId,
                     final PrivacyConsent privacyConsent, final String sessionId, final AdsListener adsListener) {

        // Read on the caller's thread before anything is queued, so a dispose still waiting on the
        // executor has not set it yet.
        if (disposedInstance) {
            reportInitFailed("This instance of Octopus SDK was disposed! Retrieve new one via Pam.getInstance() and call init", adsListener);
            return;
        }

        initializationThread.execute(() -> {
            try {

                // isInitialized turns true only in the loader callback, so this rejects a second
                // init once the first one's load has completed.
                if (isInitialized) {
                    reportInitFailed("Attempt to initialize Pam SDK but it has been already initialized!", adsListener);
                    return;
                }

                if (StringUtils.isNullOrEmpty(appId)) {
                    reportInitFailed("Pam SDK cannot be initialized with empty/null appId! Please provide valid value!", adsListener);
                    return;
                }
                // Registered before the dependency setup so that the onInitialized notification
                // from the load callback reaches this listener.
                AdsListenersNotifier.getInstance().addAdsManagerListener(adsListener);
                initDependenciesContainer(activity);
                resolveDependencies();
                Pam.getInstance().appId = appId;
                Pam.getInstance().externalUserId = externalUserId;
                Pam.getInstance().privacyConsentStatus = privacyConsent;
                // A null, empty or whitespace-only sessionId, for example "  ", falls back to
                // userSessionProvider.getValue().
                Pam.getInstance().sessionId = sessionId != null && !sessionId.trim().isEmpty() ? sessionId : userSessionProvider.getValue();
                boolean integrationOk = IntegrationChecker.runIntegrationCheck();

                // The integration check always runs, but a failure aborts init only when the
                // feature flag is enabled; the thrown exception is caught below and reported as a
                // fatal failure.
                if (ServiceLocator.getService(FeatureFlag.class).isEnabled() && !integrationOk) {
                    throw new IllegalStateException("******* Bad integration. Aborting *******");
                }

                // A missing user id is only logged; init continues.
                if (StringUtils.isNullOrEmpty(Pam.this.externalUserId)) {
                    SdkLogger.logError("Pam initialized without setting User ID. Is this really what you want? Typically, you should call setUserId() before calling Init().");
                }

                // setStrictModeInDebug uses featureFlag, so it must run after
                // resolveDependencies.
                setStrictModeInDebug();
                // These steps run in order after resolveDependencies: observers attach,
                // preferences load, the advertising id source starts, the init event is sent, and
                // lifecycle reporting registers before the instruction load begins.
                adUnitEventsStaticObservers.attach();
                preferencesManager.load();
                userAdvertisingIdProvider.start();
                eventSender.sendEvent(new InitEvent(osParamsProvider));
                setupProcessLifecycleReporter();
                // Bidders are initialized and isInitialized set only once instructions are loaded;
                // listeners are told last, so the public methods already work when onInitialized
                // fires.
                miLoader.load(() -> {
                    biddersRegistry.initialize();
                    clientAuctionManager.onAdClosed();
                    SdkLogger.logInfo("SDK3:STARTING CLIENT AUCTION SERVICE");
                    isInitialized = true;
                    AdsListenersNotifier.getInstance().onInitialized();
                });
            } catch (Throwable t) {
                // Any Throwable from the steps above ends here, and isInitialized stays false.
                reportInitFailed("FATAL! Error was caught during Octopus SDK initialization: " + t.getMessage(), adsListener);
            }
        });
    }

    public void showInterstitial(String placementName) {
        if (!isInitialized) {
            logNotInitializedWarning(String.format("showInterstitial(%s)", placementName));
            return;
        }

        // isInitialized is checked on the caller's thread, while the request is made on the UI
        // thread. Example: "  " becomes "Default Interstitial".
        ThreadUtils.runOnUiThread(() -> {
            SdkLogger.logApiCall("showInterstitial", "placementName", placementName);
            String adPlacement = placementName.trim().isEmpty() ? DEFAULT_INTERSTITIAL_PLACEMENT_NAME : placementName;
            clientAuctionManager.onAdRequested(adPlacement, AdType.INTERSTITIAL);
        });
    }

    public void showRewardedVideo(String placementName) {
        if (!isInitialized) {
            logNotInitializedWarning(String.format("showInterstitial(%s)", placementName));
            return;
        }

        // Same flow as showInterstitial; for example, "" becomes "Default Rewarded", and the
        // request carries REWARDED_VIDEO.
        ThreadUtils.runOnUiThread(() -> {
            SdkLogger.logApiCall("showRewardedVideo", "placementName", placementName);
            String adPlacement = placementName.trim().isEmpty() ? DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME : placementName;
            clientAuctionManager.onAdRequested(adPlacement, AdType.REWARDED_VIDEO);
        });
    }

    /**
     * Each constant has an integer code, 1 for NON_RESTRICTED and 0 for RESTRICTED, which fromCode
     * maps back.
     */
    public enum PrivacyConsent implements Proguard.Keep {

        /**
         * Consent for data collection
         */
        NON_RESTRICTED(1),

        /**
         * Restrict data collection
         */
        RESTRICTED(0);

        private int code;

        PrivacyConsent(int code) {
            this.code = code;
        }

        /**
         * Example: 1 gives NON_RESTRICTED and 0 gives RESTRICTED; any other code, such as 2,
         * reports an assertion and falls back to RESTRICTED.
         */
        public static PrivacyConsent fromCode(int code) {
            PrivacyConsent consent;
            switch (code) {
                case 1:
                    consent = NON_RESTRICTED;
                    break;
                case 0:
                    consent = RESTRICTED;
                    break;
                default:
                    SdkLogger.reportAssertion("Unknwon code:" + code);
                    consent = RESTRICTED;
                    break;
            }

            return consent;
        }

        public int getCode() {
            return code;
        }
    }
}
