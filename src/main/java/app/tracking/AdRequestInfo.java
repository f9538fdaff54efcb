/*
 * Holds the identifiers for one ad request: the network and ad-type short ids, the app id, the
 * unit id and the SDK version.
 */
package app.tracking;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;

public class AdRequestInfo {

    private String networkId;
    private String adTypeId;
    private String appId;
    private String unitId;
    private String sdkVersion;

    public AdRequestInfo(AdNetworkType network, AdType adType, String appId, String unitId, String sdkVersion) {
        // Short ids are read at construction, so a null network or ad type throws
        // NullPointerException here.
        this.networkId = network.getShortId();
        this.adTypeId = adType.getShortId();
        this.appId = appId;
        this.unitId = unitId;
        this.sdkVersion = sdkVersion;
    }

}
