package com.melravo.sdk.eventsender;

/**
 * The common fields of an event; toString gives each one's key in the event JSON.
 */
public enum EventField {
    EVENT_TYPE("eventType"),
    CATEGORY("category"),
    TIMESTAMP("timestamp"),
    APP_ID("appId"),
    GAME_USER_ID("gameUserId"),
    SESSION_ID("sessionId");

    private final String key;

    EventField(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
