/*
 * Contract for storing placement names per ad unit and for telling the default placement names
 * apart from the others.
 */
package app.tortato;

import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitInfo;

import java.util.List;

public interface PlacementNameStore {
    void setName(AdUnitInfo info, String name);

    String getName(AdUnitInfo info);

    boolean isDefaultName(AdType adType, String name, List existingNames);

    List getDefaultNames(AdUnitInfo info);
}
