package standin.usdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;
import standin.usdk.Appliances.Appliance;
import standin.usdk.DeviceCore.Exchange;

/**
 * Part of the device core stand-in (see NativeCore): the user groups the cloud keeps (devices of
 * the cloud stand-in marked "isGroup", whose members name them in "userGroupIds"). The cloud
 * session logs a group in while the cloud has it; a write to a group is a write to each online
 * member appliance that has the attribute, whose changes go up as the members' attribute notices.
 */
final class GroupCore {

    private GroupCore() {
    }

    /** The group with that id in the cloud, or null. */
    static CloudState.Device group(String devId) {
        CloudState.Device device = devId == null ? null : CloudStandIn.start().state().device(devId);
        return device != null && Boolean.TRUE.equals(device.attributes.get("isGroup")) ? device : null;
    }

    /** The online appliances of the group's members. */
    static List<Appliance> members(CloudState.Device group) {
        CloudState cloud = CloudStandIn.start().state();
        List<Appliance> members = new ArrayList<>();
        for (CloudState.Device device : cloud.devices(cloud.userById(group.ownerId))) {
            Object ids = device.attributes.get("userGroupIds");
            Appliance a = Appliances.find(device.deviceId);
            if (a != null && a.online() && ids != null && Arrays.asList(ids.toString().split(",")).contains(group.deviceId)) {
                members.add(a);
            }
        }
        return members;
    }

    /** devLogin of a group: connected while the cloud has it. */
    static int login(Object link, String devId) {
        if (group(devId) == null) {
            return DeviceCore.ERR_DEVICE_NOT_FOUND;
        }
        NativeCore.send(link, "device_state_notify", DeviceCore.fields("devId", devId, "module", "cloud",
                "state", "CONNECTED", "errNo", DeviceCore.OK));
        return DeviceCore.OK;
    }

    /** device_attr_write to a group, written to its members; false when the request names no group. */
    static boolean write(Exchange x) {
        CloudState.Device group = group(x.devId());
        if (group == null) {
            return false;
        }
        String name = x.req.getString("name");
        String value = x.req.getString("value");
        List<Appliance> members = members(group);
        members.removeIf(a -> name == null || !a.has(name));
        if (value == null || members.isEmpty()) {
            x.reply(DeviceCore.ERR_INVALID_PARAM);
            return true;
        }
        x.reply(DeviceCore.OK, DeviceCore.fields("devId", group.deviceId, "module", x.module(), "traceId", x.req.getString("traceId")));
        Map<String, String> values = new LinkedHashMap<>();
        values.put(name, value);
        for (Appliance a : members) {
            Map<String, String> changed = a.write(values);
            if (!changed.isEmpty()) {
                DeviceCore.notifyAttributes(x.link, a, x.module(), changed);
            }
        }
        return true;
    }
}
