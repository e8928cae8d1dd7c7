package standin.usdk;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;
import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the new direct link bind with verification
 * (new_direct_link_bind_req), which the core hands to the appliance on the LAN that waits for it.
 * The appliance checks the verification: method 0, the code it shows (verificationCode in
 * appliances.json) must be the one sent; method 1, the person at the appliance confirms it (here at
 * once). It then binds itself to the cloud with the bind code the request carries (the user the
 * cloud issued that code to; with a token other than "0", the token's user). Progress goes up as
 * new_direct_link_bind_progress_notify: 0 request taken, 1 verifying, 2 binding, 3 done with result
 * 0, or 1 when the verification failed, 4 when no user goes with the code or token.
 */
final class DirectLinkCore {

    private static final int VERIFY_FAILED = 1;
    private static final int TOKEN_INVALID = 4;

    private DirectLinkCore() {
    }

    static void bind(DeviceCore.Exchange x) {
        Appliance a = x.appliance();
        if (a == null) {
            return;
        }
        Integer method = x.req.getInteger("verificationMethod");
        if (!a.configured() || a.bound() || a.verificationMethod == null || !a.verificationMethod.equals(method)) {
            x.reply(DeviceCore.ERR_INVALID_PARAM);
            return;
        }
        x.reply(DeviceCore.OK);
        progress(x, a, 0, 0);
        progress(x, a, 1, 0);
        boolean verified = method != 0 || a.verificationCode != null && a.verificationCode.equals(x.req.getString("verificationCode"));
        if (!verified) {
            progress(x, a, 3, VERIFY_FAILED);
            return;
        }
        CloudState cloud = CloudStandIn.start().state();
        String token = x.req.getString("token");
        long bindCode = x.req.getLongValue("bindCode");
        CloudState.User user = token == null || "0".equals(token) ? cloud.userOfBindCode(bindCode) : cloud.user(token);
        if (user == null) {
            progress(x, a, 3, TOKEN_INVALID);
            return;
        }
        progress(x, a, 2, 0);
        Map<String, Object> attributes = new LinkedHashMap<>(Map.of("typeId", a.typeId));
        NativeCore.later(100, () -> {
            if (cloud.bindWithCode(bindCode, a.devId, a.name, attributes) == null) {
                cloud.bind(user, null, a.devId, a.name, attributes);
            }
            progress(x, a, 3, 0);
        });
    }

    private static void progress(DeviceCore.Exchange x, Appliance a, int progress, int result) {
        NativeCore.send(x.link, "new_direct_link_bind_progress_notify",
                DeviceCore.fields("devId", a.devId, "progress", progress, "result", result, "errNo", 0));
    }
}
