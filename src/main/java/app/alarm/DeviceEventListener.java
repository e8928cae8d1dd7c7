/*
 * Serializable listener for device traffic. Its callbacks cover status changes with a sequence
 * number, full and partial attribute sets, alarm changes and reports (some with their source),
 * events, group membership, and router SSID and password events. Two query methods let the caller
 * ask whether the listener is subscribed and whether it is running.
 */
package app.alarm;

import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface DeviceEventListener extends Serializable {
    void onDeviceStatus(String topic, String dev, DeviceStatus status, int seq);

    void onAttributes(String dev, HashMap<String, DeviceAttribute> attributes);

    void onAttributeChanged(List<DeviceAlarm> rst, int seq);

    void onAttributesReported(List<DeviceAttribute> rst, int seq,String eventFrom);

    void onAttributeUpdates(String topic, List<DeviceAlarm> attributes);

    void onEvents(String eventFrom, List<DeviceEvent> rst);

    void onGroupDevices(String topic, List<AbsControlDevice> subDevices);

    void onRouterSsidPassword(RouterSsidPasswordEvent object);

    boolean isSubscribed();

    boolean isRunning();
}
