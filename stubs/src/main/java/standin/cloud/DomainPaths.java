/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the user domain (part P6): the user
 * centre's login, logout and user info, the family list and the South-East Asia device list, from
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
    }
}
