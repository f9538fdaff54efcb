/*
 * Keeps placement names in memory per ad unit and works out the default placement names. Only
 * interstitial and rewarded-video units have defaults, which come from Pam's constants.
 */
package app.tortato;

import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.Pam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPlacementNameStore implements PlacementNameStore {
    /**
     * A raw HashMap keyed by AdUnitInfo, so lookups rely on that class's equals and hashCode.
     * Setting a name for the same unit again replaces the earlier one.
     */
    private Map names = new HashMap();

    @Override
    public void setName(AdUnitInfo info, String name) {
        names.put(info, name);
    }

    @Override
    public String getName(AdUnitInfo info) {
        // Gives null both for a unit that has no entry and for one stored with a null name.
        if (names.containsKey(info)) {
            return (String) names.get(info);
        } else {
            return null;
        }
    }

    @Override
    public List getDefaultNames(AdUnitInfo info) {
        // Holds one name for INTERSTITIAL or REWARDED_VIDEO units and is empty for every other ad
        // type.
        List defaultNames = new ArrayList();
        AdType adType = info.adType;
        if (adType == AdType.INTERSTITIAL) {
            defaultNames.add(Pam.DEFAULT_INTERSTITIAL_PLACEMENT_NAME);
        }
        if (adType == AdType.REWARDED_VIDEO) {
            defaultNames.add(Pam.DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME);
        }
        return defaultNames;
    }

    @Override
    public boolean isDefaultName(AdType adType, String name, List existingNames) {
        // Because resolveDefaultName turns any interstitial or rewarded name into that type's
        // default, this returns true for every non-null name of those two types and false for all
        // other types. A null name throws NullPointerException inside resolveDefaultName.
        String actualName = resolveDefaultName(adType, name);
        if (adType == AdType.INTERSTITIAL && actualName.equals(Pam.DEFAULT_INTERSTITIAL_PLACEMENT_NAME))
            return true;
        if (adType == AdType.REWARDED_VIDEO && actualName.equals(Pam.DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME))
            return true;
        return false;
    }

    // Interstitial and rewarded placements are always mapped to their default name
    private String resolveDefaultName(AdType adType, String name) {
        // For example, an INTERSTITIAL name "home" becomes DEFAULT_INTERSTITIAL_PLACEMENT_NAME,
        // while a name for any other ad type is returned unchanged.
        if (adType == AdType.INTERSTITIAL && !name.equals(Pam.DEFAULT_INTERSTITIAL_PLACEMENT_NAME))
            return Pam.DEFAULT_INTERSTITIAL_PLACEMENT_NAME;
        if (adType == AdType.REWARDED_VIDEO && !name.equals(Pam.DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME))
            return Pam.DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME;
        return name;
    }
}
