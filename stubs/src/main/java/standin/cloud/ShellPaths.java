/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the app servers that the shell
 * (part P7, the start: uplus/seasia, seasia) calls. Google account linking: a signed-in user's
 * request for an authorization code answers a code made of the user id and the client id.
 */
package standin.cloud;

final class ShellPaths {

    private ShellPaths() {
    }

    static void register(CloudStandIn cloud) {
        cloud.on("/uplussea/accounts/v2/thirdPart/getcode", cloud.signed(cloud.withUser("accessToken",
                (request, user) -> CloudReply.ok("code-" + user.userId + "-" + request.json().getString("clientId")))));
    }
}
