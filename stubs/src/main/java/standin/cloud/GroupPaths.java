/*
 * Part of the cloud stand-in (see CloudStandIn): the device SDK's user-group paths
 * (/dcs/device-group/user-group/...). A group is a device of the base appliance's family marked
 * "isGroup" (with "baseDeviceId", the base's "typeId" if known and the reported "addr"); its members
 * name it in their "userGroupIds" (comma-separated). Deleting a group takes it out of its members
 * and out of the family.
 */
package standin.cloud;

import com.galdarix.library.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class GroupPaths {

    private static final String USER_GROUP = "/dcs/device-group/user-group";
    private static final AtomicLong GROUP_IDS = new AtomicLong(1);

    private GroupPaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();

        // create: a new group device of the base appliance's kind, in its family; payload devId
        cloud.on(USER_GROUP + "/create", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Device base = state.device(user, request.json().getString("deviceId"));
            if (base == null || isGroup(base)) {
                return CloudReply.fail("404", "no device to make a group of");
            }
            String groupId = String.format("GRP%09d", GROUP_IDS.getAndIncrement());
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("isGroup", true);
            attributes.put("baseDeviceId", base.deviceId);
            if (base.attributes.containsKey("typeId")) {
                attributes.put("typeId", base.attributes.get("typeId"));
            }
            state.bind(user, base.familyId, groupId, base.name + " group", attributes);
            return CloudReply.ok("payload", Map.of("devId", groupId));
        })));
        cloud.on(USER_GROUP + "/add", cloud.signed(cloud.withUser("accessToken", (request, user) ->
                member(state, user, request.json(), true))));
        cloud.on(USER_GROUP + "/remove", cloud.signed(cloud.withUser("accessToken", (request, user) ->
                member(state, user, request.json(), false))));
        cloud.on(USER_GROUP + "/delete", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Device group = state.device(user, request.json().getString("groupDeviceId"));
            if (group == null || !isGroup(group)) {
                return CloudReply.fail("404", "no such group");
            }
            for (CloudState.Device device : state.devices(user)) {
                setMember(device, group.deviceId, false);
            }
            state.unbind(group.deviceId);
            return CloudReply.ok(null);
        })));
        // the group's mesh address, reported after create and add
        cloud.on(USER_GROUP + "/delayed-reporting", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Device group = state.device(user, request.json().getString("groupDeviceId"));
            if (group == null || !isGroup(group)) {
                return CloudReply.fail("404", "no such group");
            }
            group.attributes.put("addr", request.json().getString("groupAddr"));
            return CloudReply.ok(null);
        })));
    }

    /** add/remove: the user's device joins or leaves the user's group. */
    private static CloudReply member(CloudState state, CloudState.User user, JSONObject body, boolean join) {
        CloudState.Device group = state.device(user, body.getString("groupDeviceId"));
        CloudState.Device device = state.device(user, body.getString("deviceId"));
        if (group == null || !isGroup(group) || device == null || isGroup(device)) {
            return CloudReply.fail("404", "no such group or device");
        }
        setMember(device, group.deviceId, join);
        return CloudReply.ok(null);
    }

    private static void setMember(CloudState.Device device, String groupId, boolean member) {
        Object ids = device.attributes.get("userGroupIds");
        List<String> groups = new ArrayList<>(ids == null || ids.toString().isEmpty()
                ? List.of() : Arrays.asList(ids.toString().split(",")));
        groups.remove(groupId);
        if (member) {
            groups.add(groupId);
        }
        device.attributes.put("userGroupIds", String.join(",", groups));
    }

    private static boolean isGroup(CloudState.Device device) {
        return Boolean.TRUE.equals(device.attributes.get("isGroup"));
    }
}
