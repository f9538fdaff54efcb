/*
 * Builds the parameters for a request. The connection type and whole seconds since install are
 * computed on each call, then the process-wide extras added through addParam are merged on top.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import ads.core.ServiceLocator;
import ads.core.SessionStore;
import app.network.NetworkStatus;

import java.util.HashMap;
import java.util.Map;

public class DefaultRequestParamsProvider implements RequestParamsProvider {

    /**
     * Static, so a param added through any instance appears in the getParams result of every
     * instance.
     */
    private static Map<String, Object> sharedParams = new HashMap<>();

    @Override
    public void addParam(String key, Object value) {
        sharedParams.put(key, value);
    }

    @Override
    public RequestParams getParams(Context context) {
        RequestParams params = new RequestParams();
        SessionStore sessionStore = ServiceLocator.getService(SessionStore.class);
        params.put("connectionType", NetworkStatus.getNetworkType(context));
        // Install time is subtracted from currentTimeMillis and integer division truncates, e.g.
        // 90500 ms since install gives 90.
        params.put("secondsSinceInstall", (System.currentTimeMillis() - sessionStore.getInstallTime())/1000);
        // Merged last, so an added param named connectionType or secondsSinceInstall replaces the
        // computed value.
        params.putAll(sharedParams);
        return params;
    }

}
