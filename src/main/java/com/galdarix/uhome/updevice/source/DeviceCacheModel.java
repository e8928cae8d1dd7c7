/*
 * Holds one device's cached state (id, attribute name/value pairs and an offline-day count) and
 * converts it to and from JSON through a nested Gson adapter. The adapter's serialize writes an
 * object with keys deviceId, offlineDays and attributes, the last being an array of {name, value}
 * objects. Its deserialize reads the same keys back, so both sides depend on the shared key
 * constants. Missing keys fall back to defaults on read, while a value that cannot be read makes
 * the whole read return null.
 */
package com.galdarix.uhome.updevice.source;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.galdarix.uhome.updevice.UpDeviceApiLog;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DeviceCacheModel {

    /**
     * Key names are shared by serialize and deserialize. Renaming one changes the stored format,
     * and JSON stored earlier would then read back with that field's default.
     */
    private static final String FIELD_DEVICE_ID = "deviceId";
    private static final String FIELD_ATTRIBUTES = "attributes";
    private static final String FIELD_OFFLINE_DAYS = "offlineDays";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_VALUE = "value";

    private final String deviceId;
    private final List<UpDeviceAttribute> attributes;
    private final int offlineDays;

    public DeviceCacheModel(String deviceId, List<UpDeviceAttribute> attributes, int offlineDays) {
        this.deviceId = deviceId;
        // The list is stored as passed, and getAttributes hands back the same reference, so later
        // changes the caller makes to it show up in this model.
        this.attributes = attributes;
        this.offlineDays = offlineDays;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<UpDeviceAttribute> getAttributes() {
        return attributes;
    }

    public int getOfflineDays() {
        return offlineDays;
    }

    public static class DeviceModelCacheAdapter implements JsonDeserializer<DeviceCacheModel>, JsonSerializer<DeviceCacheModel> {

        @Override
        public DeviceCacheModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                JsonObject deviceModelCacheObject = json.getAsJsonObject();
                if(deviceModelCacheObject == null) {
                    return null;
                }

                // 1. device id
                JsonElement deviceIdObj = deviceModelCacheObject.get(FIELD_DEVICE_ID);
                // A missing deviceId key gives an empty id, and a missing offlineDays key gives 0.
                // A value that cannot be read as a string or an int throws, is caught below, and
                // the whole model becomes null.
                String deviceId = deviceIdObj == null ? "" : deviceIdObj.getAsString();

                // 2. offline days
                JsonElement offlineDaysObj = deviceModelCacheObject.get(FIELD_OFFLINE_DAYS);
                int offlineDays = offlineDaysObj == null ? 0 : offlineDaysObj.getAsInt();

                // 3. attribute cache
                JsonArray attributeArray = deviceModelCacheObject.getAsJsonArray(FIELD_ATTRIBUTES);

                List<UpDeviceAttribute> attributeList = new ArrayList<>();
                if(attributeArray != null) {
                    for (JsonElement attributeObj : attributeArray) {
                        // An element that is not a JSON object throws here and fails the whole
                        // model. For example, [{"name":"a","value":"1"}, 5] yields null, not a
                        // model with one attribute.
                        JsonObject attributeCache = attributeObj.getAsJsonObject();
                        if(attributeCache == null) continue;
                        JsonElement nameObj = attributeCache.get(FIELD_NAME);
                        String name = nameObj == null ? "" : nameObj.getAsString();
                        JsonElement valueObj = attributeCache.get(FIELD_VALUE);
                        String value = valueObj == null ? "" : valueObj.getAsString();
                        attributeList.add(new DeviceAttribute(name, value));
                    }
                }
                return new DeviceCacheModel(deviceId, attributeList, offlineDays);
            } catch (Exception e) {
                UpDeviceApiLog.logger().error("DeviceCacheModel deserialize fail.");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public JsonElement serialize(DeviceCacheModel src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject deviceCacheModelJsonObject = new JsonObject();
            JsonArray attributeJsonArray = new JsonArray();
            // Attributes are written in list order, and only name and value are kept. A null
            // attribute list throws here.
            for (UpDeviceAttribute attribute : src.getAttributes()) {
                JsonObject attributeJsonObject = new JsonObject();
                attributeJsonObject.addProperty(FIELD_NAME, attribute.name());
                attributeJsonObject.addProperty(FIELD_VALUE, attribute.value());
                attributeJsonArray.add(attributeJsonObject);
            }
            deviceCacheModelJsonObject.addProperty(FIELD_DEVICE_ID, src.deviceId);
            deviceCacheModelJsonObject.addProperty(FIELD_OFFLINE_DAYS, src.offlineDays);
            deviceCacheModelJsonObject.add(FIELD_ATTRIBUTES, attributeJsonArray);
            return deviceCacheModelJsonObject;
        }
    }
}
