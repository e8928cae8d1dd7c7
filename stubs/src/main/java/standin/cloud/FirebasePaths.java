/*
 * Part of the cloud stand-in (see CloudStandIn): the two Google servers behind the app's push token
 * (FcmPushChannel.getPushId, FirebaseInstanceId.getInstanceId). Firebase Installations
 * (firebaseinstallations.googleapis.com, POST /v1/projects/{project}/installations, called by the
 * app's firebase-installations with a gzipped JSON body): registers the installation id (FID) the
 * app made and gives it a refresh token and an auth token (a week). The token server of Play
 * services (android.clients.google.com, POST /c2dm/register3, a form of the app's package, sender and
 * the request's fields as X-<name>, sent by the Play services stand-in, standin.gms.InstanceIdReceiver):
 * issues the push token of the app instance that asks (package and FID), the same one each time the
 * instance asks again; the answer is text, token=... or Error=....
 */
package standin.cloud;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

final class FirebasePaths {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** package and FID -> the push token issued to that app instance */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private FirebasePaths() {
    }

    static void register(CloudStandIn cloud) {
        cloud.onPrefix("/v1/projects/", request -> {
            JSONObject body = JSON.parseObject(new String(gunzip(request.body()), StandardCharsets.UTF_8));
            String fid = body.getString("fid");
            if (!request.path().endsWith("/installations") || fid == null || request.header("x-goog-api-key") == null) {
                return CloudReply.status(400, "not an installation");
            }
            Map<String, Object> installation = new HashMap<>();
            installation.put("name", request.path().substring(4) + "/" + fid);
            installation.put("fid", fid);
            installation.put("refreshToken", random());
            installation.put("authToken", Map.of("token", random(), "expiresIn", "604800s"));
            return CloudReply.json(installation);
        });
        cloud.on("/c2dm/register3", request -> {
            String app = request.form("app");
            String fid = request.form("X-appid");
            String answer = app == null || fid == null || request.form("sender") == null ? "Error=INVALID_PARAMETERS"
                    : "token=" + TOKENS.computeIfAbsent(app + "/" + fid, key -> fid + ":APA91b" + random());
            return CloudReply.bytes(answer.getBytes(StandardCharsets.UTF_8), "text/plain");
        });
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return in.readAllBytes();
        }
    }
}
