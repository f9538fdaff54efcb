package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for AdColony's AdColonyAdOptions (ad service): the options of one request, such as its bid markup ("adm"). */
public class AdColonyAdOptions {

    final Map<String, String> options = new HashMap<>();

    public AdColonyAdOptions setOption(String key, String value) {
        options.put(key, value);
        return this;
    }
}
