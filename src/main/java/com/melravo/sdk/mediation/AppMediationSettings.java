/*
 * Holds mediation tuning values with built-in defaults: timeouts, init waits, reload and refresh
 * intervals, preload policy, per-network ad expiry and load timeouts, and auction limits.
 * Per-network values are keyed by AdNetworkType short id and fall back to a sentinel or the global
 * default. The load policy setter always applies; the other two setters take effect only while the
 * FeatureFlag service reports enabled.
 */
package com.melravo.sdk.mediation;

import ads.core.FeatureFlag;
import ads.core.ServiceLocator;

import com.melravo.sdk.common.Proguard;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppMediationSettings implements Proguard.Keep {

    private boolean isInTestMode = false;
    private AdNetworkInitializationMode adNetworksInitializationPolicy = AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD;
    private int loadAdTimeoutSeconds = 15;
    private int vungleMaxSecondsToWaitForInit = 30;
    private int unityExactSecondsToWaitForInit = 2;
    /**
     * Five minutes expressed as seconds, 300.
     */
    private int minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds = (int) TimeUnit.MINUTES.toSeconds(5);
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private long minimumTimeBetweenInstructionsRefreshMills = TimeUnit.HOURS.toMillis(1);
    private LoadPolicy loadPolicy = LoadPolicy.ONE;
    /**
     * Keyed by network short id, e.g. "F" for FAN; filled with defaults in the constructor.
     */
    private Map<String, Long> adExpirationTimeByNetwork = new HashMap<>();
    private Map<String, Integer> loadAdTimeoutSecondsByNetwork = new HashMap<>();
    private int retryHangedLoadAfterSeconds = 60;
    private boolean featureAlwaysReportAdmobPrivacy = true;
    private long auctionTimeoutMs = 10000;
    private int auctionMaxLoadFails = 2;
    private int auctionInitialCoolDownSec = 15 * 60;
    private double auctionCoolDownMultiplier = 2;

    public AppMediationSettings() {
        // 59 * 60 * 1000 = 3,540,000 ms; the long cast on the first factor keeps the product in
        // long arithmetic.
        adExpirationTimeByNetwork.put(AdNetworkType.FAN.getShortId(), (long) 59 * 60 * 1000); // 59 min
        adExpirationTimeByNetwork.put(AdNetworkType.ADMOB.getShortId(), (long) 59 * 60 * 1000); // 59 min
        adExpirationTimeByNetwork.put(AdNetworkType.IRONSOURCE.getShortId(), (long) 29 * 60 * 1000); // 29 min
        adExpirationTimeByNetwork.put(AdNetworkType.UNITY.getShortId(), (long) 59 * 60 * 1000); // 59 min
    }

    /**
     * Returns the expiry in milliseconds for the network, or -1 when it has no entry; with the
     * constructor defaults VUNGLE gives -1 and IRONSOURCE gives 1,740,000.
     */
    public long getAdExpirationTimeByNetwork(AdNetworkType network) {
        Long result = adExpirationTimeByNetwork.get(network.getShortId());
        return result == null ? -1 : result;
    }

    public AdNetworkInitializationMode getAdNetworksInitializationPolicy() {
        return adNetworksInitializationPolicy;
    }

    public double getAuctionCoolDownMultiplier() {
        return auctionCoolDownMultiplier;
    }

    public int getAuctionInitialCoolDownSec() {
        return auctionInitialCoolDownSec;
    }

    public int getAuctionMaxLoadFails() {
        return auctionMaxLoadFails;
    }

    public long getAuctionTimeoutMs() {
        return auctionTimeoutMs;
    }

    public boolean getFeatureAlwaysReportAdmobPrivacy() {
        return featureAlwaysReportAdmobPrivacy;
    }

    /**
     * A per-network entry wins over the global loadAdTimeoutSeconds; with an empty map every
     * network gets 15.
     */
    public int getLoadAdTimeoutSecondsByNetwork(AdNetworkType network) {
        Integer timeout = loadAdTimeoutSecondsByNetwork.get(network.getShortId());
        return timeout == null ? loadAdTimeoutSeconds : timeout;
    }

    public LoadPolicy getLoadPolicy() {
        return loadPolicy;
    }

    public int getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds() {
        return minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds;
    }

    public int getRetryHangedLoadAfterSeconds() {
        return retryHangedLoadAfterSeconds;
    }

    public int getUnityExactSecondsToWaitForInit() { return unityExactSecondsToWaitForInit; }

    public int getVungleMaxSecondsToWaitForInit() {
        return vungleMaxSecondsToWaitForInit;
    }

    public boolean isInTestMode() {
        return isInTestMode;
    }

    public void setAdNetworksInitializationPolicy(AdNetworkInitializationMode adNetworksInitializationPolicy) {
        // When the flag is disabled the call is silently ignored and the previous policy stays.
        if (ServiceLocator.getService(FeatureFlag.class).isEnabled())
            this.adNetworksInitializationPolicy = adNetworksInitializationPolicy;
    }

    public void setLoadAdTimeoutSecondsByNetwork(Map<String, Integer> loadAdTimeoutSecondsByNetwork) {
        if (ServiceLocator.getService(FeatureFlag.class).isEnabled())
            this.loadAdTimeoutSecondsByNetwork = loadAdTimeoutSecondsByNetwork;
    }

    public void setLoadPolicy(LoadPolicy loadPolicy) {
        this.loadPolicy = loadPolicy;
    }
}
