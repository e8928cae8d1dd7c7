/*
 * Lets Gson read, write and construct DeviceCardInfo, which GsonUtils registers with this adapter,
 * by routing all three operations to the concrete DeviceCardInfoImpl class. Serialization and
 * deserialization hand the concrete class back to Gson's context, so the implementation's fields
 * are processed reflectively.
 */
package com.galdarix.uhome.uplus.foundation.utils.creator;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.galdarix.uhome.uplus.foundation.device.DeviceCardInfo;
import com.galdarix.uhome.uplus.foundation.device.impl.DeviceCardInfoImpl;

import java.lang.reflect.Type;

public class DeviceCardInfoAdapter implements JsonDeserializer<DeviceCardInfo>,
        JsonSerializer<DeviceCardInfo>, InstanceCreator<DeviceCardInfo> {

    @Override
    public DeviceCardInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Asking the context for the Impl class rather than typeOfT keeps Gson from selecting this
        // adapter again, which would recurse without end.
        return (DeviceCardInfoImpl)context.deserialize(json, DeviceCardInfoImpl.class);
    }

    @Override
    public JsonElement serialize(DeviceCardInfo src, Type typeOfSrc, JsonSerializationContext context) {
        // Serializing as the Impl class writes that class's fields; passing the interface type
        // would lead back into this method.
        return context.serialize(src, DeviceCardInfoImpl.class);
    }

    @Override
    public DeviceCardInfo createInstance(Type type) {
        return new DeviceCardInfoImpl();
    }
}
