/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the user domain that the
 * South-East Asia data sources reach: the user centre's login, token refresh, logout, user info,
 * addresses, avatar and QR login; the family list, creation, editing, information, invitations,
 * member removal and exit, destruction and the default family; floors and rooms; members' roles and
 * types, virtual members and handing a family over; the South-East Asia device list (its renaming
 * is BindPaths' device update), moving appliances to a room or another family, removing them from
 * it, sharing them, and the family pages' card settings, from the stand-in's users, families and
 * appliances.
 */
package standin.cloud;

import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class DomainPaths {

    private DomainPaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();

        // login: the session's tokens (one token serves as user-centre and platform token)
        cloud.on("/oauthserver/account/v1/login", request -> {
            String token = state.login(request.json().getString("username"), request.json().getString("password"));
            if (token == null) {
                return CloudReply.fail("22004", "wrong account or password");
            }
            return session(state, token);
        });
        // a refresh renews the session's token (the refresh token names it); the old one is no longer accepted
        cloud.on("/api-gw/oauthserver/account/v1/refreshToken", cloud.signed(request -> {
            String refreshToken = String.valueOf(request.json().getString("refreshToken"));
            String token = refreshToken.startsWith("refresh-") ? state.renew(refreshToken.substring(8)) : null;
            return token == null ? CloudReply.fail("43005", "invalid refresh token") : session(state, token);
        }));
        cloud.on("/api-gw/oauthserver/account/v1/logout", cloud.withUser("accountToken", (request, user) -> {
            state.logout(request.header("accountToken"));
            return CloudReply.ok(null);
        }));

        // the user centre's user info (a bare object, not the envelope)
        cloud.on("/v2/user/userinfo", cloud.withUser("Authorization", (request, user) -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("userId", user.userId);
            info.put("username", user.account);
            info.put("nickname", user.account);
            info.put("avatarUrl", user.avatarUrl);
            return CloudReply.json(info);
        }));
        registerUserCentre(cloud);

        // the families of the user, all as created ones
        cloud.on("/api-gw/wisdomfamily/family/refactor/v2/family/list", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            List<Map<String, Object>> families = new ArrayList<>();
            for (CloudState.Family family : user.families) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("familyId", family.familyId);
                bean.put("familyName", family.name);
                bean.put("ownerId", family.ownerId);
                bean.put("defaultFamily", families.isEmpty() ? "1" : "0");
                bean.put("familyDeviceCount", String.valueOf(family.devices.size()));
                bean.put("familyFloor", floors(state, family));
                families.add(bean);
            }
            return CloudReply.ok(Map.of("createFamilyList", families, "joinFamilyList", List.of()));
        })));

        // South-East Asia: the user's appliances
        cloud.on("/devices/v1/device/list", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            List<Map<String, Object>> devices = new ArrayList<>();
            for (CloudState.Device device : state.devices(user)) {
                Map<String, Object> baseInfo = new LinkedHashMap<>();
                baseInfo.put("deviceId", device.deviceId);
                baseInfo.put("deviceName", device.name);
                baseInfo.put("wifiType", String.valueOf(device.attributes.getOrDefault("typeId", "")));
                baseInfo.put("online", true);
                baseInfo.put("familyId", device.familyId);
                baseInfo.put("ownerInfo", Map.of("userId", device.ownerId));
                CloudState.Room room = state.room(state.family(device.familyId), device.roomId);
                Map<String, Object> extendedInfo = new LinkedHashMap<>();
                extendedInfo.put("roomId", room == null ? null : room.roomId);
                extendedInfo.put("room", room == null ? null : room.name);
                devices.add(Map.of("baseInfo", baseInfo, "extendedInfo", extendedInfo));
            }
            return CloudReply.ok(Map.of("deviceList", devices));
        })));

        // families: create, edit, the family's info with its members, invitation and its answer,
        // removal of a member (the owner only edits and removes)
        String family = "/api-gw/wisdomfamily/family/";
        cloud.on(family + "refactor/v1/family/create", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Family created = state.addFamily(user, request.json().getString("familyName"));
            return CloudReply.ok(Map.of("familyInfo", Map.of("familyId", created.familyId)));
        })));
        cloud.on(family + "v1/family/edit", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Family edited = state.family(request.json().getString("familyId"));
            if (edited == null || !edited.ownerId.equals(user.userId)) {
                return CloudReply.fail("G20202", "not the family's administrator");
            }
            edited.name = request.json().getString("familyName");
            return CloudReply.ok(null);
        })));
        cloud.on(family + "refactor/v1/family/familyInfo", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Family info = state.family(request.json().getString("familyId"));
            if (info == null || !state.members(info).contains(user)) {
                return CloudReply.fail("G20201", "no such family");
            }
            List<Map<String, Object>> members = new ArrayList<>();
            Map<String, Object> owner = null;
            for (CloudState.User member : state.members(info)) {
                Map<String, Object> memberInfo = new LinkedHashMap<>(Map.of("name", member.account));
                members.add(member(info, member.userId, memberInfo));
                if (member.userId.equals(info.ownerId)) {
                    owner = new LinkedHashMap<>(memberInfo);
                }
            }
            synchronized (state) {
                info.virtualMembers.forEach((id, virtual) -> {
                    Map<String, Object> memberInfo = new LinkedHashMap<>(virtual);
                    memberInfo.put("virtualUserFlag", true);
                    members.add(member(info, id, memberInfo));
                });
            }
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("familyId", info.familyId);
            bean.put("familyName", info.name);
            bean.put("ownerId", info.ownerId);
            bean.put("defaultFamily", user.families.indexOf(info) == 0 ? "1" : "0");
            bean.put("familyOwnerInfo", owner);
            bean.put("familyMembers", members);
            bean.put("familyDeviceCount", String.valueOf(info.devices.size()));
            bean.put("familyFloor", floors(state, info));
            return CloudReply.ok(bean);
        })));
        cloud.on(family + "refactor/v1/family/invitation", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Family invited = state.family(request.json().getString("familyId"));
            CloudState.User invitee = state.userById(request.json().getString("userId"));
            if (invited == null || invitee == null || !invited.ownerId.equals(user.userId)) {
                return CloudReply.fail("G20202", "cannot invite");
            }
            // the code names the family and the invitee, so the answer needs no other state
            return CloudReply.ok(Map.of("inviteCode", invited.familyId + ":" + invitee.userId, "familyId", invited.familyId));
        })));
        // the answer names the family in its path: .../agreeInvitation/{familyId}/familyMember
        cloud.onPrefix("/ufm/v1/protected/familyService/agreeInvitation/", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            String[] code = String.valueOf(request.json().getString("inviteCode")).split(":");
            CloudState.Family invited = code.length == 2 ? state.family(code[0]) : null;
            if (invited == null || !code[1].equals(user.userId)
                    || !request.path().contains("/agreeInvitation/" + invited.familyId + "/")) {
                return CloudReply.fail("G20203", "invalid invitation");
            }
            if (request.json().getBooleanValue("agree")) {
                state.join(user, invited);
            }
            return CloudReply.ok(null);
        })));
        cloud.on(family + "refactor/v1/member/destroy", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Family from = state.family(request.json().getString("familyId"));
            CloudState.User member = state.userById(request.json().getString("memberId"));
            if (from == null || member == null || !from.ownerId.equals(user.userId) || member == user) {
                return CloudReply.fail("G20202", "cannot remove the member");
            }
            state.leave(member, from);
            return CloudReply.ok(null);
        })));
        // the administrator destroys the family; a member leaves it; a member makes it the current one
        cloud.on(family + "v1/family/destroy", administering(cloud, (body, destroyed) -> {
            state.destroy(destroyed);
            return CloudReply.ok(null);
        }));
        cloud.on(family + "refactor/v1/member/exit", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Family left = usersFamily(state, user, request.json().getString("familyId"));
            if (left == null || left.ownerId.equals(user.userId)) {
                return CloudReply.fail("G20202", "the administrator cannot leave the family");
            }
            state.leave(user, left);
            return CloudReply.ok(null);
        })));
        cloud.on(family + "v1/defaultFamily/set", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Family current = usersFamily(state, user, request.json().getString("familyId"));
            if (current == null) {
                return noSuchFamily();
            }
            state.setCurrent(user, current);
            return CloudReply.ok(Map.of("familyInfo", Map.of("familyId", current.familyId)));
        })));
        registerRooms(cloud);
        registerMembers(cloud);
        registerDevices(cloud);
        registerCards(cloud);
    }

    /** A member (a user or a virtual member) as the family's information lists it. */
    private static Map<String, Object> member(CloudState.Family family, String id, Map<String, Object> memberInfo) {
        memberInfo.put("userId", id);
        memberInfo.put("ucUserId", id);
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("familyId", family.familyId);
        bean.put("memberName", memberInfo.get("name"));
        bean.put("memberInfo", memberInfo);
        bean.put("memberRole", family.roles.get(id));
        bean.put("memberType", family.memberTypes.getOrDefault(id, id.equals(family.ownerId) ? 0 : 2));
        return bean;
    }

    /** The session of a token as login and refresh answer it (one token serves as user-centre and platform token). */
    private static CloudReply session(CloudState state, String token) {
        CloudState.User user = state.user(token);
        Map<String, Object> tokenInfo = new LinkedHashMap<>();
        tokenInfo.put("accountToken", token);
        tokenInfo.put("expiresIn", 7200);
        tokenInfo.put("refreshToken", "refresh-" + token);
        tokenInfo.put("tokenType", "Bearer");
        tokenInfo.put("uhomeAccessToken", token);
        tokenInfo.put("uhomeUserId", user.userId);
        tokenInfo.put("uocUserId", user.userId);
        return CloudReply.ok(Map.of("tokenInfo", tokenInfo));
    }

    /**
     * The user centre's addresses, avatar and QR login. It answers {success: "true", data} and, for
     * a refused request, an HTTP error with {error, errorDescription}.
     */
    private static void registerUserCentre(CloudStandIn cloud) {
        CloudState state = cloud.state();
        cloud.on("/v2/user/addresses", cloud.withUser("Authorization", (request, user) -> {
            if ("POST".equals(request.method())) {
                state.addAddress(user, request.json());
                return userCentre(null);
            }
            synchronized (state) {
                return userCentre(new ArrayList<>(user.addresses.values()));
            }
        }));
        cloud.onPrefix("/v2/user/addresses/", cloud.withUser("Authorization", (request, user) -> {
            String id = request.path().substring("/v2/user/addresses/".length());
            synchronized (state) {
                Map<String, Object> address = user.addresses.get(id);
                if (address == null) {
                    return CloudReply.error(404, "not_found", "no such address");
                }
                if ("DELETE".equals(request.method())) {
                    user.addresses.remove(id);
                } else if ("PUT".equals(request.method())) {
                    address.putAll(request.json());
                    address.put("id", id);
                    address.put("userId", user.userId);
                }
                return userCentre(address);
            }
        }));
        cloud.on("/v2/user/avatar", cloud.withUser("Authorization", (request, user) -> {
            Map.Entry<String, byte[]> file = request.parts().get("file");
            if (file == null) {
                return CloudReply.error(400, "invalid_request", "no file");
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("success", "true");
            reply.put("avatarUrl", state.setAvatar(user, file.getKey(), file.getValue()));
            return CloudReply.json(reply);
        }));
        // a terminal's login QR code (CloudState.issueQrCode, type QRCODE_LOGIN) read by the signed-in app:
        // logged in at once, or scanned, then confirmed (the terminal gets a session of the user) or cancelled
        cloud.on("/v2/user/qrlogin", qrLoginStep(cloud, 0, 2));
        cloud.on("/v2/user/qrlogin/scan", qrLoginStep(cloud, 0, 1));
        cloud.on("/v2/user/qrlogin/confirm", qrLoginStep(cloud, 1, 2));
        cloud.on("/v2/user/qrlogin/cancel", qrLoginStep(cloud, 1, 3));
    }

    private static CloudReply userCentre(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", "true");
        reply.put("data", data);
        return CloudReply.json(reply);
    }

    /** Moves a login code from a status up to from to the status to (2: the terminal is logged in as the user). */
    private static CloudStandIn.Handler qrLoginStep(CloudStandIn cloud, int from, int to) {
        CloudState state = cloud.state();
        return cloud.withUser("Authorization", (request, user) -> {
            CloudState.QrCode code = state.qrCode(request.form("token"));
            if (code == null || !"QRCODE_LOGIN".equals(code.type) || code.status > from) {
                return CloudReply.error(400, "invalid_request", "no such login QR code waiting");
            }
            if (to == 2) {
                state.confirmLogin(code, user);
            } else {
                code.status = to;
            }
            return userCentre(null);
        });
    }

    /** Floors and their rooms; only the family's administrator changes them. */
    private static void registerRooms(CloudStandIn cloud) {
        CloudState state = cloud.state();
        String family = "/api-gw/wisdomfamily/family/";
        cloud.on(family + "refactor/v1/family/room/list", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Family of = usersFamily(state, user, request.json().getString("familyId"));
            CloudState.Floor floor = of == null ? null : state.floor(of, request.json().getString("floorId"), null);
            return floor == null ? noSuchFloorOrRoom() : CloudReply.ok(Map.of("rooms", rooms(state, floor)));
        })));
        cloud.on(family + "v2/floor/create", administering(cloud, (body, of) -> {
            String orderId = body.getString("floorOrderId");
            if (state.floor(of, null, orderId) != null) {
                return CloudReply.fail("G20206", "the family has a floor of that order");
            }
            return CloudReply.ok(Map.of("floorId", state.addFloor(of, orderId, body.getString("floorName")).floorId));
        }));
        cloud.on(family + "v2/floor/modify", administering(cloud, (body, of) -> {
            CloudState.Floor floor = state.floor(of, body.getString("floorId"), null);
            if (floor == null) {
                return noSuchFloorOrRoom();
            }
            // what the request leaves blank stays as it was
            floor.orderId = isBlank(body.getString("floorOrderId")) ? floor.orderId : body.getString("floorOrderId");
            floor.name = isBlank(body.getString("floorName")) ? floor.name : body.getString("floorName");
            return CloudReply.ok(null);
        }));
        cloud.on(family + "v2/floor/destroy", administering(cloud, (body, of) -> {
            CloudState.Floor floor = state.floor(of, body.getString("floorId"), null);
            if (floor == null) {
                return noSuchFloorOrRoom();
            }
            state.removeFloor(of, floor);
            return CloudReply.ok(null);
        }));
        cloud.on(family + "v2/room/create", administering(cloud, (body, of) -> {
            CloudState.Floor floor = state.floor(of, body.getString("floorId"), null);
            if (floor == null) {
                return noSuchFloorOrRoom();
            }
            state.addRoom(floor, body.getString("roomName"), body.getString("roomClass"));
            return CloudReply.ok(null);
        }));
        // a room on the floor of that order: the answer names the room and its floor
        cloud.on(family + "refactor/v1/room/create", administering(cloud, (body, of) -> {
            CloudState.Floor floor = state.floor(of, null, body.getString("floorOrderId"));
            if (floor == null) {
                return noSuchFloorOrRoom();
            }
            CloudState.Room room = state.addRoom(floor, body.getString("roomName"), body.getString("roomClass"));
            Map<String, Object> roomInfo = new LinkedHashMap<>();
            roomInfo.put("floorId", floor.floorId);
            roomInfo.put("floorOrderId", floor.orderId);
            roomInfo.put("roomClass", room.roomClass);
            roomInfo.put("roomId", room.roomId);
            roomInfo.put("roomName", room.name);
            return CloudReply.ok(Map.of("roomInfo", roomInfo));
        }));
        cloud.on(family + "v2/room/modify", administering(cloud, (body, of) -> {
            CloudState.Room room = state.room(of, body.getString("roomId"));
            if (room == null) {
                return noSuchFloorOrRoom();
            }
            room.name = body.getString("roomName");
            return CloudReply.ok(null);
        }));
        cloud.on(family + "v1/family/room/destroy", administering(cloud, (body, of) -> {
            CloudState.Room room = state.room(of, body.getString("roomId"));
            if (room == null) {
                return noSuchFloorOrRoom();
            }
            state.removeRoom(of, room);
            return CloudReply.ok(null);
        }));
        // the order of a floor's rooms, by their ids: one floor, or each floor of the sort list
        cloud.on(family + "v2/room/order", administering(cloud, (body, of) ->
                orderRooms(state, of, List.of(body))));
        cloud.on(family + "refactor/v2/room/order", administering(cloud, (body, of) ->
                orderRooms(state, of, body.getJSONArray("sortList").toJavaList(JSONObject.class))));
    }

    private static CloudReply orderRooms(CloudState state, CloudState.Family family, List<JSONObject> floors) {
        for (JSONObject sort : floors) {
            CloudState.Floor floor = state.floor(family, sort.getString("floorId"), null);
            JSONArray roomIds = sort.getJSONArray("rooms");
            if (floor == null || roomIds == null) {
                return noSuchFloorOrRoom();
            }
            state.orderRooms(floor, roomIds.toJavaList(String.class));
        }
        return CloudReply.ok(null);
    }

    /** A change of the family a request names, which only its administrator makes. */
    private interface FamilyChange {
        CloudReply handle(JSONObject body, CloudState.Family family) throws Exception;
    }

    private static CloudStandIn.Handler administering(CloudStandIn cloud, FamilyChange change) {
        CloudState state = cloud.state();
        return cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            CloudState.Family family = administered(state, user, body);
            return family == null ? CloudReply.fail("G20202", "not the family's administrator") : change.handle(body, family);
        }));
    }

    /** A change of the family a request names, which its members make. */
    private static CloudStandIn.Handler inFamily(CloudStandIn cloud, FamilyChange change) {
        CloudState state = cloud.state();
        return cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            CloudState.Family family = usersFamily(state, user, body.getString("familyId"));
            return family == null ? noSuchFamily() : change.handle(body, family);
        }));
    }

    /** The family of that id when the user belongs to it, else null. */
    private static CloudState.Family usersFamily(CloudState state, CloudState.User user, String familyId) {
        CloudState.Family family = state.family(familyId);
        return family != null && user.families.contains(family) ? family : null;
    }

    /** The family the body names when the user is its administrator, else null. */
    private static CloudState.Family administered(CloudState state, CloudState.User user, JSONObject body) {
        CloudState.Family family = state.family(body.getString("familyId"));
        return family != null && family.ownerId.equals(user.userId) ? family : null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static CloudReply noSuchFamily() {
        return CloudReply.fail("G20201", "no such family");
    }

    private static CloudReply noSuchMember() {
        return CloudReply.fail("G20207", "no such member of the family");
    }

    private static CloudReply noSuchFloorOrRoom() {
        return CloudReply.fail("G20204", "no such floor or room");
    }

    /** A family's floors with their rooms, as the family list and information carry them. */
    private static List<Map<String, Object>> floors(CloudState state, CloudState.Family family) {
        synchronized (state) {
            List<Map<String, Object>> floors = new ArrayList<>();
            for (CloudState.Floor floor : family.floors) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("floorId", floor.floorId);
                bean.put("floorOrderId", floor.orderId);
                bean.put("floorName", floor.name);
                bean.put("rooms", rooms(state, floor));
                floors.add(bean);
            }
            return floors;
        }
    }

    private static List<Map<String, Object>> rooms(CloudState state, CloudState.Floor floor) {
        synchronized (state) {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (CloudState.Room room : floor.rooms) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("roomId", room.roomId);
                bean.put("roomName", room.name);
                bean.put("roomClass", room.roomClass);
                bean.put("sortCode", String.valueOf(rooms.size() + 1));
                rooms.add(bean);
            }
            return rooms;
        }
    }

    /**
     * A family's members: the first to join after its administrator, their roles and types (which its
     * administrator sets), virtual members, and the administrator handing the family to a member,
     * staying in it or leaving it.
     */
    private static void registerMembers(CloudStandIn cloud) {
        CloudState state = cloud.state();
        String family = "/api-gw/wisdomfamily/family/";
        cloud.on(family + "v1/member/first", inFamily(cloud, (body, of) -> {
            for (CloudState.User member : state.members(of)) {
                if (!member.userId.equals(of.ownerId)) {
                    return CloudReply.ok(Map.of("memberName", member.account, "userId", member.userId, "name", member.account));
                }
            }
            return CloudReply.ok(null);
        }));
        cloud.on(family + "v1/family/manager/change", administering(cloud, (body, of) -> handOver(state, of, body, false)));
        cloud.on(family + "v1/familyAdmin/exit", administering(cloud, (body, of) -> handOver(state, of, body, true)));
        cloud.on(family + "v2/family/memberRole/modify", administering(cloud, (body, of) ->
                setRole(of, body, state.members(of).contains(state.userById(body.getString("memberId"))))));
        cloud.on(family + "v2/family/memberRole/modify/fictitious", administering(cloud, (body, of) ->
                setRole(of, body, of.virtualMembers.containsKey(body.getString("memberId")))));
        cloud.on(family + "refactor/v1/family/memberType/modify", administering(cloud, (body, of) -> {
            CloudState.User member = state.userById(body.getString("memberId"));
            if (member == null || member.userId.equals(of.ownerId) || !state.members(of).contains(member)) {
                return noSuchMember();
            }
            of.memberTypes.put(member.userId, body.getIntValue("memberType"));
            return CloudReply.ok(null);
        }));
        // a virtual member joins with the id and name the page gives it; its name, avatar and
        // birthday then change in each family of the user it is in
        cloud.on(family + "v1/virtual/member/join", administering(cloud, (body, of) -> {
            String id = body.getString("memberId");
            if (isBlank(id) || of.virtualMembers.containsKey(id)) {
                return CloudReply.fail("G20208", "the member is in the family");
            }
            of.virtualMembers.put(id, new LinkedHashMap<>(Map.of("name", body.getString("memberName"))));
            return CloudReply.ok(Map.of("familyId", of.familyId, "memberId", id, "memberName", body.getString("memberName")));
        }));
        cloud.on(family + "v1/virtual/member/modify", cloud.signed(cloud.withUser("accountToken", (request, user) -> {
            JSONObject body = request.json();
            List<Map<String, Object>> found = new ArrayList<>();
            for (CloudState.Family of : user.families) {
                if (of.virtualMembers.containsKey(body.getString("id"))) {
                    found.add(of.virtualMembers.get(body.getString("id")));
                }
            }
            for (Map<String, Object> member : found) {
                member.put("name", body.getString("nickName"));
                member.put("avatarUrl", body.getString("avatarUrl"));
                member.put("birthday", body.getString("birthday"));
            }
            return found.isEmpty() ? noSuchMember()
                    : CloudReply.ok(Map.of("id", body.getString("id"), "nickName", body.getString("nickName")));
        })));
    }

    /** The administrator makes the member the body names (userId) the family's administrator, and leaves it or stays. */
    private static CloudReply handOver(CloudState state, CloudState.Family family, JSONObject body, boolean leave) {
        CloudState.User admin = state.userById(family.ownerId);
        CloudState.User next = state.userById(body.getString("userId"));
        if (next == null || next == admin || !state.members(family).contains(next)) {
            return noSuchMember();
        }
        family.ownerId = next.userId;
        if (leave) {
            state.leave(admin, family);
        }
        return CloudReply.ok(null);
    }

    private static CloudReply setRole(CloudState.Family family, JSONObject body, boolean isMember) {
        if (!isMember) {
            return noSuchMember();
        }
        family.roles.put(body.getString("memberId"), body.getString("memberRole"));
        return CloudReply.ok(null);
    }

    /**
     * Moving a family's appliances to one of its rooms or to another family of the user (into one of
     * its rooms), removing them from the family (unbound), and the shares of appliances: confirmed by
     * the user they are shared with, cancelled by either.
     */
    private static void registerDevices(CloudStandIn cloud) {
        CloudState state = cloud.state();
        cloud.on("/emuplus/device/v3/family/moveplace", cloud.appServerSigned(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            CloudState.Family family = usersFamily(state, user, body.getString("familyId"));
            CloudState.Room room = family == null ? null : state.room(family, body.getString("newRoomId"));
            if (room == null) {
                return noSuchFloorOrRoom();
            }
            return handled(body.getJSONArray("deviceIds"), deviceId -> {
                CloudState.Device device = family.devices.get(deviceId);
                if (device != null) {
                    device.roomId = room.roomId;
                }
                return device != null;
            });
        })));
        String device = "/api-gw/wisdomdevice/device/";
        cloud.on(device + "v3/move/position", cloud.signed(cloud.withUser("accessToken", (request, user) ->
                moveToFamily(state, user, request.json(), request.json().getString("newRoomId")))));
        cloud.on(device + "v3/family/transfer", cloud.signed(cloud.withUser("accessToken", (request, user) ->
                moveToFamily(state, user, request.json(), null))));
        // the family's own appliances (appliances shared into it are never listed as shared in South-East Asia)
        cloud.on(device + "share/v2/relation/delete", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject unbind = request.json().getJSONObject("unbindDevice");
            return removeFromFamily(state, user, unbind.getString("familyId"), unbind.getJSONArray("deviceids"));
        })));
        cloud.on("/emuplus/device/v3/family/moveout", cloud.appServerSigned(cloud.withUser("accessToken", (request, user) ->
                removeFromFamily(state, user, request.json().getString("familyId"), request.json().getJSONArray("deviceIds")))));
        cloud.on(device + "share/relation/confirm", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Share share = state.share(request.json().getString("shareUuid"));
            if (share == null || !share.toUserId.equals(user.userId)) {
                return CloudReply.fail("G20209", "no such share");
            }
            share.confirmed = true;
            return CloudReply.ok(null);
        })));
        cloud.on(device + "share/relation/cancel", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            List<String> failed = new ArrayList<>();
            for (String uuid : request.json().getJSONArray("shareUuids").toJavaList(String.class)) {
                CloudState.Share share = state.share(uuid);
                if (share != null && (share.toUserId.equals(user.userId) || share.fromUserId.equals(user.userId))) {
                    state.cancel(share);
                } else {
                    failed.add(uuid);
                }
            }
            return CloudReply.ok(Map.of("failShareUuids", failed));
        })));
    }

    /** Moves the appliances of the old family to the new one (both the user's), into its room of that id (null: none). */
    private static CloudReply moveToFamily(CloudState state, CloudState.User user, JSONObject body, String roomId) {
        CloudState.Family from = usersFamily(state, user, body.getString("oldFamilyId"));
        CloudState.Family to = usersFamily(state, user, body.getString("newFamilyId"));
        if (from == null || to == null) {
            return noSuchFamily();
        }
        CloudState.Room room = roomId == null ? null : state.room(to, roomId);
        if (roomId != null && room == null) {
            return noSuchFloorOrRoom();
        }
        return handled(body.getJSONArray("deviceIds"), deviceId -> {
            CloudState.Device device = from.devices.get(deviceId);
            if (device != null) {
                state.bind(state.userById(device.ownerId), to.familyId, deviceId, device.name, device.attributes).roomId =
                        room == null ? null : room.roomId;
            }
            return device != null;
        });
    }

    /** Unbinds the family's appliances of those handles. */
    private static CloudReply removeFromFamily(CloudState state, CloudState.User user, String familyId, JSONArray handles) {
        CloudState.Family from = usersFamily(state, user, familyId);
        if (from == null) {
            return noSuchFamily();
        }
        return handled(handles, deviceId -> {
            boolean inFamily = from.devices.containsKey(deviceId);
            if (inFamily) {
                state.unbind(deviceId);
            }
            return inFamily;
        });
    }

    /** The answer to a change of appliances (handles with their deviceId): those it changed and those not in the family. */
    private static CloudReply handled(JSONArray handles, Predicate<String> change) {
        List<Map<String, Object>> done = new ArrayList<>();
        List<Map<String, Object>> failed = new ArrayList<>();
        for (JSONObject handle : handles.toJavaList(JSONObject.class)) {
            boolean changed = change.test(handle.getString("deviceId"));
            (changed ? done : failed).add(Map.of("deviceId", handle.getString("deviceId"),
                    "reasonCode", changed ? "0" : "not in the family"));
        }
        return CloudReply.ok(Map.of("successList", done, "failureList", failed));
    }

    /**
     * How a family's pages show its appliances: the size (0 small, 1 middle, 2 big) and place of
     * each card, the cards aggregating appliances, which appliances the home page shows (1) or hides
     * (2), and the user's aggregation switches of each family.
     */
    private static void registerCards(CloudStandIn cloud) {
        CloudState state = cloud.state();
        String device = "/api-gw/wisdomdevice/device/";
        cloud.on(device + "v5/card/sortAndStatus/operate", inFamily(cloud, (body, of) -> {
            List<String> sizes = List.of("smallCardList", "middleCardList", "bigCardList");
            for (int size = 0; size < sizes.size(); size++) {
                setCards(of, strings(body, sizes.get(size)), "cardStatus", size);
            }
            List<String> order = strings(body, "cardOrderList");
            for (int place = 0; place < order.size(); place++) {
                setCards(of, List.of(order.get(place)), "cardSort", place);
            }
            return CloudReply.ok(null);
        }));
        cloud.on(device + "v4/agg/card/operate", inFamily(cloud, (body, of) -> {
            for (JSONObject card : body.getJSONArray("aggCard").toJavaList(JSONObject.class)) {
                of.aggCards.put(card.getString("aggType"), card);
            }
            return CloudReply.ok(null);
        }));
        cloud.on(device + "v1/aggdevice/homepage/hidden/setting", inFamily(cloud, (body, of) -> {
            setCards(of, strings(body, "devicesDisplayed"), "displayedInHomePage", 1);
            setCards(of, strings(body, "devicesHidden"), "displayedInHomePage", 2);
            return CloudReply.ok(null);
        }));
        cloud.on(device + "v4/aggregation/switch/operate", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            for (JSONObject switches : request.json().getJSONArray("familyAgg").toJavaList(JSONObject.class)) {
                CloudState.Family of = usersFamily(state, user, switches.getString("familyId"));
                if (of == null) {
                    return noSuchFamily();
                }
                switches.remove("familyId");
                switches.forEach((name, on) -> of.aggSwitches.put(name, String.valueOf(on)));
            }
            return CloudReply.ok(null);
        })));
    }

    /** The strings of the body's list of that name (none when it has none). */
    private static List<String> strings(JSONObject body, String name) {
        JSONArray list = body.getJSONArray(name);
        return list == null ? List.of() : list.toJavaList(String.class);
    }

    /** Sets a card setting of the family's appliances of those ids. */
    private static void setCards(CloudState.Family family, List<String> deviceIds, String setting, int value) {
        for (String deviceId : deviceIds) {
            CloudState.Device device = family.devices.get(deviceId);
            if (device != null) {
                device.attributes.put(setting, value);
            }
        }
    }
}
