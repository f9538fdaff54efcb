/*
 * Keeps a list of the ad units reported as loaded for each ad type, adding a unit when it loads
 * and removing it when it is consumed or expires. Availability requires a non-empty list for the
 * type, then defers the placement check to the placement name store. Duplicate or unknown events
 * are only logged.
 */
package ads.core;

import app.tortato.PlacementNameStore;
import app.util.ErrorLogger;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdAvailabilityManager implements AdAvailabilityListener {

    /**
     * Only the two types added in initAdLists have lists, and get returns null for any other type,
     * so callers must keep to those two.
     */
    private Map<AdType, List<AdUnitInfo>> adUnitsByType;
    private final PlacementNameStore placementNameStore;
    private final ErrorLogger logger;

    public AdAvailabilityManager(PlacementNameStore placementNameStore, ErrorLogger errorLogger) {
        this.placementNameStore = placementNameStore;
        this.logger = errorLogger;
        initAdLists();
    }

    @Override
    public void onAdUnitConsumed(AdUnitInfo info) {
        List<AdUnitInfo> adList = adUnitsByType.get(info.adType);
        if (!adList.contains(info)) {
            logger.logMessage("AdAvailabilityManager. AdUnit wasn't registered as loaded but consumed callback handled!");
        } else {
            adList.remove(info); // available adunit amount decrease one
        }
    }

    @Override
    public void onAdUnitExpired(AdUnitInfo info) {
        List<AdUnitInfo> adList = adUnitsByType.get(info.adType);
        if (!adList.contains(info)) {
            logger.logMessage("AdAvailabilityManager. AdUnit wasn't alreadry registered as loaded but expired callback handled!");
        } else {
            adList.remove(info); // available adunit amount decrease one
        }
    }

    @Override
    public void onAdUnitLoaded(AdUnitInfo info) {
        List<AdUnitInfo> adList = adUnitsByType.get(info.adType);
        // A unit already in the list is logged and not added again, so each unit counts once.
        if (adList.contains(info)) {
            logger.logMessage("AdAvailabilityManager. AdUnit was alreadry registered as loaded!");
        } else {
            adList.add(info); // available adunit amount increase one
        }
    }

    @Override
    public boolean isAvailable(AdType type, String placementName) {
        List<AdUnitInfo> adInfos = adUnitsByType.get(type);
        // With no loaded unit of this type, the answer is false without consulting the store.
        if (adInfos.size() == 0) {
            return false;
        }

        return placementNameStore.isDefaultName(type, placementName, adInfos);
    }

    // PRIVATE

    private void initAdLists() {
        adUnitsByType = new HashMap<>();
        adUnitsByType.put(AdType.INTERSTITIAL, new ArrayList<>());
        adUnitsByType.put(AdType.REWARDED_VIDEO, new ArrayList<>());
    }
}
