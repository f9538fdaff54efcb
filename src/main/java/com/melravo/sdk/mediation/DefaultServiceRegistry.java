/*
 * Builds the SDK's service graph and hands it out by class. The constructor registers an error
 * logger and an executor factory, then initialize(Activity) constructs the remaining
 * collaborators, passing earlier objects into later ones, and stores them in a map keyed by the
 * interface's canonical name. getService reads that map, so a service can be found only after the
 * call that registers it has run; before initialize, only the logger and the executor factory are
 * present. getInstance lazily creates one shared registry.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.bidding.BidderCustomPropertiesProvider;
import com.melravo.sdk.bidding.BidderCustomPropertiesProviderImpl;
import com.melravo.sdk.bidding.InHouseBiddingAuctionManager;
import com.melravo.sdk.bidding.remote.WinLoseNotifierService;

import ads.core.AdAvailabilityListener;
import ads.core.AdAvailabilityManager;
import ads.core.AuctionStarter;
import ads.core.AuctionWinnerListener;
import ads.core.FeatureFlag;
import ads.core.NoOpFeatureFlag;
import ads.core.SessionStore;
import ads.core.SharedPrefsSessionStore;
import app.executor.DefaultExecutorFactory;
import app.executor.ExecutorFactory;
import app.tortato.DefaultPlacementNameStore;
import app.tortato.PlacementNameStore;
import app.util.AdvertisingIdProvider;
import app.util.AdvertisingIdSource;
import app.util.AndroidDeviceInfo;
import app.util.DeviceInfo;
import app.util.ErrorLogger;
import app.util.RemoteErrorLogger;
import auction.AuctionManager;
import bidding.BiddersRegistry;
import bidding.BiddersRegistryImpl;
import bidding.DefaultAuctionEligibility;
import bidding.MapBidderStorage;
import loadstate.AdLoadStateInterface;
import loadstate.AdLoadStateStore;
import observers.ObserversSubscription;
import observers.Subscription;

import java.util.HashMap;
import java.util.Map;

/**
 * Default service registration class. Provides default service implementation.
 */
public class DefaultServiceRegistry implements ServiceRegistry {

    // application singleton
    private static DefaultServiceRegistry instance;
    // services map
    private Map services = new HashMap();
    // implementation of ErrorLogger to use for the SDK
    private ErrorLogger errorLogger;

    /**
     * Registering the defaults here ensures the executor factory is already in the map when
     * initialize reads it back.
     */
    public DefaultServiceRegistry() {
        registerDefaultServices();
    }

    /**
     * Creates the shared registry on the first call and returns that same object afterwards;
     * registries made with the public constructor are separate objects.
     */
    public static DefaultServiceRegistry getInstance() {
        if (instance == null) {
            instance = new DefaultServiceRegistry();
        }
        return instance;
    }

    /**
     * One RemoteErrorLogger instance is kept in the field, given to the executor factory and
     * registered, so everything that uses ErrorLogger or the executor shares that logger.
     */
    private void registerDefaultServices() {
        errorLogger = new RemoteErrorLogger();
        ExecutorFactory executorFactory = new DefaultExecutorFactory(errorLogger);

        registerService(ErrorLogger.class, errorLogger);
        registerService(ExecutorFactory.class, executorFactory);
    }

