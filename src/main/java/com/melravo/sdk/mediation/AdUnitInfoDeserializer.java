/*
 * Gson deserializer that builds an AdUnitInfo from one unit object: four keys go to the
 * constructor, and each optional key overwrites its field only when present, so absent keys leave
 * the constructor's values.
 */
package com.melravo.sdk.mediation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads one unit of the mediation instructions: "network" is the network's short id, "adType" and
 * "adUnitType" are names; "adUnitType", "rpm", "customProperties" and "cap" may be left out.
 */
public class AdUnitInfoDeserializer implements JsonDeserializer<AdUnitInfo> {

    @Override
    public AdUnitInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject unit = json.getAsJsonObject();
        // A missing required key makes get return null and getAsString throw; an unknown adType
        // name makes valueOf throw IllegalArgumentException.
        AdUnitInfo info = new AdUnitInfo(
                AdNetworkType.fromShortId(unit.get("network").getAsString()),
                unit.get("appId").getAsString(),
                unit.get("unitId").getAsString(),
                AdType.valueOf(unit.get("adType").getAsString()));
        if (unit.has("adUnitType")) {
            info.adUnitType = AdUnitType.valueOf(unit.get("adUnitType").getAsString());
        }
        if (unit.has("rpm")) {
            info.rpm = unit.get("rpm").getAsDouble();
        }
        if (unit.has("customProperties")) {
            // The TypeToken keeps the List<String> element type that erasure would drop from a
            // class literal.
            info.customProperties = context.deserialize(unit.get("customProperties"), new TypeToken<List<String>>() { }.getType());
        }
        if (unit.has("cap")) {
            // Going through the context applies whatever Gson setup the caller registered for
            // AdCap.
            info.cap = context.deserialize(unit.get("cap"), AdCap.class);
        }
        return info;
    }
}
