/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the push (message) server that the
 * push module calls. Registrations, unregistrations and read reports are kept as
 * uploads (path, the request's language as name, the body); the unread count is 0.
 */
package standin.cloud;

final class PushPaths {

    private PushPaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();
        for (String path : new String[]{"/ums/v1/register", "/ums/v1/unregister", "/ums/v1/msg/report"}) {
            cloud.on(path, request -> {
                state.keepUpload(request.path(), null, request.header("language"), request.body());
                return CloudReply.ok(null);
            });
        }
        cloud.on("/ums/v1/msg/unread", request -> CloudReply.ok(0));
    }
}
