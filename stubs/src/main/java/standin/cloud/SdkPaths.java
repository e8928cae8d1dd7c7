/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the device SDK (its uws domain and its
 * HTTP-DNS service).
 */
package standin.cloud;

import java.util.List;
import java.util.Map;

final class SdkPaths {

    private SdkPaths() {
    }

    static void register(CloudStandIn cloud) {
        // HTTP-DNS (edge.wshttpdns.com and the service's fixed addresses): every name is this machine
        cloud.on("/", request -> {
            String name = request.query("ws_domain");
            if (name == null) {
                return CloudReply.status(404, "no such path: /");
            }
            return CloudReply.json(Map.of("data", Map.of(name, Map.of("ips", List.of("127.0.0.1"), "ttl", 300))));
        });
    }
}
