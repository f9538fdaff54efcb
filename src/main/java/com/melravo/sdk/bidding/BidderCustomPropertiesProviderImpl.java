/*
 * Selects, from the request parameters for the application context, only the properties an ad unit
 * names, converts their values to strings, and returns null when none apply.
 */
package com.melravo.sdk.bidding;

import android.content.Context;

import com.melravo.sdk.mediation.AdUnitInfo;
import com.melravo.sdk.mediation.RequestParamsProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BidderCustomPropertiesProviderImpl implements BidderCustomPropertiesProvider {

    private final RequestParamsProvider mediationPropertiesManager;
    private final Context applicationContext;

    public BidderCustomPropertiesProviderImpl(RequestParamsProvider mediationPropertiesManager, Context applicationContext) {
        this.mediationPropertiesManager = mediationPropertiesManager;
        this.applicationContext = applicationContext;
    }

    @Override
    public Map<String, String> mapCustomProperties(AdUnitInfo adUnitInfo) {
        List<String> adUnitInfoCustomProperties = adUnitInfo.customProperties;
        // Returns null rather than an empty map when the ad unit requests nothing, and skips the
        // parameter lookup in that case.
        if (adUnitInfoCustomProperties == null || adUnitInfoCustomProperties.size() == 0) {
            return null;
        }

        // extract all custom params
        Map<String, Object> params = mediationPropertiesManager.getParams(applicationContext);

        Map<String, String> customProperties = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns each value into text, so a null value becomes the string
            // "null".
            customProperties.put(entry.getKey(), String.valueOf(entry.getValue()));
        }

        // extract list of custom properties that are needed for the ad unit
        Map<String, String> properties = new HashMap<>();
        // Names the ad unit requests but the parameters lack are left out; e.g. requesting [age,
        // level] against params {age: 30, country: "x"} yields {age: "30"}.
        for (String property : adUnitInfoCustomProperties) {
            if (customProperties.containsKey(property)) {
                properties.put(property, customProperties.get(property));
            }
        }

        // An empty selection also yields null, so callers never receive an empty map.
        return properties.isEmpty()
                ? null
                : properties;
    }

}
