/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the app servers that the shell
 * (the start: uplus/seasia, seasia) calls. Google account linking: a signed-in user's
 * request for an authorization code answers a code made of the user id and the client id (for the
 * Alexa plugin's client "amazon" as the object {authCode}).
 * Scenes: the scenes of a family of the user (Family.scenes) that have a condition of the asked
 * component; a scene trigger is kept as an upload (path, user, scene id, body).
 * The main server's (MainServerApi) version check answers the latest version offered to the
 * requesting app (CloudState.offerAppVersion; none: no data), its agreement check the agreements'
 * latest versions (CloudState.publishAgreement).
 */
package standin.cloud;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShellPaths {

    private ShellPaths() {
    }

    static void register(CloudStandIn cloud) {
        cloud.on("/api/commons/v1/version/detail", cloud.signed(request ->
                CloudReply.ok(cloud.state().appVersion(request.header("appId")))));
        cloud.on("/api/commons/v1/agreement/version/info", cloud.signed(request ->
                CloudReply.ok(cloud.state().agreements())));
        cloud.on("/uplussea/accounts/v2/thirdPart/getcode", cloud.signed(cloud.withUser("accessToken",
                (request, user) -> {
                    String clientId = request.json().getString("clientId");
                    String code = "code-" + user.userId + "-" + clientId;
                    // the Alexa plugin (client "amazon") reads the code as data.authCode
                    return CloudReply.ok("amazon".equals(clientId) ? Map.of("authCode", code) : code);
                })));
        cloud.on("/api-gw/seasceneapi/scene/v1/getSceneListByComponentId", cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            String familyId = body.getString("familyId");
            String componentId = body.getString("componentId");
            CloudState.Family family = null;
            for (CloudState.Family own : user.families) {
                if (own.familyId.equals(familyId)) {
                    family = own;
                }
            }
            if (family == null) {
                return CloudReply.fail("E31108", "not a member of the family");
            }
            List<Map<String, Object>> scenes = new ArrayList<>();
            synchronized (cloud.state()) {
                for (Map<String, Object> scene : family.scenes) {
                    if (JSON.toJSONString(scene.get("details")).contains("\"componentId\":\"" + componentId + "\"")) {
                        scenes.add(scene);
                    }
                }
            }
            return CloudReply.ok(scenes);
        }));
        cloud.on("/api-gw/seasceneapi/scene/v1/trigger/platformScene", cloud.withUser("accessToken", (request, user) -> {
            cloud.state().keepUpload(request.path(), user.userId, request.json().getString("sceneId"), request.body());
            return CloudReply.ok(null);
        }));
    }
}
