/*
 * Part of the cloud stand-in (see CloudStandIn): the trace collector of the analytics SDK
 * (analytics/trace/TraceUploader). Each upload is kept (path, the "appId" header as user, the "bId"
 * header, i.e. the trace type, as name, the protobuf body) and answered with retCode 00000.
 */
package standin.cloud;

final class AnalyticsPaths {

    private AnalyticsPaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();
        cloud.on("/utracelog/v1/collector", request -> {
            state.keepUpload(request.path(), request.header("appId"), request.header("bId"), request.body());
            return CloudReply.ok(null);
        });
    }
}
