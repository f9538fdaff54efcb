/*
 * Contract for sending analytics events, plus the Event type that collects fields into a
 * string-keyed map. An Event built from an EventType starts with its type and the common fields:
 * category, timestamp, app id, external user id and session id. Subclasses add fields in onBuild,
 * which build invokes with failures logged rather than thrown.
 */
package com.melravo.sdk.mediation;

import ads.core.ServiceLocator;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.eventsender.EventField;
import com.melravo.sdk.eventsender.EventType;

import java.util.HashMap;

public interface EventsSender {
    void sendEvent(Event event);
    void setCustomAnalyticsValues(String value1, String value2, String value3);
    void dispose();

    enum EventContext implements Proguard.Keep {
        /**
         * Short ids give a compact string form of each context.
         */
        PLACEMENT("P"), SHARED_AD_UNIT("S"), AD_NETWORK("N"), AUCTION("A");

        private final String shortId;

        EventContext(String shortId) {
            this.shortId = shortId;
        }

        public String getShortId() {
            return shortId;
        }
    }

    class Event {

        HashMap dictionary = new HashMap();

        public Event(String flowID) {
        }

        public Event(EventType eventType) {
            putField(EventField.EVENT_TYPE, eventType);
            addCommonFields();
        }

        private void addCommonFields() {
            putField(EventField.CATEGORY, "octopus_sdk_events_v3");
            putField(EventField.TIMESTAMP, System.currentTimeMillis());
            putField(EventField.APP_ID, Pam.getInstance().getAppId());
            putField(EventField.GAME_USER_ID, Pam.getInstance().getExternalUserId());
            putField(EventField.SESSION_ID, Pam.getInstance().getSessionId());
        }

        protected void onBuild() {
        }

        protected void build() {
            try {
                onBuild();
            } catch (Throwable t) {
                ServiceLocator.getService(ErrorLogger.class).logError("Failed to construct Event!", t);
            }
        }

        /**
         * Keys by field.toString(), while putRaw takes the key as given; a repeated key overwrites
         * the earlier value.
         */
        protected void putField(EventField field, Object value) {
            dictionary.put(field.toString(), value);
        }

        protected void putRaw(String key, Object value) {
            dictionary.put(key, value);
        }

        @Override
        public String toString() {
            try {
                // The cast sits inside the try, so a non-String value yields "error parsing
                // event"; an absent key trips the assertion and returns an empty string.
                String en = (String) dictionary.get("en");
                SdkLogger.assertTrue(en != null);
                if (en == null) {
                    return "";
                }
                // The "E" value selects the exk and exmsg keys; any other value prints c, pn and
                // ip, each followed by the full map.
                if (en.equals("E")) {
                    return "en=" + en + ",exk=" + dictionary.get("exk") + ",exmsg=" + dictionary.get("exmsg") + " dictionary=" + dictionary;
                } else {
                    return "en=" + en + ",c=" + dictionary.get("c") + ",pn=" + dictionary.get("pn") + ",ip=" + dictionary.get("ip") + " dictionary=" + dictionary;
                }
            } catch (Throwable t) {
                return "error parsing event";
            }
        }

    }
}
