/*
 * Part of the cloud stand-in (see CloudStandIn): the crash-report server that the crash module
 * calls. A crash log upload (multipart part "filename") is kept as an upload (path, the
 * "clientId" header as user, the file name, the zipped report); app start reports are kept with
 * their JSON body.
 */
package standin.cloud;

import java.util.Map;

final class CrashPaths {

    private CrashPaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();
        cloud.on("/applog/v1/upload/crash/logfile", request -> {
            Map.Entry<String, byte[]> file = request.parts().get("filename");
            if (file == null) {
                return CloudReply.json(Map.of("code", 1, "msg", "no file"));
            }
            state.keepUpload(request.path(), request.header("clientId"), file.getKey(), file.getValue());
            return CloudReply.json(Map.of("code", 0, "msg", "success"));
        });
        cloud.on("/api-gw/upmapi/appmanage/app/start/report", request -> {
            state.keepUpload(request.path(), null, null, request.body());
            return CloudReply.ok(null);
        });
    }
}
