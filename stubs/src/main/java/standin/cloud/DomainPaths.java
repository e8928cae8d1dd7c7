/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the user domain (part P6): the user
 * centre's login, logout and user info, the family list, creation, editing, information, invitations
 * and member removal, and the South-East Asia device list, from
 * the stand-in's users, families and appliances.
 */
package standin.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        });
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
            return CloudReply.json(info);
        }));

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
                devices.add(Map.of("baseInfo", baseInfo, "extendedInfo", Map.of()));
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
                Map<String, Object> memberInfo = new LinkedHashMap<>();
                memberInfo.put("userId", member.userId);
                memberInfo.put("ucUserId", member.userId);
                memberInfo.put("name", member.account);
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("familyId", info.familyId);
                bean.put("memberName", member.account);
                bean.put("memberInfo", memberInfo);
                bean.put("memberRole", member.userId.equals(info.ownerId) ? "admin" : "member");
                members.add(bean);
                if (member.userId.equals(info.ownerId)) {
                    owner = memberInfo;
                }
            }
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("familyId", info.familyId);
            bean.put("familyName", info.name);
            bean.put("ownerId", info.ownerId);
            bean.put("familyOwnerInfo", owner);
            bean.put("familyMembers", members);
            bean.put("familyDeviceCount", String.valueOf(info.devices.size()));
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
    }
}