    @Override
    public void initialize(Activity activity) {
        // Most collaborators get the application context, while the ad factory and auction manager
        // below receive the Activity itself.
        Context context = activity.getApplicationContext();

        // SETUP MODULES
        // Current no op feature flag
        FeatureFlag featureFlag = new NoOpFeatureFlag();

        // executor
        ExecutorFactory executorFactory = (ExecutorFactory) getService(ExecutorFactory.class);
        // device info
        DeviceInfo deviceInfo = new AndroidDeviceInfo(context);
        // session store
        SharedPrefsSessionStore sessionStore = new SharedPrefsSessionStore(context);
        // string provider
        SessionIdProvider sessionIdProvider = new SessionIdProvider();
        // advertising id provider
        AdvertisingIdProvider advertisingIdProvider = new AdvertisingIdProvider(context, sessionStore);
        // events sender
        BatchedEventsSender batchedEventsSender = new BatchedEventsSender(context, executorFactory, sessionStore, advertisingIdProvider, deviceInfo);
        // mediation instructions fetcher
        MediationInstructionsFetcher mediationInstructionsFetcher = new MediationInstructionsFetcher(sessionStore, advertisingIdProvider, deviceInfo);
        // register application lifeCycle listener
        AndroidLifecycleRegistrar lifecycleRegistrar = new AndroidLifecycleRegistrar(context);
        // auction eligibility
        DefaultAuctionEligibility eligibility = new DefaultAuctionEligibility();

        // MEDITATION SPECIFIC SERVICES SETUP
        // Mediation data provider
        DefaultMediationInstructionsProvider instructionsProvider = new DefaultMediationInstructionsProvider(sessionStore, mediationInstructionsFetcher);
        // mediation loader
        RetryingMediationLoader mediationLoader = new RetryingMediationLoader(instructionsProvider, executorFactory);

        // request params provider
        DefaultRequestParamsProvider requestParamsProvider = new DefaultRequestParamsProvider();

        // placement name store
        PlacementNameStore nameStore = new DefaultPlacementNameStore();
        // add store as listener
        AdAvailabilityManager adAvailabilityManager = new AdAvailabilityManager(nameStore, errorLogger);

        // observers
        AdLoadStateStore adLoadStateStore = new AdLoadStateStore();
        // The load-state store, availability manager and name store passed here are the same
        // instances registered below, so the subscription and later getService callers share them.
        ObserversSubscription observersSubscription = new ObserversSubscription(adLoadStateStore, AdsListenersNotifier.getInstance(),
                adAvailabilityManager, nameStore);

        // AD AUCTION STUFF
        // bidder storage
        MapBidderStorage bidderStorage = new MapBidderStorage();
        // Ad factory
        DefaultAdFactory adFactory = new DefaultAdFactory(activity);
        // bidders registry
        BiddersRegistryImpl bidderRegistry = new BiddersRegistryImpl(instructionsProvider, adFactory, adLoadStateStore, bidderStorage, eligibility);
        // Auction manager
        AuctionManager auctionManager = new AuctionManager(activity, instructionsProvider, bidderRegistry, adLoadStateStore, nameStore);

        // IN HOUSE AUCTION PARTICIPANTS
        // CustomPropertiesProvider impl
        BidderCustomPropertiesProviderImpl customPropertiesProvider = new BidderCustomPropertiesProviderImpl(requestParamsProvider, context);
        // in house auction manager
        InHouseBiddingAuctionManager inHouseAuctionManager = new InHouseBiddingAuctionManager(customPropertiesProvider);
        // win lose notifier service
        WinLoseNotifierService winLoseNotifierService = new WinLoseNotifierService(bidderRegistry);

        // REGISTER
        // register services
        registerService(FeatureFlag.class, featureFlag);
        // Registration starts only after every object is built. Each key is an interface class, so
        // callers must ask for the interface, for example SessionStore.class, not a concrete type
        // such as SharedPrefsSessionStore.
        registerService(DeviceInfo.class, deviceInfo);
        registerService(SessionStore.class, sessionStore);
        registerService(RequestParamsProvider.class, requestParamsProvider);
        // The session id provider is published under StringProvider, so a lookup by its own class
        // returns null.
        registerService(StringProvider.class, sessionIdProvider);

        registerService(EventsSender.class, batchedEventsSender);
        registerService(AdvertisingIdSource.class, advertisingIdProvider);
        registerService(LifecycleListenerRegistrar.class, lifecycleRegistrar);

        registerService(PlacementNameStore.class, nameStore);
        registerService(AdAvailabilityListener.class, adAvailabilityManager);
        registerService(AdLoadStateInterface.class, adLoadStateStore);
        registerService(Subscription.class, observersSubscription);

        registerService(MediationInstructionsProvider.class, instructionsProvider);
        registerService(MediationLoader.class, mediationLoader);
        registerService(AdFactory.class, adFactory);

        registerService(AdFactory.class, adFactory);
        registerService(BiddersRegistry.class, bidderRegistry);
        // The auction manager is the object returned for AdEventListener, so ad ready, closed and
        // requested events sent through the registry reach it.
        registerService(AdEventListener.class, auctionManager);

        registerService(BidderCustomPropertiesProvider.class, customPropertiesProvider);
        // Callers that ask for an AuctionStarter receive the in-house bidding manager.
        registerService(AuctionStarter.class, inHouseAuctionManager);
        registerService(AuctionWinnerListener.class, winLoseNotifierService);
    }

    @Override
    public Object getService(Class service) {
        // Lookup uses the same canonical-name key as registration. For example, ErrorLogger.class
        // returns the RemoteErrorLogger created in the constructor. An unregistered class yields
        // null, and callers must cast the returned Object.
        String serviceName = service.getCanonicalName();
        return services.get(serviceName);
    }

    /**
     * A second registration under the same class replaces the earlier entry, because HashMap.put
     * overwrites the value stored for an existing key.
     */
    protected void registerService(Class service, Object object) {
        String serviceName = service.getCanonicalName();
        services.put(serviceName, object);
    }

}
