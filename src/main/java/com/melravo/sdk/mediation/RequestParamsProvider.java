/*
 * Declares the source of per-request parameters, returned as a plain String-to-Object HashMap
 * subclass.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import java.util.HashMap;

public interface RequestParamsProvider {
    RequestParams getParams(Context context);

    void addParam(String key, Object value);

    class RequestParams extends HashMap<String, Object> {
    }
}
