/*
 * Reads the event module's two settings once from the config JSON. isEvent defaults to "0" and
 * eventAppid to an empty string when absent.
 */
package com.xy.sdk.mysdk.model.init;

import org.json.JSONObject;

/** The event module's settings from the config asset. */
public class InitEvent {

    private final String isEvent, eventAppid;

    public InitEvent(JSONObject config) {
        isEvent = config.optString("isEvent", "0");
        eventAppid = config.optString("eventAppid");
    }

    public String getIsEvent() { return isEvent; }

    public String getEventAppid() { return eventAppid; }
}
