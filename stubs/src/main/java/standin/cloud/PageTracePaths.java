/*
 * Part of the cloud stand-in (see CloudStandIn): the page-trace upload of the app
 * (uplus/page/trace/seasiauploader). Each upload is kept (path, no user, "pagetrace" as name, the JSON
 * body) and answered with retCode 00000.
 */
package standin.cloud;

final class PageTracePaths {

    private PageTracePaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();
        cloud.on("/api-gw/pagetrace/v1/upload", request -> {
            state.keepUpload(request.path(), null, "pagetrace", request.body());
            return CloudReply.ok(null);
        });
    }
}
