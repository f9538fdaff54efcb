/*
 * Supplies session id values by returning ThreadUtils.randomUuid() on each getValue call.
 */
package com.melravo.sdk.mediation;

import app.util.ThreadUtils;

public class SessionIdProvider implements StringProvider {


    @Override
    public String getValue() {
        return ThreadUtils.randomUuid();
    }

}
