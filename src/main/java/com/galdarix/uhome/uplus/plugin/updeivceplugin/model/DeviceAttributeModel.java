/*
 * Converts a device into plain maps that Dart reads. createByUpDevice copies the id, the name() of
 * the connection, the attributes and the cautions. toMap turns a model into a map with the keys
 * deviceId, connection, attributes and cautions. Attributes named by AttributeFilter are dropped;
 * cautions are not filtered.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.model;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.AttributeFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of one device as Dart reads it: connection, attributes (name/value) and cautions.
 */
public class DeviceAttributeModel {
    String deviceId;
    String connection;
    /**
     * Both lists start empty, so a device with no attributes or cautions still gives empty lists
     * rather than null.
     */
    List<Map<String, Object>> attributes = new ArrayList<>();
    List<Map<String, Object>> cautions = new ArrayList<>();

    public static DeviceAttributeModel createByUpDevice(UpDevice device) {
        DeviceAttributeModel model = new DeviceAttributeModel();
        // A null device gives a model with a null id and connection and two empty lists, not an
        // error.
        if (device == null) {
            return model;
        }
        model.deviceId = device.deviceId();
        UpDeviceConnection connection = device.getConnection();
        model.connection = connection == null ? null : connection.name();
        List<UpDeviceAttribute> attributeList = device.getAttributeList();
        if (attributeList != null) {
            for (UpDeviceAttribute attribute : attributeList) {
                // Null entries and names in the filter are skipped. Each kept attribute becomes a
                // two-key map, {name, value}.
                if (attribute == null || AttributeFilter.isFiltered(attribute.name())) {
                    continue;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("name", attribute.name());
                map.put("value", attribute.value());
                model.attributes.add(map);
            }
        }
        List<UpDeviceCaution> cautionList = device.getCautionList();
        if (cautionList != null) {
            for (UpDeviceCaution caution : cautionList) {
                if (caution == null) {
                    continue;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("name", caution.name());
                map.put("value", caution.value());
                // Cautions carry a third key, time, beside name and value.
                map.put("time", caution.time());
                model.cautions.add(map);
            }
        }
        return model;
    }

    /**
     * A null model gives an empty map.
     */
    public static Map<String, Object> toMap(DeviceAttributeModel model) {
        Map<String, Object> map = new HashMap<>();
        if (model == null) {
            return map;
        }
        map.put("deviceId", model.deviceId);
        map.put("connection", model.connection);
        // The model's own lists go into the map, not copies, so changing those lists through the
        // map changes the model.
        map.put("attributes", model.attributes);
        map.put("cautions", model.cautions);
        return map;
    }
}
