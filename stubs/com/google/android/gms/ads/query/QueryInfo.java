package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import standin.AdServices;

/** Stand-in for Google Mobile Ads' QueryInfo (ad service): the bidder token of a request. */
public class QueryInfo {

    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        callback.onSuccess(new QueryInfo(AdServices.token("ADMOB")));
    }

    public String getQuery() {
        return query;
    }
}
